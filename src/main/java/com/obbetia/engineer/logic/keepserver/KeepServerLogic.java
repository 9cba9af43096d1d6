/*
 * Sends each keep-service operation as a DynaRequest aimed at a model URL from
 * GlobalConstants.Common, and reports the outcome as a KeepServerType message. Every method has
 * the same shape: build the request with a callback, set the model, add any parameters, then exec.
 * The callback acts only on finished events. On success it posts an END message carrying the
 * DynaCommonResult; on any other finished event it posts an empty ERROR message. Methods that take
 * a KeepItem, an invoice bean or a mobile number execute only when that argument is non-null, so a
 * null argument produces no message at all.
 */
package com.obbetia.engineer.logic.keepserver;

import android.content.Context;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType;
import com.obbetia.engineer.bean.keeporder.KeepInvoiceBean;
import com.obbetia.engineer.bean.keepserver.KeepItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalMessageType.KeepServerType;

public class KeepServerLogic extends BaseLogic implements IKeepServerLogic {
    public KeepServerLogic(Context context) {
        super(context);
    }

    @Override
    public void loadLableInfo() {
        // No parameters are added, so the request carries only the label model URL.
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.LOAD_LABLE_END, result);
                    } else {
                        // Error messages carry no result object. Listeners handling any ERROR type
                        // from this class must not expect a DynaCommonResult.
                        sendEmptyMesage(KeepServerType.LOAD_LABLE_ERROR);
                    }
                }
            }
        });
        r.setModel(GlobalConstants.Common.KEEP_SERVER_LABLE_URL);
        r.exec();
    }

    /**
     * Maps a KeepItem onto the submit form keys and sends them together as one request.
     */
    @Override
    public void submitInfo(KeepItem keepItem) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.SUBMIT_INFO_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.SUBMIT_INFO_ERROR);
                    }
                }
            }
        });
        r.setModel(GlobalConstants.Common.KEEP_SERVER_SUBMIT_URL);

        // With a null keepItem the request is built but never executed, so neither SUBMIT_INFO_END
        // nor SUBMIT_INFO_ERROR is sent.
        if (keepItem != null) {
            // Request keys differ from the getter names: the order id goes out as id, modelCode as
            // machineNo, buyDevice as orderType and contacts as userName. Renaming a key changes
            // what the server receives.
            r.addParam("id", keepItem.getOrderId());
            r.addParam("machineBarcode", keepItem.getBarcode());
            r.addParam("machineNo", keepItem.getModelCode());
            r.addParam("machineBuyDate", keepItem.getBuyDate());
            r.addParam("machineBuyPrice", keepItem.getBuyPrice());
            r.addParam("orderType", keepItem.getBuyDevice());
            // regionCode is the only field swapped when null. A null region is sent as an empty
            // string, while any other null getter value is handed to addParam unchanged.
            if (keepItem.getRegionCode() == null)
                r.addParam("regionCode", "");
            else
                r.addParam("regionCode", keepItem.getRegionCode());
            r.addParam("userIdentityCard", keepItem.getIdCard());
            r.addParam("userName", keepItem.getContacts());
            r.addParam("userAddress", keepItem.getContactsAddr());
            r.addParam("userPhone", keepItem.getContactsMobile());
            r.addParam("warrantyTypeId", keepItem.getKeepTypeId());
            // The invoice info and type travel with the submit itself, separate from the
            // standalone saveInvoice call.
            r.addParam("invoiceInfo",keepItem.getInvoiceInfo());
            r.addParam("invoiceType",keepItem.getInvoiceType());
            r.exec();
        }
    }

    /**
     * Prices a keep item from only its buy price and warranty type id. The other KeepItem fields
     * are not sent here.
     */
    @Override
    public void calcMoney(KeepItem keepItem) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.CALC_MONEY_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.CALC_MONEY_ERROR);
                    }
                }
            }
        });

        r.setModel(GlobalConstants.Common.KEEP_CALC_MONEY_URL);
        // A null keepItem skips exec, so no CALC_MONEY message of either kind is posted.
        if (keepItem != null) {
            r.addParam("buyPrice", keepItem.getBuyPrice());
            r.addParam("warrantyTypeId", keepItem.getKeepTypeId());
            r.exec();
        }
    }

    /**
     * payCheck and payCheckByTimer call the same KEEP_PAY_CHECK_URL with the same id parameter.
     * Only their message types differ, which lets a listener tell the two callers apart.
     */
    @Override
    public void payCheck(long id) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.PAY_CHECK_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.PAY_CHECK_ERROR);
                    }
                }
            }
        });

        r.setModel(GlobalConstants.Common.KEEP_PAY_CHECK_URL);
        // The id is a long here, while getPaymentCode and loadInvoiceInfo take their ids as
        // Strings.
        r.addParam("id", id);
        r.exec();
    }

    /**
     * Same request as payCheck, but results are reported as PAY_CHECK_BY_TIMER_END or
     * PAY_CHECK_BY_TIMER_ERROR.
     */
    @Override
    public void payCheckByTimer(long id) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.PAY_CHECK_BY_TIMER_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.PAY_CHECK_BY_TIMER_ERROR);
                    }
                }
            }
        });

        r.setModel(GlobalConstants.Common.KEEP_PAY_CHECK_URL);
        r.addParam("id", id);
        r.exec();
    }

    /**
     * Looks up user info by mobile number.
     */
    @Override
    public void loadUserInfo(String mobile) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.KEEP_LOAD_USER_INFO_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.KEEP_LOAD_USER_INFO_ERROR);
                    }
                }
            }
        });
        r.setModel(GlobalConstants.Common.KEEP_LOAD_USER_INFO_URL);
        // A null mobile skips exec and posts nothing, but an empty string is still sent.
        if (mobile != null) {
            r.addParam("mobile", mobile);
            r.exec();
        }
    }

    /**
     * The String id is not null-checked here and is passed to addParam as given, so the request
     * always executes.
     */
    @Override
    public void getPaymentCode(String id) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.GET_PAYMENTCODE_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.GET_PAYMENTCODE_ERROR);
                    }
                }
            }
        });
        r.setModel(GlobalConstants.Common.GET_PAYMENTCODE_URL);
        r.addParam("id", id);
        r.exec();
    }

    /**
     * Loads invoice info for an order id. Like getPaymentCode, it has no null guard and always
     * executes.
     */
    @Override
    public void loadInvoiceInfo(String id) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.KEEP_LOAD_INVOICE_INFO_END, result);
                    } else {
                        sendEmptyMesage(KeepServerType.KEEP_LOAD_INVOICE_INFO_ERROR);
                    }
                }
            }
        });
        r.setModel(GlobalConstants.Common.KEEP_SERVER_INVOICE_URL);
        r.addParam("id", id);
        r.exec();
    }

    /**
     * Sends the invoice fields under their own names, except the order id, which is sent as id.
     */
    @Override
    public void saveInvoice(KeepInvoiceBean invoiceBean) {
        DynaRequest r = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {
            @Override
            public void onReturn(Object invoker, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        sendMessage(KeepServerType.SUBMIT_SAVE_INVOICE_END, result);
                    } else {
                        // The failure type is SUBMIT_SABE_INVOICE_ERROR, while success is
                        // SUBMIT_SAVE_INVOICE_END. Listeners must match these exact constants.
                        sendEmptyMesage(KeepServerType.SUBMIT_SABE_INVOICE_ERROR);
                    }
                }
            }
        }) ;
        r.setModel(GlobalConstants.Common.KEEP_SERVER_SUBMIT_INVOICE_URL);
        // A null invoiceBean leaves the request unexecuted, so neither save message is posted.
        if (invoiceBean != null) {
            r.addParam("id", invoiceBean.getOrderId());
            r.addParam("taxNo", invoiceBean.getTaxNo());
            r.addParam("bank", invoiceBean.getBank());
            r.addParam("bankAccount", invoiceBean.getBankAccount());
            r.addParam("title", invoiceBean.getTitle());
            r.addParam("phone", invoiceBean.getPhone());
            r.addParam("email", invoiceBean.getEmail());
            r.exec();
        }
    }
}
