/*
 * Holds one service order as passed around the order screens: identifiers, status codes with their
 * display names, customer contact and location, scheduled and actual times, amounts and the
 * engineers involved, plus lists of service items, photos and exception reports. Serializing the
 * whole object works because ServiceItem, ServiceImage and ExceptionSituation each implement
 * Serializable too; a list created by getServiceItems is an ArrayList, while a list handed to a
 * setter must itself be serializable. Several fields have setters only, so they are filled but
 * never read back through this class.
 */
package com.obbetia.engineer.bean.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * IXI 服务订单; 以 "bean" 放进 Bundle 在订单页面间传递. 金额都按服务端文本保存.
 */
public class OrderBean implements Serializable {

    /**
     * Keep this value, and change fields compatibly, if objects written by one build must read in
     * another; otherwise the JVM derives a value from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String orderNo;
    private String outTradeNo; // 支付流水号
    /**
     * orderStatus holds the code and orderStatusName its display text; they are set separately, so
     * nothing keeps them matching, and payStatus pairs with payStatusName the same way.
     */
    private String orderStatus;
    private String orderStatusName;
    private String payStatus;
    private String payStatusName;
    private String name; // 联系人
    private String mobile;
    private String address;
    private String mapAddress; // 导航目的地
    /**
     * Coordinates are strings; a null or empty value makes Double.parseDouble throw, so check
     * before converting.
     */
    private String latitude;
    private String longitude;
    private String regionInfo;
    private String creatTime;
    private String startTime;
    private String endTime;
    private String serviceTime; // 确认的服务日期
    private String serviceTimeText; // 确认的服务时段
    private String serviceMarkTime; // 预约时间
    private String bookServiceTimeText; // 预约时段文字
    /**
     * As an int it reads 0 when never set, which looks the same as no time left.
     */
    private int serviceTemainingTime; // 服务倒计时(分钟)
    /**
     * Units are not stated, and unlike serviceTemainingTime this one has no getter.
     */
    private int totalDuration; // 预估服务时长
    /**
     * Kept as text, not a number, and only writable through this class.
     */
    private String canEndRemain;
    private String serviceContent;
    private String remark; // 用户留言
    private String exceptionReason;
    /**
     * Nothing here checks that orderAmount minus totalDiscount equals totalPayment; for example
     * 100.00 and 20.00 match 80.00 only if the server sends it so.
     */
    private String orderAmount; // 订单原价
    private String totalDiscount; // 订单优惠
    private String totalPayment; // 应付金额
    private String workerName; // 订单工程师
    /**
     * workerNames is a single string rather than a list, so any splitting into names is up to the
     * caller.
     */
    private String workerNames; // 合作工程师
    /**
     * The photo and exception lists have setters only; serviceItems alone is read back.
     */
    private List<ServiceItem> serviceItems;
    private List<ServiceImage> serviceImages;
    private List<ExceptionSituation> exceptionSituations;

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

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusName() {
        return payStatusName;
    }

    public void setPayStatusName(String payStatusName) {
        this.payStatusName = payStatusName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public void setMapAddress(String mapAddress) {
        this.mapAddress = mapAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRegionInfo(String regionInfo) {
        this.regionInfo = regionInfo;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getServiceTimeText() {
        return serviceTimeText;
    }

    public void setServiceTimeText(String serviceTimeText) {
        this.serviceTimeText = serviceTimeText;
    }

    public String getServiceMarkTime() {
        return serviceMarkTime;
    }

    public void setServiceMarkTime(String serviceMarkTime) {
        this.serviceMarkTime = serviceMarkTime;
    }

    public String getBookServiceTimeText() {
        return bookServiceTimeText;
    }

    public void setBookServiceTimeText(String bookServiceTimeText) {
        this.bookServiceTimeText = bookServiceTimeText;
    }

    public int getServiceTemainingTime() {
        return serviceTemainingTime;
    }

    public void setServiceTemainingTime(int serviceTemainingTime) {
        this.serviceTemainingTime = serviceTemainingTime;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setCanEndRemain(String canEndRemain) {
        this.canEndRemain = canEndRemain;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(String totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public String getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(String totalPayment) {
        this.totalPayment = totalPayment;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getWorkerNames() {
        return workerNames;
    }

    public void setWorkerNames(String workerNames) {
        this.workerNames = workerNames;
    }

    /**
     * 订单自己的服务项列表(调用方就地修改); 没有服务项时是一个空列表.
     */
    public List<ServiceItem> getServiceItems() {
        // Storing the new list, not just returning one, means later calls and serialization see
        // the caller's additions; after setServiceItems(null) the next call makes a fresh empty
        // list again.
        if (serviceItems == null) {
            serviceItems = new ArrayList<ServiceItem>();
        }
        return serviceItems;
    }

    /**
     * The given list is kept as is, not copied, so edits through the caller's reference show up
     * here too.
     */
    public void setServiceItems(List<ServiceItem> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public void setServiceImages(List<ServiceImage> serviceImages) {
        this.serviceImages = serviceImages;
    }

    public void setExceptionSituations(List<ExceptionSituation> exceptionSituations) {
        this.exceptionSituations = exceptionSituations;
    }
}
