/*
 * Gathers what is submitted when a service is finished: order id, device model and number,
 * purchase date, business and settlement type ids, a warranty flag and the fee lines. Every field
 * is a string except the flag and the list.
 */
package com.obbetia.engineer.bean.repair;

import java.util.List;

/**
 * 完成服务时提交的表单.
 */
public class FinishOrder {

    private String orderId;
    private String modelNumber; // 物料型号
    private String deviceNumber; // 机器编号
    private String purchaseDate;
    private String bizType; // 业务类型id
    private String settleType; // 服务(收费)类型id
    /**
     * There is no setter here, so through this class it stays at its default of false.
     */
    private boolean warranty;
    /**
     * This ServiceItem is the one in this same repair package, since no import names another; it
     * is not the order package's ServiceItem.
     */
    private List<ServiceItem> serviceItems; // 费用项

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public boolean isWarranty() {
        return warranty;
    }

    public List<ServiceItem> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(List<ServiceItem> serviceItems) {
        this.serviceItems = serviceItems;
    }
}
