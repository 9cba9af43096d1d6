/*
 * Shows a WeChat scan-to-pay QR code for one merchant order and polls the server until the order
 * is paid, the payment fails, or the dialog is closed. payDialog builds a QrcodeDialog and a
 * PayCheck. The PayCheck is both the polling Runnable on the shared main-thread handler and the
 * dialog's dismiss listener. Each check sends a DynaRequest to KEEP_PAY_CHECK_URL, and its
 * finished response is handed back to the handler, which either ends the payment or schedules the
 * next check.
 */
package com.obbetia.engineer.ui.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.common.WXPayConstants;
import com.obbetia.engineer.ui.view.QrcodeDialog;
import com.obbetia.engineer.utils.UIHelper;

/**
 * 微信扫码支付：显示商户订单的支付二维码，每2秒向服务器查询支付结果；
 * 服务器说已支付才回调 payOk，支付失败回调 payError，未支付就关掉二维码回调 payCancel
 */
public class WechatPayApplocation {

    /**
     * At most one of these is called per dialog. payOk or payError is called once the server
     * reports a result, and payCancel when the dialog closes without one.
     */
    public interface onPayListener {
        void payOk();

        void payError();

        void payCancel();
    }

    // 扫码支付链接，后接商户订单号
    private static final String PAY_CODE_URL = "weixin://wxpay/bizpayurl?pr=";
    /**
     * Delay in milliseconds before the first check and between checks, so an order is queried
     * about every 2 s plus the request time.
     */
    private static final long CHECK_INTERVAL = 2000;

    private static WechatPayApplocation instance;

    /**
     * Shared by every PayCheck; both scheduled checks and response handling run on the main
     * looper, so dialog and listener calls happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private onPayListener payListener;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized WechatPayApplocation getInstance(Context context) {
        if (instance == null) {
            instance = new WechatPayApplocation();
        }
        return instance;
    }

    /** 服务器下发的微信商户配置（weixin/zjsf/mchinfo 的 data） */
    public void setWechatConfigData(ResultItem data) {
        // A null config leaves the previous WXPayConstants values in place.
        if (data == null) {
            return;
        }
        // These write process-wide static fields, so every later reader of WXPayConstants sees the
        // last server config.
        WXPayConstants.PAY_APP_ID = data.getString("app_id");
        WXPayConstants.MCH_ID = data.getString("mch_id");
        WXPayConstants.API_KEY = data.getString("api_key");
        WXPayConstants.notify_url = data.getString("notify_url");
    }

    public void setOnPayListener(onPayListener listener) {
        payListener = listener;
    }

    /**
     * 显示订单 outTradeNo 的支付二维码，结果报告给当时设置的 onPayListener。
     * notifyUrl 是微信通知服务器支付结果的地址，由服务器下单时使用，这里不用
     */
    public static void payDialog(Context context, String outTradeNo, String totalFee, String body, String notifyUrl) {
        WechatPayApplocation pay = getInstance(context);
        QrcodeDialog dialog = new QrcodeDialog(context, PAY_CODE_URL + outTradeNo);
        dialog.tv_qrcode_title.setText((body == null ? "" : body + " ") + context.getString(R.string.money_symbol) + totalFee);
        // The check copies the listener now, so a later setOnPayListener does not redirect this
        // payment's result.
        PayCheck check = pay.new PayCheck(context, outTradeNo, dialog, pay.payListener);
        // Closing the dialog, by the user or by finish, goes to PayCheck.onDismiss, which stops
        // the polling.
        dialog.setOnDismissListener(check);
        dialog.show();
        pay.handler.postDelayed(check, CHECK_INTERVAL);
    }

    /** 一笔支付的结果查询，二维码关掉后停止 */
    private class PayCheck implements Runnable, DialogInterface.OnDismissListener {
        private final Context context;
        private final String outTradeNo;
        private final QrcodeDialog dialog;
        private final onPayListener listener;
        // 已有结果（成功或失败），关掉二维码不再算取消
        private boolean done;

        PayCheck(Context context, String outTradeNo, QrcodeDialog dialog, onPayListener listener) {
            this.context = context;
            this.outTradeNo = outTradeNo;
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The finished response is reposted to the handler, so onChecked runs on the main
            // looper whatever thread delivers the callback; intermediate events are ignored.
            DynaRequest request = new DynaRequest(WechatPayApplocation.this, new IReturnCallback<DynaCommonResult>() {
                @Override
                public void onReturn(Object invoker, final ResponseEvent event, final DynaCommonResult result) {
                    if (ResponseEvent.isFinish(event)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onChecked(event, result);
                            }
                        });
                    }
                }
            });
            request.setModel(GlobalConstants.Common.KEEP_PAY_CHECK_URL);
            request.addParam("outTradeNo", outTradeNo);
            request.exec();
        }

        private void onChecked(ResponseEvent event, DynaCommonResult result) {
            // A response that arrives after a result or after the dialog closed is dropped, so a
            // request already in flight when polling stopped cannot report twice.
            if (done || !dialog.isShowing()) {
                return;
            }
            // A transport success with a nonzero retcode ends the payment as an error after
            // showing the server message.
            if (ResponseEvent.SUCCESS == event && result.retcode != 0) {
                UIHelper.showMsg(context, result.msg);
                finish(false);
                return;
            }
            // Only PAY_STATUS_SUCCESS or PAY_STATUS_FAIL end polling; any other status, a missing
            // data item or a non-SUCCESS event falls through and the same PayCheck is queued again
            // after CHECK_INTERVAL.
            if (ResponseEvent.SUCCESS == event) {
                ResultItem data = (ResultItem) result.data.get("data");
                String status = data == null ? null : data.getString("status");
                if (GlobalConstants.ORDER.PAY_STATUS_SUCCESS.equals(status)) {
                    finish(true);
                    return;
                } else if (GlobalConstants.ORDER.PAY_STATUS_FAIL.equals(status)) {
                    finish(false);
                    return;
                }
            }
            // 还未支付（或这次没问到），稍后再查
            handler.postDelayed(this, CHECK_INTERVAL);
        }

        private void finish(boolean paid) {
            // done must be set before dismiss, because dismiss triggers onDismiss, which would
            // otherwise also report payCancel.
            done = true;
            dialog.dismiss();
            if (listener == null) {
                return;
            }
            if (paid) {
                listener.payOk();
            } else {
                listener.payError();
            }
        }

        @Override
        public void onDismiss(DialogInterface d) {
            // Removing this Runnable stops any queued check; a request already sent is caught by
            // the guard in onChecked.
            handler.removeCallbacks(this);
            if (!done && listener != null) {
                listener.payCancel();
            }
        }
    }
}
