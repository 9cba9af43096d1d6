/*
 * Sends three kinds of goods and maintenance requests to the server and reports each outcome as a
 * message. Each public method builds a request object with an inline callback, copies fields from
 * its optional beans onto it, and calls exec() last. A callback acts only once the response event
 * is a finishing one. A success posts the result with an _END message type, and any other
 * finishing event posts the matching _ERROR type. loadList reports through the Handler the caller
 * passes in, while getActiveCode and loadUrl use the sendMessage helpers inherited from BaseLogic.
 */
package com.obbetia.engineer.logic.transRegion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.api.transRegion.ActiveCodeRequest;
import com.obbetia.engineer.api.transRegion.GoodsCheckRequset;
import com.obbetia.engineer.api.transRegion.GoodsGetListRequest;
import com.obbetia.engineer.api.transRegion.data.ActiveCodeResult;
import com.obbetia.engineer.api.transRegion.data.GoodsCheckResult;
import com.obbetia.engineer.api.transRegion.data.GoodsGetListResult;
import com.obbetia.engineer.bean.transRegion.AHSettingBean;
import com.obbetia.engineer.bean.transRegion.GoodsCheckBean;
import com.obbetia.engineer.bean.transRegion.MainTainCheckBean;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.common.GlobalMessageType.GoodsCheckType;
import com.obbetia.engineer.common.GlobalMessageType.MainTainCheckType;

public class GoodsLogic extends BaseLogic implements IGoodsLogic{

    public GoodsLogic(Context context) {
        super(context);
    }


    @Override
    public void loadList(final int index, int orderType, final Handler handler,
        AHSettingBean bean, final int statusType) {
        // The callback turns each finishing response into a Message for the caller's handler;
        // msg.obj carries the result on both success and error, so the receiver can inspect a
        // failed result too.
        GoodsGetListRequest request=new GoodsGetListRequest(this, new
            IReturnCallback<GoodsGetListResult>() {
            @Override public void onReturn(Object invoker,
                ProtocolType.ResponseEvent event, GoodsGetListResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    // Message.obtain() takes a Message from Android's pool instead of allocating a
                    // new one for each response.
                    Message msg = Message.obtain();
                    msg.obj = result;
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        msg.what = GoodsCheckType.LOAD_GOODS_CHECK_LIST_END;
                    } else {
                        msg.what = GoodsCheckType.LOAD_GOODS_CHECK_LIST_ERROR;
                    }
                    handler.sendMessage(msg);
                }
            }

        });
        request.pageIndex = index;
        // Page size is always the app-wide constant; only the page index comes from the caller.
        request.pageSize = GlobalConstants.QUERY_PAGESIZE;
        request.orderType = orderType;
        // With a null bean the request carries only paging and ordering, and day, statusType and
        // type keep whatever defaults the request class gives them.
        if (null!=bean) {
            request.day = bean.getDay();
            // The request's statusType comes from the bean, not from the statusType parameter,
            // which only picks where type is read from below.
            request.statusType = bean.getStatusType();
            // A statusType of 1 sends the bean's check type and 2 sends its active type; any other
            // value leaves type unset.
            if (statusType == 1) {
                request.type = bean.getCheckType();
            }
            else if (statusType == 2) {
                request.type = bean.getActiveType();
            }
        }
        // exec() runs only after every field is assigned, so the request goes out with paging and
        // filters in place.
        request.exec();

    }

    @Override public void getActiveCode(MainTainCheckBean bean) {
        // Success hands the result to sendMessage; failure posts only the error type with no
        // result attached, unlike loadList.
        ActiveCodeRequest request=new ActiveCodeRequest(this, new
            IReturnCallback<ActiveCodeResult>() {
            @Override public void onReturn(Object invoker,
                ProtocolType.ResponseEvent event, ActiveCodeResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {

                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(MainTainCheckType.LOAD_ACTIVECODE_END, result);
                    } else {
                        sendEmptyMesage(MainTainCheckType.LOAD_ACTIVECODE_ERROR);
                    }
                }
            }

        });
        // A null bean still executes the request, just without any device fields.
        if (null!=bean) {
            request.cEMMCID = bean.getcEMMCID();
            request.cModel = bean.getcModel();
            request.cChip = bean.getcChip();
            request.mAC = bean.getmAC();
            request.cBarcode = bean.getcBarcode();
            request.cScreenSize = bean.getcScreenSize();
            request.resolution= bean.getResolution();
            request.cDeviceType = bean.getcDeviceType();
            request.cDevOwn = bean.getcDevOwn();
            request.cSystemStatus= bean.getcSystemStatus();
            request.cSoftwareID = bean.getcSoftwareID();
            request.cDevice = bean.getcDevice();
            request.sn=bean.getSn();
            request.boardID=bean.getBoardID();
            request.PModule=bean.getPModule();
            request.GlassID=bean.getGlassID();
            request.newBoardID=bean.getNewBoardID();
            request.powerID=bean.getPowerID();
            request.workOrder=bean.getWorkOrder();
        }

        request.exec();

    }

    @Override public void loadUrl(GoodsCheckBean bean,MainTainCheckBean mainTainBean) {
        GoodsCheckRequset request=new GoodsCheckRequset(this, new
            IReturnCallback<GoodsCheckResult>() {

            @Override public void onReturn(Object invoker,
                ProtocolType.ResponseEvent event, GoodsCheckResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(GoodsCheckType.LOAD_GOODS_CHECK_URL_END, result);
                    } else {
                        sendEmptyMesage(GoodsCheckType.LOAD_GOODS_CHECK_URL_ERROR);
                    }
                }
            }
        });
        // Both beans are optional and independent: the goods bean supplies sn, the work order
        // (read from getOrderNo), gps and type, and the maintenance bean supplies device details.
        if (null!=bean) {
            request.sn = bean.getSn();
            request.workOrder = bean.getOrderNo();
            request.gps = bean.getGps();
            request.type = bean.getType();
        }
        // Only the device-description fields are copied here, so sn and work order never come from
        // mainTainBean, unlike in getActiveCode, which takes them from it.
        if (null!=mainTainBean) {
            request.cEMMCID = mainTainBean.getcEMMCID();
            request.cModel =mainTainBean.getcModel();
            request.cChip = mainTainBean.getcChip();
            request.mAC = mainTainBean.getmAC();
            request.cBarcode = mainTainBean.getcBarcode();
            request.cScreenSize = mainTainBean.getcScreenSize();
            request.resolution= mainTainBean.getResolution();
            request.cDeviceType = mainTainBean.getcDeviceType();
            request.cDevOwn = mainTainBean.getcDevOwn();
            request.cSystemStatus= mainTainBean.getcSystemStatus();
            request.cSoftwareID =mainTainBean.getcSoftwareID();
            request.cDevice = mainTainBean.getcDevice();
        }
        request.exec();

    }

}
