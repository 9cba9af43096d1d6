/*
 * Holds one exception report on an order, its type and reason, plus the status and backend reply
 * about it; it is Serializable so it can travel inside OrderBean's list. Only orderId, type and
 * reason can be read back here.
 */
package com.obbetia.engineer.bean.order;

import java.io.Serializable;

/**
 * 订单异常上报(类型 + 原因)及其处理状态.
 */
public class ExceptionSituation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String orderId;
    private String type;
    private String reason;
    /**
     * An int that stays 0 until setStatus runs.
     */
    private int status;
    private String reply; // 后台回复

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
