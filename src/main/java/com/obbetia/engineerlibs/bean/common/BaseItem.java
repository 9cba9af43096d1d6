/*
 * Plain mutable holder of an id and its display text, both strings that stay null until set.
 */
package com.obbetia.engineerlibs.bean.common;

/**
 * id/名称对, 如安装、维修品类或授权品牌.
 */
public class BaseItem {

    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
