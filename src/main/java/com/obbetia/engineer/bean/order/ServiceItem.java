/*
 * Describes one service line of an order: id, name, unit price as text, quantity and unit,
 * discount, and for a package the items it contains. Since items holds ServiceItem objects,
 * packages nest with the same type and serialize with it.
 */
package com.obbetia.engineer.bean.order;

import java.io.Serializable;
import java.util.List;

/**
 * IXI 服务项目(商品); 组合商品在 items 中列出所含项目.
 */
public class ServiceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String serviceId; // 商品id
    private String serviceName;
    private String serviceAmount; // 单价
    /**
     * An int count that reads 0 when not set.
     */
    private int serviceNumber; // 数量
    private String serviceUnit;
    private String discountAmount;
    /**
     * Set through setPackage and read through isPackage; items is a separate field, so a package
     * may still have null items, and a caller should check both before walking children.
     */
    private boolean isPackage; // 是否组合商品
    private List<ServiceItem> items;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceAmount() {
        return serviceAmount;
    }

    public void setServiceAmount(String serviceAmount) {
        this.serviceAmount = serviceAmount;
    }

    public int getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(int serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceUnit() {
        return serviceUnit;
    }

    public void setServiceUnit(String serviceUnit) {
        this.serviceUnit = serviceUnit;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }

    /**
     * Returns the stored list itself, or null if never set; there is no lazy empty list here.
     */
    public List<ServiceItem> getItems() {
        return items;
    }

    public void setItems(List<ServiceItem> items) {
        this.items = items;
    }
}
