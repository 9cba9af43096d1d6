/*
 * Holds one home-grid entry as four plain fields set by the caller: the int id that taps are
 * routed by, the count-type key, the label and the icon resource id, all left at Java's zero or
 * null until set.
 */
package com.obbetia.engineer.bean.user;

/**
 * 首页宫格中的一个入口; 没有名称的是占位格.
 */
public class GridViewIcon {

    private int id; // 点击时据此跳转
    private String type; // 对应 TipsNumItem 的数量类型
    private String name;
    private int resId; // 图标资源

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
