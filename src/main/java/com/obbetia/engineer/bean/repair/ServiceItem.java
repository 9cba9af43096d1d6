/*
 * Carries one product, part or fee line of an install or repair order: name, image URL, unit
 * price, quantity and amount. It is Serializable, so it can be put into an Intent or Bundle. The
 * amount is a separate stored value that nothing here derives from price and quantity; whoever
 * fills the item must keep the two consistent.
 */
package com.obbetia.engineer.bean.repair;

import java.io.Serializable;

/**
 * 安装/维修订单的产品、配件或费用项.
 */
public class ServiceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serviceName;
    private String imageUrl;
    private float price; // 单价
    private int quantity;
    private float total; // 费用金额

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}
