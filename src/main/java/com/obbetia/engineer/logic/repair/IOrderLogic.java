package com.obbetia.engineer.logic.repair;

import android.os.Handler;

import com.hysd.android.platform.base.logic.ILogic;
import com.obbetia.engineer.bean.repair.FinishOrder;
import com.obbetia.engineer.bean.repair.OrderPart;
import com.obbetia.engineer.bean.repair.OrderRemark;
import com.obbetia.engineer.bean.repair.ServiceItem;

import java.util.List;

/**
 * Every method here only starts an asynchronous request and returns at once. The result reaches
 * the caller later as a message whose code tells which call finished and whether it succeeded,
 * except createPayOrder, which answers through the Handler it is given.
 */
public interface IOrderLogic extends ILogic {

    /**
     * 加载竞单列表
     */
    void loadCompetitionlist(int pageIndex);

    /**
     * 加载我的订单列表
     */
    void loadMyCompetitionlist(int pageIndex);

    /**
     * 加载历史订单列表
     */
    void loadHistory(int pageindex);

    /**
     * 加载订单详情
     * @param orderId
     */
    void loadDetail(String orderId);

    /**
     * 接单
     */
    void receiveOrder(String orderId);

    /**
     * 开始服务
     */
    void startServiceOrder(String orderId);

    /**
     * 完成服务
     * @param orderId
     */
    void completeOrder(String orderId);

    /**
     * 修改支付价格
     *
     * @param orderId
     * @param serviceItem
     */
    void modifyPayment(String orderId, List<ServiceItem> serviceItem);

    /**
     * 检查维修费用
     *
     * @param orderId
     */
    void checkPayment(String orderId);

    /**
     * 设置为保外免费
     *
     * @param orderId
     */
    void warrantyFree(String orderId);

    /**
     * 编辑订单信息
     *
     * @param machineNo
     * @param machineCode
     * @param machineTime
     */

    void editMachineInfo(String orderID, String machineNo, String machineCode, String machineTime);

    /**
     * 获取配件列表
     *
     * @param orderId 订单id
     */
    void getOrderParts(String orderId);

    /**
     * 删除配件
     */
    void delPart(String orderID);

    /**
     * 更新配件
     */
    void updatePart(OrderPart orderPart);

    /**
     * 获取备注 信息
     *
     * @param orderID 订单ID
     */
    void getRemark(String orderID);

    /**
     * 更新备注信息
     *
     * @param orderID 订单ID
     */
    void modifyRemark(String orderID, List<OrderRemark> orderRemark);

    /**
     * 修改服务时间
     */
    void changeServiceTime(String orderID, String time);

    /**
     * 获取 服务类型
     *
     * @param orderid 订单ID
     */
    void getServerType(String orderid);

    /**
     * 获取结算类型
     *
     * @param orderid 订单ID
     */
    void getBusinessType(String orderid);

    /**
     * 完成服务
     *
     * @param finishOrder 订单数据
     */
    void finishService(FinishOrder finishOrder);

    /**
     * 创建支付单
     *
     * @param orderid 订单ID
     * @param handler 订单处理 Handler
     */
    void createPayOrder(String orderid, Handler handler);
}
