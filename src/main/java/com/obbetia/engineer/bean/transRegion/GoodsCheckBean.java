/*
 * Holds one inspection or repair work order as plain string fields: number and status, engineer,
 * customer contact and address, service area and type, acceptance time, provider, sub-department,
 * product, plus the serial number, GPS and type fields. It is Serializable with a fixed
 * serialVersionUID, so it can travel through an Intent or Bundle and be read back intact by the
 * next screen. Nothing is validated or converted; each getter returns exactly what its setter last
 * stored, or null if it was never set.
 */
package com.obbetia.engineer.bean.transRegion;

import java.io.Serializable;

/**
 * 验货/维修工单; 以 "bean" 传给工单详情页, 详情页再补上 sn、gps 与验证类型.
 */
public class GoodsCheckBean implements Serializable {

    /**
     * Kept at 1 so an instance serialized before a compatible field change still reads back
     * instead of failing with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String orderNo; // 工单号
    private String orderStatus;
    private String engineerName;
    private String engineerCode;
    private String customerName;
    private String contactPhone;
    private String serviceAddress;
    private String serviceAreaCode;
    private String serviceTypeName;
    /**
     * A plain string; no date format is parsed or checked here, so it is shown exactly as
     * received.
     */
    private String acceptTime; // 受理时间
    private String facilitatorName; // 服务商
    private String subDepartment;
    private String productName; // 产品型号
    /**
     * These three stay null until set after the bean is created, so any reader must cope with
     * null.
     */
    private String sn;
    private String gps;
    private String type;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setEngineerName(String engineerName) {
        this.engineerName = engineerName;
    }

    public void setEngineerCode(String engineerCode) {
        this.engineerCode = engineerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public void setServiceAreaCode(String serviceAreaCode) {
        this.serviceAreaCode = serviceAreaCode;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setFacilitatorName(String facilitatorName) {
        this.facilitatorName = facilitatorName;
    }

    public void setSubDepartment(String subDepartment) {
        this.subDepartment = subDepartment;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
