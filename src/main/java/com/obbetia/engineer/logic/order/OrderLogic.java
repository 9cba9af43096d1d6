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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单数据逻辑
public class OrderLogic extends BasicLogic implements IOrderLogic {

    public OrderLogic(Context context) {
        super(context);
    }

    @Override
    public void loadList(int index, String keyword, int type, Handler handler) {
        OrderGetListRequest request = new OrderGetListRequest(this, new IReturnCallback<OrderGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, OrderGetListResult orderGetList) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = orderGetList;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        switch (type) {
                            case 1:
                                msg.what = 805306369;
                                break;
                            case 2:
                                msg.what = 805306395;
                                break;
                            case 3:
                                msg.what = 805306403;
                                break;
                            case 4:
                                msg.what = 805306393;
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (type == 3) {
                            msg.what = 805306404;
                        } else if (type != 4) {
                            msg.what = 805306370;
                        }
                    }
                    handler.sendMessage(msg);
                }
            }
        });

        if (keyword != null) {
            request.keyword = keyword;
        }
        request.pageIndex = index;
        request.pageSize = 10;
        request.type = type;
        request.exec();

    }

    @Override
    public void loadDetail(String orderId) {
        OrderGetDetailRequest request = new OrderGetDetailRequest(this, new IReturnCallback<OrderGetDetailResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, OrderGetDetailResult orderGetDetailResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306371, orderGetDetailResult);
                    } else {
                        sendEmptyMesage(805306372);
                    }
                }
            }
        });
        request.orderId = orderId;
        request.exec();
    }

    @Override
    public void receiveOrder(String orderId, Handler handler) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult dynaResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = dynaResult;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = 805306373;
                    } else {
                        msg.what = 805306374;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        request.setModel("worker/order/receive.json");
        request.addParam("id", orderId);
        request.exec();
    }

    @Override
    public void refuseOrder(String orderId, String reason, Handler handler) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult dynaResult) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = dynaResult;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = 805306375;
                    } else {
                        msg.what = 805306376;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        request.setModel("worker/order/reject.json");
        request.addParam("id", orderId);
        request.addParam("reason", reason);
        request.exec();
    }

    @Override
    public void modifyOrderTime(String orderId, String modDateTime, String remark) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306377, data);
                    } else {
                        sendEmptyMesage(805306378);
                    }
                }
            }
        });
        request.setModel("worker/order/changeServiceTime.json");
        request.addParam("id", orderId);
        request.addParam("remark", remark);
        request.addParam("serviceTime", modDateTime);
        request.exec();
    }

    @Override
    public void startServiceOrder(String orderId) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306379, data);
                    } else {
                        sendEmptyMesage(805306380);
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
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306381, data);
                    } else {
                        sendEmptyMesage(805306382);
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
        ServiceGetListRequest request = new ServiceGetListRequest(this, new IReturnCallback<ServiceGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, ServiceGetListResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306383, data);
                    } else {
                        sendEmptyMesage(805306384);
                    }
                }
            }
        });
        request.orderId = orderId;
        request.exec();
    }

    @Override
    public void modServiceProject(String orderId, String totalPay, List<ServiceItem> serviceItems) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306385, data);
                    } else {
                        sendEmptyMesage(805306386);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_MODSERVICE_URL);
        request.addParam("orderId", orderId);
        request.addParam("totalPay", totalPay);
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
        request.addParam("items", jsons);
        request.exec();
    }

    @Override
    public void orderAggregate(String orderId, List<ServiceItem> serviceItems) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306405, data);
                    } else {
                        sendEmptyMesage(805306406);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_AGGREGATE_URL);
        request.addParam("orderId", orderId);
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
        request.addParam("items", jsons);
        request.exec();
    }

    @Override
    public void handlOrderException(ExceptionSituation exceptionSituation) {
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306387, data);
                    } else {
                        sendEmptyMesage(805306388);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_REPORTREASON_URL);
        request.addParam("id", exceptionSituation.getOrderId());
        request.addParam("type", exceptionSituation.getType());
        request.addParam("reason", exceptionSituation.getReason());
        request.exec();
    }

    @Override
    public void queryServiceImages(String orderId) {
        ServiceImgGetListRequest request = new ServiceImgGetListRequest(this, new IReturnCallback<ServiceImgGetListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, ServiceImgGetListResult data) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(805306389, data);
                    } else {
                        sendEmptyMesage(805306390);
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
                        sendMessage(805306407, data);
                    } else {
                        sendEmptyMesage(805306408);
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.ORDER_DELETEORDERIMAGE_URL);
        request.addParam("mediaId", mediaId);
        request.exec();
    }

    @Override
    public void loadReasonList(final String type, Handler handler) {
        OrderGetReasonListRequest request = new OrderGetReasonListRequest(this, new IReturnCallback<OrderGetReasonListResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, OrderGetReasonListResult orderGetList) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        if (type.equals("1")) {
                            sendMessage(805306397, orderGetList);
                        } else if (type.equals("2")) {
                            sendMessage(805306399, orderGetList);
                        } else if (type.equals("3")) {
                            sendMessage(805306401, orderGetList);
                        }
                    } else {
                        if (type.equals("1")) {
                            sendEmptyMesage(805306398);
                        } else if (type.equals("2")) {
                            sendEmptyMesage(805306400);
                        } else if (type.equals("3")) {
                            sendEmptyMesage(805306402);
                        }
                    }
                    Message msg = Message.obtain();
                    msg.obj = orderGetList;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        switch (type) {
                            case "1":
                                msg.what = 805306397;
                                break;
                            case "2":
                                msg.what = 805306399;
                                break;
                            case "3":
                                msg.what = 805306401;
                                break;
                            default:
                                break;
                        }

                    } else {
                        switch (type) {
                            case "1":
                                msg.what = 805306398;
                                break;
                            case "2":
                                msg.what = 805306400;
                                break;
                            case "3":
                                msg.what = 805306402;
                                break;
                            default:
                                break;
                        }
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        request.type = type;
        request.exec();
    }

    @Override
    public void loadOrderQrCode(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
                @Override
                public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult data) {
                    if (ProtocolType.ResponseEvent.isFinish(event)) {
                        if (ProtocolType.ResponseEvent.SUCCESS == event) {
                            sendMessage(805306409, data);
                        } else {
                            sendEmptyMesage(805306410);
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
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object reqInvoker, ProtocolType.ResponseEvent event, DynaCommonResult orderPayInfo) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    Message msg = Message.obtain();
                    msg.obj = orderPayInfo;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = 805306411;
                    } else {
                        msg.what = 805306412;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        request.setModel(GlobalConstants.Common.GET_ORDER_PAYINFO_URL);
        request.addParam("id", orderId);
        request.exec();
    }
}
