/*
 * Holds an id and a text that cannot change, plus a checked flag that can. Being Serializable lets
 * a list of items travel in Intent extras.
 */
package com.obbetia.engineerlibs.bean.common;

import java.io.Serializable;

/**
 * 多选列表中的一项; 列表经 Intent 传给 MultiChoiceActivity 并带着勾选状态传回.
 */
public class MultiChoiceItem implements Serializable {

    /**
     * A fixed value keeps serialized items readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private boolean checked; // 新建时未选中

    public MultiChoiceItem(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
