/*
 * Makes every order-related server call and converts each finished response into a message code.
 * Each method creates a one-shot request with an anonymous callback, sets its fields or
 * DynaRequest parameters, and calls exec; nothing is returned directly. Calls that take a Handler
 * send it an Android Message with the code in what and the result in obj. The others post through
 * the inherited sendMessage and sendEmptyMesage, where failures carry no data. Non-final response
 * events are ignored throughout. loadReasonList reports on both paths at once.
 */
package com.obbetia.engineer.logic.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.api.order.OrderGetDetailRequest;
import com.obbetia.engineer.api.order.OrderGetListRequest;
import com.obbetia.engineer.api.order.OrderGetReasonListRequest;
import com.obbetia.engineer.api.order.ServiceGetListRequest;
import com.obbetia.engineer.api.order.ServiceImgGetListRequest;
import com.obbetia.engineer.api.order.data.OrderGetDetailResult;
import com.obbetia.engineer.api.order.data.OrderGetListResult;
import com.obbetia.engineer.api.order.data.OrderGetReasonListResult;
import com.obbetia.engineer.api.order.data.ServiceGetListResult;
import com.obbetia.engineer.api.order.data.ServiceImgGetListResult;
import com.obbetia.engineer.bean.order.ExceptionSituation;
import com.obbetia.engineer.bean.order.ServiceItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.logic.basic.BasicLogic;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalMessageType.OrderMessageType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单数据逻辑
public class OrderLogic extends BasicLogic implements IOrderLogic {

    /**
     * The Context goes straight to BasicLogic. No fields are kept here, so each request's callback
     * holds everything it needs.
     */
    public OrderLogic(Context context) {
        super(context);
    }

    @Override
    public void loadList(int index, String keyword, int type, Handler handler) {
        // The list result reaches only the caller's handler. Its what is chosen from the order
        // type, so a single handler can serve several list kinds.
        OrderGetListRequest request = new OrderGetListRequest(this, new IReturnCallback<OrderGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, OrderGetListResult orderGetList) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // Message.obtain takes a Message from Android's pool. obj is set before
                    // branching, so both success and failure messages carry the result object.
                    Message msg = Message.obtain();
                    msg.obj = orderGetList;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // For example, a successful load with type ORDER_TYPE_PAYING is tagged
                        // LOAD_ORDER_PAYING_END. A type that matches no case leaves what as obtain
                        // returned it.
                        switch (type) {
                            case GlobalConstants.ORDER.ORDER_TYPE_PENDING:
                                msg.what = OrderMessageType.LOAD_LIST_END;
                                break;
                            case GlobalConstants.ORDER.ORDER_TYPE_PAYING:
                                msg.what = OrderMessageType.LOAD_ORDER_PAYING_END;
                                break;
                            case GlobalConstants.ORDER.ORDER_TYPE_HISTORY:
                                msg.what = OrderMessageType.LOAD_ORDER_HISTORY_END;
                                break;
                            case GlobalConstants.ORDER.ORDER_TYPE_WAITING:
                                msg.what = OrderMessageType.LOAD_ORDER_WAITING_END;
                                break;
                            default:
                                break;
                        }
                    } else {
                        // On failure there are only two codes. History loads get
                        // LOAD_ORDER_HISTORY_ERROR, and every type other than ORDER_TYPE_WAITING
                        // gets LOAD_LIST_ERROR. A failed waiting-type load sets no code.
                        if (type == GlobalConstants.ORDER.ORDER_TYPE_HISTORY) {
                            msg.what = OrderMessageType.LOAD_ORDER_HISTORY_ERROR;
                        } else if (type != GlobalConstants.ORDER.ORDER_TYPE_WAITING) {
                            msg.what = OrderMessageType.LOAD_LIST_ERROR;
                        }
                    }
                    // The message is sent on every finished event, including the cases above that
                    // set no code, so the handler has to check what before using obj.
                    handler.sendMessage(msg);
                }
            }
        });

        // A null keyword leaves the request's own keyword field as it was instead of overwriting
        // it with null.
        if (keyword != null) {
            request.keyword = keyword;
        }
        request.pageIndex = index;
        // The page size is fixed by the shared constant; only the page index, type and keyword
        // vary between calls.
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.type = type;
        request.exec();

    }

    @Override
    public void loadDetail(String orderId) {
        // Detail results go out through the inherited sendMessage with the parsed
        // OrderGetDetailResult. Failures go through sendEmptyMesage with no payload.
        OrderGetDetailRequest request = new OrderGetDetailRequest(this, new IReturnCallback<OrderGetDetailResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, OrderGetDetailResult orderGetDetailResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.LOAD_DETAIL_END, orderGetDetailResult);
                    } else {
                        sendEmptyMesage(OrderMessageType.LOAD_DETAIL_ERROR);
                    }
                }
            }
        });
        // Unlike the DynaRequest calls, the order id here is set as a typed request field rather
        // than as a named parameter.
        request.orderId = orderId;
        request.exec();
    }

    @Override
    public void receiveOrder(String orderId, Handler handler) {
        // Accepting an order reports to the caller's handler. The DynaCommonResult is attached as
        // obj on both success and failure, so the screen can read it in either case.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult dynaResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = dynaResult;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = OrderMessageType.RECEIVE_ORDER_END;
                    } else {
                        msg.what = OrderMessageType.RECEIVE_ORDER_ERROR;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        // This endpoint path is written inline. Several other methods take theirs from
        // GlobalConstants.Common, so changing a path means looking in both places.
        request.setModel("worker/order/receive.json");
        request.addParam("id", orderId);
        request.exec();
    }

    @Override
    public void refuseOrder(String orderId, String reason, Handler handler) {
        // Reports the same way as receiveOrder, but with REFUSE_ORDER_END or REFUSE_ORDER_ERROR.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult dynaResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = dynaResult;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = OrderMessageType.REFUSE_ORDER_END;
                    } else {
                        msg.what = OrderMessageType.REFUSE_ORDER_ERROR;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        request.setModel("worker/order/reject.json");
        request.addParam("id", orderId);
        // The reason text is sent as given, next to the order id, with no check for empty.
        request.addParam("reason", reason);
        request.exec();
    }

    @Override
    public void modifyOrderTime(String orderId, String modDateTime, String remark) {
        // Rescheduling reports through the inherited message path; a failure posts
        // MODIFY_ORDERTIME_ERROR with no result attached.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.MODIFY_ORDERTIME_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.MODIFY_ORDERTIME_ERROR);
                    }
                }
            }
        });
        request.setModel("worker/order/changeServiceTime.json");
        // Three parameters are sent: the order id, the free-text remark and the new service time
        // string. The time string is passed through without any format check here.
        request.addParam("id", orderId);
        request.addParam("remark", remark);
        request.addParam("serviceTime", modDateTime);
        request.exec();
    }

    @Override
    public void startServiceOrder(String orderId) {
        // Starting service needs only the order id. The outcome is START_SERVICE_END with the
        // result, or START_SERVICE_ERROR with nothing.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.START_SERVICE_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.START_SERVICE_ERROR);
                    }
                }
            }
        });
        request.setModel("worker/order/serviceStart.json");
        request.addParam("id", orderId);
        request.exec();
    }

    @Override
    public void completeOrder(String orderId) {
        // Counterpart of startServiceOrder for the service end endpoint, posting
        // COMPLETE_ORDER_END or COMPLETE_ORDER_ERROR.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.COMPLETE_ORDER_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.COMPLETE_ORDER_ERROR);
                    }
                }
            }
        });
        request.setModel("worker/order/serviceEnd.json");
        request.addParam("id", orderId);
        request.exec();
    }

    @Override
    public void queryServiceProject(String orderId) {
        // Uses the typed ServiceGetListRequest, so on success listeners receive a
        // ServiceGetListResult rather than a DynaCommonResult.
        ServiceGetListRequest request = new ServiceGetListRequest(this, new IReturnCallback<ServiceGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, ServiceGetListResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.QUERY_SERVICE_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.QUERY_SERVICE_ERROR);
                    }
                }
            }
        });
        request.orderId = orderId;
        request.exec();
    }

    @Override
    public void modServiceProject(String orderId, String totalPay, List<ServiceItem> serviceItems) {
        // Sends the edited item list and total for an order; the outcome is MODIFY_SERVICE_END or
        // MODIFY_SERVICE_ERROR through the inherited path.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.MODIFY_SERVICE_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.MODIFY_SERVICE_ERROR);
                    }
                }
            }
        });
        // The endpoint comes from GlobalConstants.Common. orderId and totalPay go as plain
        // parameters, ahead of the items array.
        request.setModel(GlobalConstants.Common.ORDER_MODSERVICE_URL);
        request.addParam("orderId", orderId);
        request.addParam("totalPay", totalPay);
        // Each item becomes one JSON object with the keys quantity and productId. For example, two
        // items with service numbers 2 and 1 give a two-element array such as
        // [{"quantity":2,"productId":...},{"quantity":1,"productId":...}].
        JSONArray jsons = new JSONArray();
        for (ServiceItem serviceItem : serviceItems) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("quantity", serviceItem.getServiceNumber());
                obj.put("productId", serviceItem.getServiceId());
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            jsons.put(obj);
        }
        // The whole array is added as a single "items" parameter. An empty item list sends an
        // empty array.
        request.addParam("items", jsons);
        request.exec();
    }

    @Override
    public void orderAggregate(String orderId, List<ServiceItem> serviceItems) {
        // Builds the same items array as modServiceProject, but without totalPay and against
        // ORDER_AGGREGATE_URL. It reports ORDER_AGGREGATE_END or ORDER_AGGREGATE_ERROR.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.ORDER_AGGREGATE_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.ORDER_AGGREGATE_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_AGGREGATE_URL);
        request.addParam("orderId", orderId);
        JSONArray jsons = new JSONArray();
        // The same rule applies as in modServiceProject: an item whose put fails is left out and
        // the others are still sent.
        for (ServiceItem serviceItem : serviceItems) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("quantity", serviceItem.getServiceNumber());
                obj.put("productId", serviceItem.getServiceId());
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            jsons.put(obj);
        }
        request.addParam("items", jsons);
        request.exec();
    }

    @Override
    public void handlOrderException(ExceptionSituation exceptionSituation) {
        // Reports the exception outcome as EXCEPTION_ORDER_END or EXCEPTION_ORDER_ERROR through
        // the inherited message path.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.EXCEPTION_ORDER_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.EXCEPTION_ORDER_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_REPORTREASON_URL);
        // The bean's order id, type and reason are unpacked into the parameters id, type and
        // reason; the bean itself is not sent.
        request.addParam("id", exceptionSituation.getOrderId());
        request.addParam("type", exceptionSituation.getType());
        request.addParam("reason", exceptionSituation.getReason());
        request.exec();
    }

    @Override
    public void queryServiceImages(String orderId) {
        // Typed request for an order's service images, reported through the inherited path with
        // QUERY_ORDERIMAGE_END or QUERY_ORDERIMAGE_ERROR.
        ServiceImgGetListRequest request = new ServiceImgGetListRequest(this, new IReturnCallback<ServiceImgGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, ServiceImgGetListResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.QUERY_ORDERIMAGE_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.QUERY_ORDERIMAGE_ERROR);
                    }
                }
            }
        });
        request.orderId = orderId;
        request.exec();
    }

    @Override
    public void deleteServiceImage(String mediaId) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(OrderMessageType.DELETE_ORDERIMAGE_END, data);
                    } else {
                        sendEmptyMesage(OrderMessageType.DELETE_ORDERIMAGE_ERROR);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_DELETEORDERIMAGE_URL);
        // Deletion is keyed by the image's mediaId rather than by the order id.
        request.addParam("mediaId", mediaId);
        request.exec();
    }

    @Override
    public void loadReasonList(final String type, Handler handler) {
        // The reason type picks the codes. ORDER_DECLINE maps to LOAD_REFUSELIST,
        // ORDER_NEED_RETREAT to LOAD_NEED_RETREAT and ORDER_NOT_RETREAT to LOAD_NOT_RETREAT, each
        // with an end and an error variant.
        OrderGetReasonListRequest request = new OrderGetReasonListRequest(this, new IReturnCallback<OrderGetReasonListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, OrderGetReasonListResult reasonList) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // First path: the code is posted through the inherited sendMessage or
                        // sendEmptyMesage, chosen with equals. A type matching none of the three
                        // constants posts nothing here.
                        if (type.equals(GlobalConstants.EXCEPTION.ORDER_DECLINE)) {
                            sendMessage(OrderMessageType.LOAD_REFUSELIST_END, reasonList);
                        } else if (type.equals(GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT)) {
                            sendMessage(OrderMessageType.LOAD_NEED_RETREAT_END, reasonList);
                        } else if (type.equals(GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT)) {
                            sendMessage(OrderMessageType.LOAD_NOT_RETREAT_END, reasonList);
                        }
                    } else {
                        if (type.equals(GlobalConstants.EXCEPTION.ORDER_DECLINE)) {
                            sendEmptyMesage(OrderMessageType.LOAD_REFUSELIST_ERROR);
                        } else if (type.equals(GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT)) {
                            sendEmptyMesage(OrderMessageType.LOAD_NEED_RETREAT_ERROE);
                        } else if (type.equals(GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT)) {
                            sendEmptyMesage(OrderMessageType.LOAD_NOT_RETREAT_ERROR);
                        }
                    }
                    // Second path: the same code is also placed on a Message for the caller's
                    // handler, so both receivers get the outcome. This Message carries reasonList
                    // even on failure.
                    Message msg = Message.obtain();
                    msg.obj = reasonList;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        // The switch on String compares with equals, just like the chain above. An
                        // unknown type leaves what untouched, but the message is still sent at the
                        // end.
                        switch (type) {
                            case GlobalConstants.EXCEPTION.ORDER_DECLINE:
                                msg.what = OrderMessageType.LOAD_REFUSELIST_END;
                                break;
                            case GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT:
                                msg.what = OrderMessageType.LOAD_NEED_RETREAT_END;
                                break;
                            case GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT:
                                msg.what = OrderMessageType.LOAD_NOT_RETREAT_END;
                                break;
                            default:
                                break;
                        }

                    } else {
                        switch (type) {
                            case GlobalConstants.EXCEPTION.ORDER_DECLINE:
                                msg.what = OrderMessageType.LOAD_REFUSELIST_ERROR;
                                break;
                            case GlobalConstants.EXCEPTION.ORDER_NEED_RETREAT:
                                msg.what = OrderMessageType.LOAD_NEED_RETREAT_ERROE;
                                break;
                            case GlobalConstants.EXCEPTION.ORDER_NOT_RETREAT:
                                msg.what = OrderMessageType.LOAD_NOT_RETREAT_ERROR;
                                break;
                            default:
                                break;
                        }
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        // type is sent with the request and is also captured by the callback, where it chooses the
        // codes once the response arrives.
        request.type = type;
        request.exec();
    }

    @Override
    public void loadOrderQrCode(String orderId) {
        // A null or empty orderId skips everything: no request is made and no message is posted,
        // so a caller waiting for ORDER_QRCODE codes receives nothing.
        if (!TextUtils.isEmpty(orderId)) {
            DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
                @Override
                public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(OrderMessageType.ORDER_QRCODE_URL_END, data);
                        } else {
                            sendEmptyMesage(OrderMessageType.ORDER_QRCODE_URL_ERROR);
                        }
                    }
                }
            });
            request.setModel(GlobalConstants.Common.ORDER_QRCODE_URL);
            request.addParam("id", orderId);
            request.exec();
        }
    }

    @Override
    public void getOrderPayInfo(String orderId, Handler handler) {
        // Reports to the caller's handler like receiveOrder, using GET_ORDER_PAYINFO_END or
        // GET_ORDER_PAYINFO_ERR, with the DynaCommonResult as obj in both cases.
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult orderPayInfo) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = orderPayInfo;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = OrderMessageType.GET_ORDER_PAYINFO_END;
                    } else {
                        msg.what = OrderMessageType.GET_ORDER_PAYINFO_ERR;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        // The payment-info endpoint comes from GlobalConstants.Common and takes only the order id,
        // as "id".
        request.setModel(GlobalConstants.Common.GET_ORDER_PAYINFO_URL);
        request.addParam("id", orderId);
        request.exec();
    }
}
