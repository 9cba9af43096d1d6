/*
 * Holds one optional part on an order: the order detail and order it belongs to, a top id, product
 * id and title, with price, quantity and total as ints.
 */
package com.obbetia.engineer.bean.repair;

/**
 * 订单可选配件; 修改配件时带上单价、数量与合计.
 */
public class OrderPart {

    private String orderDetailId;
    private String orderId;
    private String topId;
    private String productId;
    private String title;
    /**
     * Whole numbers only, so any fractional price must be scaled before it fits here.
     */
    private int price;
    private int quantity;
    /**
     * Stored, never computed: after setPrice(30) and setQuantity(2), getTotal still returns 0
     * until setTotal(60) is called, so callers must keep the three in step.
     */
    private int total;

    public String getOrderDetailId() {
        return orderDetailId;
    }

    public void setOrderDetailId(String orderDetailId) {
        this.orderDetailId = orderDetailId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
