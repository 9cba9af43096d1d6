/*
 * Pairs a remark with the time it was made; in the fixed-width time form, times compare correctly
 * as plain strings.
 */
package com.obbetia.engineer.bean.repair;

/**
 * 订单备注及其时间.
 */
public class OrderRemark {

    private String remark;
    private String time; // yyyy-MM-dd HH:mm:ss

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
