/*
 * Describes one order photo: its id, owning order, address, before-or-after type and file details.
 * Being Serializable, it can travel in OrderBean's image list through a Bundle.
 */
package com.obbetia.engineer.bean.order;

import java.io.Serializable;

/**
 * 服务前/后照片; type 为 GlobalConstants.ORDER.SERVICE_IMGAGE_BEFORE 或其它(服务后).
 */
public class ServiceImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageId;
    private String orderId;
    private String imageUrl;
    /**
     * Any value other than the before constant counts as after, so null or an unknown type is also
     * treated as after by that rule.
     */
    private String type;
    private String fileSize;
    private String fileName;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
