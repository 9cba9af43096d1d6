/*
 * Holds one engineer message with its link to a business record, its kind, text, date and read
 * flag. It is Serializable so a message can travel in a Bundle to the detail screen, which works
 * because every field is a String or a boolean.
 */
package com.obbetia.engineer.bean.message;

import java.io.Serializable;

/**
 * 工程师消息; 以 "msg" 传给消息详情页.
 */
public class MessageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String businessId; // 关联业务id, 如订单id
    private String type; // GlobalConstants.WorkerMsgType 的名称
    private String title;
    private String message;
    /**
     * Kept as text in whatever form it arrives; nothing here parses it.
     */
    private String date;
    /**
     * A new item starts unread, since a boolean field defaults to false until setIsRead is called.
     */
    private boolean isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
