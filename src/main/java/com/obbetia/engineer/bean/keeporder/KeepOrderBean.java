/*
 * Describes one extended-warranty order with its machine, buyer, region, invoice and coverage
 * period. Every field is a String, so prices and dates must be parsed by callers before any
 * arithmetic. It implements Serializable so it can sit in a Bundle, which works because every
 * field, being a String, is serializable too.
 */
package com.obbetia.engineer.bean.keeporder;

import java.io.Serializable;

/**
 * 延保订单; 以 "bean" 放进 Bundle 在延保、发票页面间传递.
 */
public class KeepOrderBean implements Serializable {

    /**
     * Fixed so that a stream written by another build still reads while the fields stay
     * compatible; without it the JVM derives a value from the class shape, and any field change
     * would make reading fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id and orderId are separate fields; only orderId has a getter, so id can be set but never
     * read back through this class.
     */
    private String id;
    private String orderId;
    private String orderNo; // 协议号
    private String orderStatus;
    private String orderType; // 包修类型
    private String machineNo; // 机器编号
    private String machineTypeNo; // 物料型号
    /**
     * Price as text, e.g. "1999.00"; parse it, for instance with BigDecimal, before adding or
     * comparing, because as strings "900" sorts after "1999".
     */
    private String machineBuyPrice;
    /**
     * In this fixed-width form two dates compare as strings in calendar order, since year, month
     * and day run from most to least significant.
     */
    private String machineBuyDate; // yyyy-MM-dd
    private String paymentStatus;
    private String warrantyUserName;
    private String warrantyUserPhone;
    private String warrantyUserIdentityCard;
    private String warrantyUserAddress;
    /**
     * regionCode and regionText are set separately, so nothing here keeps the code and its display
     * text in step.
     */
    private String regionCode;
    private String regionText;
    /**
     * Invoice info and type have setters only; this class never returns them.
     */
    private String invoiceInfo;
    private String invoiceType;
    private String warrantyTypeId;
    private String warrantyTypeName;
    private String warrantyWorkDate; // 生效日期
    /**
     * Both dates are plain strings with no format check, and nothing here ensures the expire date
     * is not before the work date.
     */
    private String warrantyExpireDate; // 截止日期

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getMachineNo() {
        return machineNo;
    }

    public void setMachineNo(String machineNo) {
        this.machineNo = machineNo;
    }

    public String getMachineTypeNo() {
        return machineTypeNo;
    }

    public void setMachineTypeNo(String machineTypeNo) {
        this.machineTypeNo = machineTypeNo;
    }

    public String getMachineBuyPrice() {
        return machineBuyPrice;
    }

    public void setMachineBuyPrice(String machineBuyPrice) {
        this.machineBuyPrice = machineBuyPrice;
    }

    public String getMachineBuyDate() {
        return machineBuyDate;
    }

    public void setMachineBuyDate(String machineBuyDate) {
        this.machineBuyDate = machineBuyDate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getWarrantyUserName() {
        return warrantyUserName;
    }

    public void setWarrantyUserName(String warrantyUserName) {
        this.warrantyUserName = warrantyUserName;
    }

    public String getWarrantyUserPhone() {
        return warrantyUserPhone;
    }

    public void setWarrantyUserPhone(String warrantyUserPhone) {
        this.warrantyUserPhone = warrantyUserPhone;
    }

    public String getWarrantyUserIdentityCard() {
        return warrantyUserIdentityCard;
    }

    public void setWarrantyUserIdentityCard(String warrantyUserIdentityCard) {
        this.warrantyUserIdentityCard = warrantyUserIdentityCard;
    }

    public String getWarrantyUserAddress() {
        return warrantyUserAddress;
    }

    public void setWarrantyUserAddress(String warrantyUserAddress) {
        this.warrantyUserAddress = warrantyUserAddress;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionText() {
        return regionText;
    }

    public void setRegionText(String regionText) {
        this.regionText = regionText;
    }

    public void setInvoiceInfo(String invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getWarrantyTypeId() {
        return warrantyTypeId;
    }

    public void setWarrantyTypeId(String warrantyTypeId) {
        this.warrantyTypeId = warrantyTypeId;
    }

    public String getWarrantyTypeName() {
        return warrantyTypeName;
    }

    public void setWarrantyTypeName(String warrantyTypeName) {
        this.warrantyTypeName = warrantyTypeName;
    }

    public String getWarrantyWorkDate() {
        return warrantyWorkDate;
    }

    public void setWarrantyWorkDate(String warrantyWorkDate) {
        this.warrantyWorkDate = warrantyWorkDate;
    }

    public String getWarrantyExpireDate() {
        return warrantyExpireDate;
    }

    public void setWarrantyExpireDate(String warrantyExpireDate) {
        this.warrantyExpireDate = warrantyExpireDate;
    }
}
