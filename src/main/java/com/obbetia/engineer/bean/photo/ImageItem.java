/*
 * Tracks one picture through selection and upload: a local path or remote address, the server id
 * and URL returned after upload, its before/after type and its upload status. Unlike ServiceImage
 * it is not Serializable.
 */
package com.obbetia.engineer.bean.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中或已上传的一张图片. imagePath 是本地文件路径, 或服务器图片地址(含 "http").
 */
public class ImageItem {

    /**
     * Public as well as behind accessors, so code may write it directly and bypass setImagePath.
     */
    public String imagePath;
    private String imageId; // 服务器上的图片id
    private String imageUrl; // 上传后的地址
    private String type; // 服务前/服务后
    private int uploadStatus; // GlobalConstants.ORDERDETAIL.IMGAGEUPLOAD_STATUS_*

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * 从本地文件解码; 路径为空或不是本地文件(如网络地址)时为 null.
     */
    public Bitmap getBitmap() {
        // Each call reads and decodes the file again with no caching, giving a new full-size
        // Bitmap every time.
        return imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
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

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
