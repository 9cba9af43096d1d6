/*
 * Serializable bean for one repair or install order: identifiers, customer name, mobile and
 * address, status and payment state, scheduling times and durations, fees, images, exception
 * situations and machine data. Every String setter except setPayStatusName and setTroubleInfo
 * trims its argument, so padded server values compare equal to the constants, and passing null to
 * those setters throws NullPointerException. The order status constants are built from OrderStatus
 * names, so getOrderStatus results can be compared with them directly. Money and duration fields
 * are stored independently and are never recomputed from one another here.
 */
package com.obbetia.engineer.bean.repair;

import com.hysd.android.platform.utils.BeanUtils;
import com.obbetia.engineer.bean.order.ExceptionSituation;
import com.obbetia.engineer.bean.order.ServiceImage;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable {

    /**
     * Values meant for comparison with orderType; setOrderType does not restrict the field to
     * these two.
     */
    public static final String ORDER_TYPE_REPAIR = "REPAIR";
    public static final String ORDER_TYPE_INSTALL = "INSTALL";
    /**
     * Built from OrderStatus.getType(), which returns the enum constant's name, so
     * ORDERSTATUS_ACCEPT is "ACCEPT" and renaming a constant changes these strings. Only five
     * statuses get a constant here; REJECT, MCANCEL and ERROR have none. Because they come from
     * method calls they are not compile-time constants and cannot be used as switch case labels.
     */
    public static final String ORDERSTATUS_ACCEPT = OrderStatus.ACCEPT.getType();
    public static final String ORDERSTATUS_SEND = OrderStatus.SEND.getType();
    public static final String ORDERSTATUS_SERVICEING = OrderStatus.SERVICEING.getType();
    public static final String ORDERSTATUS_SERVICED = OrderStatus.SERVICED.getType();
    public static final String ORDERSTATUS_CANCEL = OrderStatus.CANCEL.getType();
    /** 未付款 */
    public static final String PAYSTATUS_NOT = "NOT";
    /** 付款成功 */
    public static final String PAYSTATUS_YES = "SUCCESS";

    /**
     * Java serialization writes every non-transient field below, so the objects held in the list
     * and ServiceItem fields must be serializable too for writeObject to succeed.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String outTradeNo; // 小记流水号
    private String orderNo;
    private String orderType;
    private String orderStatus;
    private String serviceName;
    private String regionInfo;
    private String address;
    private String name;
    private String mobile;
    private String creatTime;
    private String startTime;
    private String endTime;
    private String payStatus;
    /**
     * Holds the trimmed text from setOrderAmount; read it through getOrderAmount, which
     * substitutes "0" for an empty value.
     */
    private String orderAmount;
    private String totalDiscount;
    private ServiceItem product;
    private ServiceItem accessory;
    private String orderStatusName;
    private String payStatusName;
    private List<ServiceImage> serviceImages;
    private String mapAddress;
    private List<ExceptionSituation> exceptionSituations;
    private String serviceContent; // 服务内容
    private String serviceMarkTime; // 预约时间
    private String bookServiceTimeText; // 预约服务时间段文字信息
    private String serviceTime; // 服务时间戳
    /**
     * Seconds as an int, while canEndRemain holds seconds as text, so one must be converted before
     * the two are compared.
     */
    private int totalDuration; // 服务时间总时长(秒)
    private String serviceTimeText; // 服务时间段文字信息
    private String canEndRemain; // 剩余时间(秒)
    private String remark; // 备注
    private String exceptionReason;
    private String orderTitle; // 小记SN码
    /**
     * Not derived from serviceFee, productTotalPayment and itemsTotalPayment; each float is set on
     * its own, so keeping the total equal to their sum is up to the code that fills the bean.
     */
    private float totalPayment; // 付款总金额(配件+服务费+其他)
    /**
     * Integer code whose label is held separately in settleTypeName; nothing here keeps the two
     * consistent.
     */
    private int settleType;// 服务费结算类型
    private float serviceFee;// 工程师服务费
    private float productTotalPayment; // 配件费扩展使用
    private float itemsTotalPayment; // 其他费用
    @Deprecated
    private List<ServiceItem> serviceItems; // 服务单品费用集合，如维修费、上门费
    @Deprecated
    private List<ServiceItem> paymentDetails; // 付款明细, 服务单品费用+维修费+其他
    private int appraiseStars; // 评分星级
    private String sendTime;
    private String machineNo;
    private String machineTypeNo;
    private String machineTime;
    private boolean isFree;
    private String bizTypeName; // 维修或安装
    private float settleFee; // 工程师结算服务费
    private String settleTypeName;
    private int serviceTemainingTime;

    private String troubleInfo;

    /**
     * Leaves every field at its Java default (null, 0, 0f or false), so getters return those
     * values until a setter runs; only getOrderAmount replaces an empty value, with "0".
     */
    public OrderBean() {
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Trims before storing, so " 1001 " is stored as "1001"; a null argument throws
     * NullPointerException.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId.trim();
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo.trim();
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType.trim();
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Trimming lets the stored value equal an ORDERSTATUS_ constant even when the input is padded,
     * for example "SEND " becomes "SEND"; case is not changed, so "send" matches no constant and
     * OrderStatus.getText returns "" for it.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus.trim();
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName.trim();
    }

    public String getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(String regionInfo) {
        this.regionInfo = regionInfo.trim();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address.trim();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name.trim();
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime.trim();
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime.trim();
    }

    public String getPayStatus() {
        return payStatus;
    }

    /**
     * Trimmed so that comparisons with PAYSTATUS_NOT and PAYSTATUS_YES are not broken by
     * surrounding spaces.
     */
    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus.trim();
    }

    /**
     * Returns "0" when BeanUtils.isEmpty judges the stored amount empty, otherwise the stored text
     * unchanged, for example "25.00" comes back as "25.00". Callers therefore get the "0" default
     * instead of an empty amount.
     */
    public String getOrderAmount() {
        return BeanUtils.isEmpty(orderAmount) ? "0" : orderAmount;
    }

    /**
     * Trimmed before storing, and a null argument throws NullPointerException; the "0" default
     * applies only when reading.
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount.trim();
    }

    public ServiceItem getProduct() {
        return product;
    }

    public void setProduct(ServiceItem product) {
        this.product = product;
    }

    public ServiceItem getAccessory() {
        return accessory;
    }

    public void setAccessory(ServiceItem accessory) {
        this.accessory = accessory;
    }

    public List<ServiceImage> getServiceImages() {
        return serviceImages;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getServiceImages.
     */
    public void setServiceImages(List<ServiceImage> serviceImages) {
        this.serviceImages = serviceImages;
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public void setMapAddress(String mapAddress) {
        this.mapAddress = mapAddress.trim();
    }

    public List<ExceptionSituation> getExceptionSituations() {
        return exceptionSituations;
    }

    /**
     * Same by-reference storage as setServiceImages.
     */
    public void setExceptionSituations(List<ExceptionSituation> exceptionSituations) {
        this.exceptionSituations = exceptionSituations;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName.trim();
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo.trim();
    }

    public String getPayStatusName() {
        return payStatusName;
    }

    /**
     * Unlike the other String setters, this one does not trim: null is accepted and surrounding
     * spaces are kept.
     */
    public void setPayStatusName(String payStatusName) {
        this.payStatusName = payStatusName;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(String totalDiscount) {
        this.totalDiscount = totalDiscount.trim();
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent.trim();
    }

    public String getServiceMarkTime() {
        return serviceMarkTime;
    }

    public void setServiceMarkTime(String serviceMarkTime) {
        this.serviceMarkTime = serviceMarkTime.trim();
    }

    public int getServiceTemainingTime() {
        return serviceTemainingTime;
    }

    public void setServiceTemainingTime(int serviceTemainingTime) {
        this.serviceTemainingTime = serviceTemainingTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime.trim();
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime.trim();
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getCanEndRemain() {
        return canEndRemain;
    }

    public void setCanEndRemain(String canEndRemain) {
        this.canEndRemain = canEndRemain.trim();
    }

    public String getServiceTimeText() {
        return serviceTimeText;
    }

    public void setServiceTimeText(String serviceTimeText) {
        this.serviceTimeText = serviceTimeText.trim();
    }

    public int getSettleType() {
        return settleType;
    }

    public void setSettleType(int settleType) {
        this.settleType = settleType;
    }

    public float getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(float serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getBookServiceTimeText() {
        return bookServiceTimeText;
    }

    public void setBookServiceTimeText(String bookServiceTimeText) {
        this.bookServiceTimeText = bookServiceTimeText.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark.trim();
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason.trim();
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle.trim();
    }

    public float getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(float totalPayment) {
        this.totalPayment = totalPayment;
    }

    public float getProductTotalPayment() {
        return productTotalPayment;
    }

    public void setProductTotalPayment(float productTotalPayment) {
        this.productTotalPayment = productTotalPayment;
    }

    public float getItemsTotalPayment() {
        return itemsTotalPayment;
    }

    public void setItemsTotalPayment(float itemsTotalPayment) {
        this.itemsTotalPayment = itemsTotalPayment;
    }

    /**
     * Returns the deprecated list as stored, which is null if the setter was never called.
     */
    public List<ServiceItem> getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(List<ServiceItem> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public int getAppraiseStars() {
        return appraiseStars;
    }

    public void setAppraiseStars(int appraiseStars) {
        this.appraiseStars = appraiseStars;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime.trim();
    }

    public String getMachineNo() {
        return machineNo;
    }

    public void setMachineNo(String machineNo) {
        this.machineNo = machineNo.trim();
    }

    public String getMachineTypeNo() {
        return machineTypeNo;
    }

    public void setMachineTypeNo(String machineTypeNo) {
        this.machineTypeNo = machineTypeNo.trim();
    }

    public String getMachineTime() {
        return machineTime;
    }

    public void setMachineTime(String machineTime) {
        this.machineTime = machineTime.trim();
    }

    /**
     * Uses the is- prefix while the setter is setFree, so JavaBeans-style tools see a boolean
     * property named free.
     */
    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean aFree) {
        isFree = aFree;
    }

    public float getSettleFee() {
        return settleFee;
    }

    public void setSettleFee(float settleFee) {
        this.settleFee = settleFee;
    }

    public String getBizTypeName() {
        return bizTypeName;
    }

    public void setBizTypeName(String bizTypeName) {
        this.bizTypeName = bizTypeName.trim();
    }

    public String getSettleTypeName() {
        return settleTypeName;
    }

    public void setSettleTypeName(String settleTypeName) {
        this.settleTypeName = settleTypeName.trim();
    }

    public String getTroubleInfo() {
        return troubleInfo;
    }

    /**
     * Stored without trimming, like setPayStatusName, so null is accepted here.
     */
    public void setTroubleInfo(String troubleInfo) {
        this.troubleInfo = troubleInfo;
    }

}
