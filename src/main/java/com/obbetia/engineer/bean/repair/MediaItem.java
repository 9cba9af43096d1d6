/*
 * Serializable pair of a media type and a URL. The three constants give the type strings pic,
 * video and voice, but the type setter accepts any string.
 */
package com.obbetia.engineer.bean.repair;

import java.io.Serializable;

public class MediaItem implements Serializable {

    public static final String MEDIA_ITEM_TYPE_PIC = "pic";
    public static final String MEDIA_ITEM_TYPE_VIDEO = "video";
    public static final String MEDIA_ITEM_TYPE_VOICE = "voice";

    private String mediaType;
    private String mediaUrl;

    public String getMediaType() {
        return mediaType;
    }

    /**
     * Trims before storing, so " pic " becomes "pic" and equals MEDIA_ITEM_TYPE_PIC, while a null
     * argument throws NullPointerException.
     */
    public void setMediaType(String mediaType) {
        this.mediaType = mediaType.trim();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Same trimming and null behaviour as setMediaType.
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl.trim();
    }

}
