/*
 * Turns each repair-order operation into one asynchronous network request and reports how it ended
 * as a message type plus a result object. Every public method builds a request, attaches a
 * callback and calls exec. The request is either a typed list, detail or part request, or a
 * DynaRequest pointed at a URL constant and given named parameters. The method returns before the
 * server answers. Each callback acts only on finishing events: SUCCESS sends an operation-specific
 * end message carrying the result, and any other finish sends an error message. Most methods
 * report through the inherited sendMessage and sendEmptyMesage, some leave the callback to
 * genDynaRequest, and createPayOrder alone replies to a Handler passed in by the caller. The class
 * keeps no fields of its own, so each call stands alone on the client side.
 */
package com.obbetia.engineer.logic.repair;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hysd.android.platform.net.base.ProtocolType;
import com.hysd.android.platform.utils.StringUtils;
import com.obbetia.engineer.api.repair.OrderGetDetailRequest;
import com.obbetia.engineer.api.repair.OrderGetListRequest;
import com.obbetia.engineer.api.repair.OrderPartListRequest;
import com.obbetia.engineer.api.repair.data.OrderGetDetailResult;
import com.obbetia.engineer.api.repair.data.OrderGetListResult;
import com.obbetia.engineer.api.repair.data.OrderPartListResult;
import com.obbetia.engineer.bean.repair.FinishOrder;
import com.obbetia.engineer.bean.repair.OrderPart;
import com.obbetia.engineer.bean.repair.OrderRemark;
import com.obbetia.engineer.bean.repair.ServiceItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.basic.BasicLogic;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返修订单相关的处理
 */
public class OrderLogic extends BasicLogic implements IOrderLogic {

    /**
     * The context is handed to BasicLogic and nothing else is set up, because every method creates
     * its own request object.
     */
    public OrderLogic(Context context) {
        super(context);
    }

    /**
     * 加载竞单列表
     *
     * @param pageIndex
     */
    public void loadCompetitionlist(int pageIndex) {
        // The callback runs when the request reports back; this method returns right after exec
        // without waiting for it.
        OrderGetListRequest request = new OrderGetListRequest(this, new IReturnCallback<OrderGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, OrderGetListResult aResult) {
                // Events that are not a finish are ignored. Among finishing events only SUCCESS
                // counts, so every other finish, whatever its cause, becomes LOAD_LIST_ERROR with
                // no payload.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.LOAD_LIST_END, aResult);
                    } else {
                        sendEmptyMesage(OrderMessageType.LOAD_LIST_ERROR);
                    }
                }
            }
        });
        request.pageIndex = pageIndex;
        // Page size comes from the shared constant rather than from the caller, so all three list
        // loaders page alike.
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        // type is 0 here, 1 in loadMyCompetitionlist and 2 in loadHistory. Apart from the message
        // types reported, this field is the only thing that tells the three list requests apart.
        request.type = 0;
        request.exec();
    }

    /**
     * 加载我的订单列表
     *
     * @param pageIndex
     */
    public void loadMyCompetitionlist(int pageIndex) {
        OrderGetListRequest request = new OrderGetListRequest(this, new IReturnCallback<OrderGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, OrderGetListResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // Success carries the list under LOAD_MY_LIST_END rather than
                        // LOAD_LIST_END, so one listener can keep the two lists apart.
                        sendMessage(OrderMessageType.LOAD_MY_LIST_END, aResult);
                    } else {
                        // The failure code CommonMessageType.COMMON_ERR is shared with several other calls
                        // here, so a listener cannot tell from the code alone which of those requests failed.
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }
                }
            }
        });
        request.pageIndex = pageIndex;
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.type = 1;
        request.exec();
    }

    /**
     * 加载历史订单列表
     *
     */
    public void loadHistory(int pageIndex) {
        OrderGetListRequest request = new OrderGetListRequest(this, new IReturnCallback<OrderGetListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, OrderGetListResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.LOAD_HISTORY_END, aResult);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }
                }
            }
        });
        // The same paging as the other two loaders; only type and the LOAD_HISTORY_END message
        // differ.
        request.pageIndex = pageIndex;
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.type = 2;
        request.exec();
    }

    @Override
    public void loadDetail(String orderId) {
        // Uses the typed detail request, whose orderId field is set directly instead of through
        // addParam. Success sends the detail result under LOAD_DETAIL_END, and failure sends an
        // empty LOAD_DETAIL_ERROR.
        OrderGetDetailRequest request = new OrderGetDetailRequest(this, new IReturnCallback<OrderGetDetailResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, OrderGetDetailResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.LOAD_DETAIL_END, aResult);
                    } else {
                        sendEmptyMesage(OrderMessageType.LOAD_DETAIL_ERROR);
                    }
                }
            }
        });
        request.orderId = orderId;
        request.exec();
    }

    @Override
    public void receiveOrder(final String orderId) {
        // orderId is final because the anonymous callback reads it after this method has already
        // returned.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // The order id is added to the result so the receiver of RECEIVE_ORDER_END
                        // knows which order was taken without keeping its own record. A null
                        // result skips this step and is still sent as success.
                        if (aResult != null) {
                            aResult.put("orderId", orderId);
                        }
                        sendMessage(OrderMessageType.RECEIVE_ORDER_END, aResult);
                    } else {
                        sendEmptyMesage(OrderMessageType.RECEIVE_ORDER_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_PREX_RECEIVE_URL);
        // The caller's orderId goes out under the key orderDetailId, as it does in
        // startServiceOrder, completeOrder and several calls below.
        request.addParam("orderDetailId", orderId);
        request.exec();
    }

    @Override
    public void startServiceOrder(String orderId) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // Same shape as receiveOrder, but the result is sent unchanged, so
                        // START_SERVICE_END does not carry the order id.
                        sendMessage(OrderMessageType.START_SERVICE_END, aResult);
                    } else {
                        sendEmptyMesage(OrderMessageType.START_SERVICE_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_PREX_STARTSERVICE_URL);
        request.addParam("orderDetailId", orderId);
        request.exec();
    }


    @Override
    public void completeOrder(String orderId) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.COMPLETE_ORDER_END, aResult);
                    } else {
                        sendEmptyMesage(OrderMessageType.COMPLETE_ORDER_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_PREX_ENDSERVICE_URL);
        // Only the order id is sent; unlike finishService, no machine details or payment items go
        // with it.
        request.addParam("orderDetailId", orderId);
        request.exec();
    }

    @Override
    public void modifyPayment(String orderId, List<ServiceItem> serviceItem) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.ORDER_MODIFYPAYMENT_END, result);
                    } else {
                        sendEmptyMesage(OrderMessageType.ORDER_MODIFYPAYMENT_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_MODIFYPAYMENT_URL);
        request.addParam("orderDetailId", orderId);
        // Each ServiceItem becomes one JSON object holding price (from getTotal) and title (from
        // getServiceName). Two items give a string of the form [{"price":…,"title":…},{…}], and an
        // empty list gives [].
        JSONArray jsons = new JSONArray();

        for (ServiceItem item : serviceItem) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("price", item.getTotal());
                obj.put("title", item.getServiceName());
            } catch (JSONException e) {
                e.printStackTrace();
                // If put throws, that item is dropped and the rest are still sent, so the server
                // may get fewer items than the caller passed.
                continue;
            }
            jsons.put(obj);
        }
        // The whole array goes as one string parameter named items, not as nested request fields.
        request.addParam("items", jsons.toString());
        request.exec();
    }

    @Override
    public void checkPayment(String orderId) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // The result under CHECK_PAYMENT_END is the only output of this call;
                        // failure goes out as the shared COMMON_ERR.
                        sendMessage(OrderMessageType.CHECK_PAYMENT_END, aResult);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.KEEP_PAY_CHECK_URL);
        request.addParam("orderDetailId", orderId);
        request.exec();
    }

    @Override
    public void warrantyFree(String orderId) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.WARRANTY_FREE_END, aResult);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }
                }
            }
        });

        request.setModel(GlobalConstants.Common.WARRANTYFREE_URL);
        // This endpoint takes the order under the key id, not orderDetailId as most calls here do.
        request.addParam("id", orderId);
        request.exec();

    }

    @Override
    public void editMachineInfo(String orderId, String machineNo, String machineCode, String machineTime) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.EDIT_MACHINE_END, aResult);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }
                }
            }
        });

        request.setModel(GlobalConstants.Common.EDIT_MACHINE_URL);
        // The order is again sent under id, as in warrantyFree.
        request.addParam("id", orderId);

        // Each of the three fields is sent only when StringUtils.isEmpty rejects it, so a blank
        // field leaves that value out of the request instead of sending it empty.
        if(!StringUtils.isEmpty(machineNo)){
            // The method's machineNo goes out as machineTypeNo and its machineCode as machineNo;
            // finishService uses the same two keys.
            request.addParam("machineTypeNo", machineNo);
        }

        if(!StringUtils.isEmpty(machineCode)){
            request.addParam("machineNo",machineCode);
        }

        if(!StringUtils.isEmpty(machineTime)){
            request.addParam("purchaseDate", machineTime);
        }

        request.exec();
    }

    @Override
    public void getOrderParts(String orderId) {
        OrderPartListRequest request = new OrderPartListRequest(this, new IReturnCallback<OrderPartListResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, OrderPartListResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.GET_ORDER_PARTS_END, aResult);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }
                }
            }
        });
        // Set straight on the typed part-list request. Success sends the part list under
        // GET_ORDER_PARTS_END.
        request.orderDetailId = orderId;
        request.exec();
    }

    @Override
    public void delPart(String orderID) {
        // genDynaRequest builds the request from a URL constant and a success message type, so
        // this call's result handling lives there rather than in this class.
        DynaRequest aRequest = genDynaRequest(GlobalConstants.Common.DEL_PART_URL, OrderMessageType.DELETE_ORDER_PARTS_END);
        aRequest.addParam("orderDetailId", orderID);
        aRequest.exec();
    }

    /**
     * 更新配件
     *
     * @param orderPart
     */
    @Override
    public void updatePart(OrderPart orderPart) {
        DynaRequest aRequest = genDynaRequest(GlobalConstants.Common.UPDATE_PART_URL, OrderMessageType.UPDATE_ORDER_PARTS_END);
        // Every field of the part is sent as given; none is checked for emptiness here, unlike in
        // editMachineInfo.
        aRequest.addParam("orderDetailId", orderPart.getOrderDetailId());
        aRequest.addParam("orderId", orderPart.getOrderId());
        aRequest.addParam("topId", orderPart.getTopId());
        aRequest.addParam("productId", orderPart.getProductId());
        aRequest.addParam("price", orderPart.getPrice());
        aRequest.addParam("quantity", orderPart.getQuantity());
        aRequest.addParam("total", orderPart.getTotal());
        aRequest.exec();
    }

    @Override
    public void getRemark(String orderID) {
        // Built the same way as delPart, with only the URL and the end message type changed.
        DynaRequest aRequest = genDynaRequest(GlobalConstants.Common.GET_REMARK_URL, OrderMessageType.GET_REMARK_END);
        aRequest.addParam("orderDetailId", orderID);
        aRequest.exec();
    }

    @Override
    public void modifyRemark(String orderID, List<OrderRemark> orderRemark) {
        DynaRequest request = genDynaRequest(GlobalConstants.Common.MODIFY_REMARK_URL, OrderMessageType.MODIFY_REMARK_END);
        request.addParam("orderDetailId", orderID);

        // A null list sends no items parameter at all, while an empty list sends []; the two cases
        // produce different requests.
        if (orderRemark != null) {
            JSONArray ja = new JSONArray();
            for (OrderRemark remark : orderRemark) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("remark", remark.getRemark());
                    jo.put("time", remark.getTime());
                } catch (JSONException ee) {

                }
                // If put throws, the object is still added, holding whatever keys were set before
                // the failure.
                ja.put(jo);
            }
            request.addParam("items", ja.toString());
        }
        request.exec();
    }

    @Override
    public void changeServiceTime(String orderID, String time) {
        DynaRequest aRequest = genDynaRequest(GlobalConstants.Common.CHANGE_SERVICETIME_URL, OrderMessageType.CHANGE_SERVICETIME_END);
        aRequest.addParam("orderDetailId", orderID);
        // time is passed through exactly as the given string; its format is not checked here.
        aRequest.addParam("serviceTime", time);
        aRequest.exec();
    }

    @Override
    public void getServerType(final String orderid) {
        DynaRequest aRequest = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.GET_SERVER_TYPE_END, result);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }

                }
            }
        });
        aRequest.setModel(GlobalConstants.Common.GET_SERVER_TYPE_URL);
        aRequest.addParam("orderId", orderid);
        aRequest.addParam("productId", orderid);
        aRequest.exec();
    }

    /**
     * 获取结算类型
     *
     * @param orderid 订单ID
     */
    @Override
    public void getBusinessType(final String orderid) {
        // Built like getServerType; only the URL and the end message type GET_BUSINESS_TYPE_END
        // differ.
        DynaRequest aRequest = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.GET_BUSINESS_TYPE_END, result);
                    } else {
                        sendEmptyMesage(CommonMessageType.COMMON_ERR);
                    }

                }
            }
        });
        aRequest.setModel(GlobalConstants.Common.GET_BUSINESS_TYPE_URL);
        aRequest.addParam("orderId", orderid);
        aRequest.addParam("productId", orderid);
        aRequest.exec();
    }

    /**
     * 完成服务
     *
     * @param finishOrder 订单数据
     */
    @Override
    public void finishService(FinishOrder finishOrder) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object object, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.FINISH_SERVICE_END, result);
                    } else {
                        sendEmptyMesage(OrderMessageType.FINISH_SERVICE_ERR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.FINISH_SERVICE_URL);
        // This call sends the order under the key orderId, where completeOrder sends
        // orderDetailId.
        request.addParam("orderId", finishOrder.getOrderId());
        request.addParam("machineTypeNo", finishOrder.getModelNumber());
        request.addParam("machineNo", finishOrder.getDeviceNumber());
        request.addParam("purchaseDate", finishOrder.getPurchaseDate());
        request.addParam("bizType", finishOrder.getBizType());
        request.addParam("settleType", finishOrder.getSettleType());
        // warranty is the boolean from isWarranty, handed to addParam as is.
        request.addParam("warranty", finishOrder.isWarranty());
        JSONArray jsons = new JSONArray();
        // A null service list is tolerated and sends payment as [] instead of leaving the
        // parameter out.
        if (finishOrder.getServiceItems() != null) {
            for (ServiceItem item : finishOrder.getServiceItems()) {
                JSONObject obj = new JSONObject();
                try {
                    // Keys are put in the order title then price, the reverse of modifyPayment.
                    // JSON object members are unordered, so a parser reads both the same way.
                    obj.put("title", item.getServiceName());
                    obj.put("price", item.getTotal());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An item whose put throws is left out, as in modifyPayment.
                    continue;
                }
                jsons.put(obj);
            }
        }
        // Here the items go under payment, not under items as in modifyPayment.
        request.addParam("payment", jsons.toString());
        request.exec();
    }

    @Override
    public void createPayOrder(String orderid, final Handler handler) {
        // The reply goes to the caller's Handler instead of sendMessage, so the logic's usual
        // listeners are not told. handler is final so the anonymous callback can use it after this
        // method returns.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult aResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // The message carries the result object even on failure, so the receiver may
                    // get a null or partial result along with CommonMessageType.COMMON_ERR.
                    Message message = Message.obtain();
                    message.obj = aResult;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        message.what = OrderMessageType.CREATE_ORDER_END;
                    } else {
                        message.what = CommonMessageType.COMMON_ERR;
                    }
                    // The message is taken from Android's Message pool by Message.obtain and is
                    // delivered on the Handler's own looper thread, not necessarily the thread
                    // that called exec.
                    handler.sendMessage(message);
                }
            }
        });
        request.setModel(GlobalConstants.Common.CREATE_ORDER_URL);
        request.addParam("orderId", orderid);
        request.exec();
    }
}
