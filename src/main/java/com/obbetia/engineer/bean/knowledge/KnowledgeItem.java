/*
 * One knowledge-base article: two title lines and an image address for its list entry, plus the
 * address of its detail page. All four are strings stored as given; none is checked, and each is
 * null until set.
 */
package com.obbetia.engineer.bean.knowledge;

/**
 * 知识库文章.
 */
public class KnowledgeItem {

    private String mainTitle;
    private String subTitle;
    private String imageUrl;
    private String detailsUrl; // 详情网页

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }
}
