/*
 * Carries the invoice details of one extended-warranty order, tied to it by orderId and orderNo.
 * Unlike KeepOrderBean it does not implement Serializable, so it cannot be put into a Bundle as a
 * Serializable the way that bean is.
 */
package com.obbetia.engineer.bean.keeporder;

/**
 * 延保订单的发票信息.
 */
public class KeepInvoiceBean {

    private String orderId;
    /**
     * orderNo has a setter but no getter, so orderId is the only order key this class hands back.
     */
    private String orderNo;
    private String title; // 发票抬头
    private String phone;
    private String taxNo; // 税号
    private String bank;
    private String bankAccount;
    private String email;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
