/*
 * Contract for the order screens. It covers listing, detail, accepting or rejecting, rescheduling,
 * starting and finishing service, editing or aggregating service items, reporting exceptions,
 * service images, reason lists, payment info and the QR code. Methods that take a Handler deliver
 * their outcome to that handler. The rest return nothing and report their outcome asynchronously.
 */
package com.obbetia.engineer.logic.order;

import android.os.Handler;

import com.hysd.android.platform.base.logic.ILogic;
import com.obbetia.engineer.bean.order.ExceptionSituation;
import com.obbetia.engineer.bean.order.ServiceItem;

import java.util.List;

public interface IOrderLogic extends ILogic {
    /**
     * orderType decides which message code a list result is tagged with, so one handler can tell
     * several list kinds apart.
     */
    void loadList(int pageIndex, String filter, int orderType, Handler handler);
    void loadDetail(String orderId);
    void receiveOrder(String orderId, Handler handler);
    void refuseOrder(String orderId, String reason, Handler handler);
    void modifyOrderTime(String orderId, String modDateTime, String remark);
    void startServiceOrder(String orderId);
    void completeOrder(String orderId);
    //获取订单的服务项目
    void queryServiceProject(String orderId);
    /**
     * totalPay is a string sent exactly as given, alongside the id and quantity of each item.
     */
    void modServiceProject(String orderId, String totalPay, List<ServiceItem> serviceItems);

    void orderAggregate(String orderId, List<ServiceItem> serviceItems);
    //订单异常报告
    void handlOrderException(ExceptionSituation exceptionSituation);

    //查询服务的凭证
    void queryServiceImages(String orderId);
    //订单凭证移除
    void deleteServiceImage(String mediaId);

    //查询原因列表
    public void loadReasonList(String type, Handler handler);

    void getOrderPayInfo(String id, Handler handler);
    //获取订单二维码
    void loadOrderQrCode(String orderId);
}
