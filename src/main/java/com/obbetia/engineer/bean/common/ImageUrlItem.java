/*
 * Pairs one slide's image address with its tap target; both are plain strings kept as given, with
 * no null or format check.
 */
package com.obbetia.engineer.bean.common;

/**
 * 首页轮播图: 图片地址与点击后打开的链接.
 */
public class ImageUrlItem {

    private String imgUrl;
    private String imgLink;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }
}
