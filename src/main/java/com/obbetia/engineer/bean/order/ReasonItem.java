/*
 * Wraps one reason string offered as a choice; it stays null until set.
 */
package com.obbetia.engineer.bean.order;

/**
 * 拒单/异常原因选项.
 */
public class ReasonItem {

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
