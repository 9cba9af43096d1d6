/*
 * Holds one customer rating of an engineer: comment text, an int star count and the customer's
 * phone number. Values are stored exactly as given; nothing here limits the star count to a range
 * or checks the phone format.
 */
package com.obbetia.engineer.bean.user;

/**
 * 用户对工程师的一条评价.
 */
public class UserAppraiseItem {

    private String appraiseInfo; // 评价内容
    private int appraiseRating; // 星级
    private String phoneNum; // 评价用户手机号

    public void setAppraiseInfo(String appraiseInfo) {
        this.appraiseInfo = appraiseInfo;
    }

    public void setAppraiseRating(int appraiseRating) {
        this.appraiseRating = appraiseRating;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAppraiseInfo() {
        return appraiseInfo;
    }

    public int getAppraiseRating() {
        return appraiseRating;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
