/*
 * Base for HTTP calls: a subclass supplies the result object, the URL path, the parameters and the
 * data parser, and exec drives one request from URL building to callback. exec creates an
 * HttpRequest whose callback forwards each ResponseEvent to doCallBack. doCallBack builds a fresh
 * result, fills it through parseSuccess, parseError or parseProgress, and hands it with the
 * invoker to the IReturnCallback. parseSuccess broadcasts the not-logged-in and token-expiry codes
 * through MessageCenter before the callback sees the result. cancel only acts once exec has
 * created the request.
 */
package com.obbetia.engineer.api.base;

import com.hysd.android.platform.base.config.PlatformConfig;
import com.hysd.android.platform.base.manager.MessageCenter;
import com.hysd.android.platform.net.base.IRequestCallBack;
import com.hysd.android.platform.net.base.IResponseItem;
import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.hysd.android.platform.net.base.ResultItem;
import com.hysd.android.platform.net.http.HttpRequest;
import com.hysd.android.platform.net.http.ResponseDataType;
import com.hysd.android.platform.utils.BeanUtils;
import com.hysd.android.platform.utils.Logger;
import com.obbetia.engineer.common.UserContext;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalConstants;

public abstract class BaseRequest<T extends CommonResult> {

    // 网络请求 类
    protected HttpRequest request;


    // 结果集 消息处理
    protected IReturnCallback<T> callback;

    // activity 方法调用
    protected Object invoker;

    /**
     * Simple name of the runtime subclass, so log lines show which request wrote them.
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * @param invoker  activity 方法调用
     * @param callBack 结果集 消息处理
     */
    public BaseRequest(Object invoker, IReturnCallback<T> callBack) {
        this.invoker = invoker;
        this.callback = callBack;
    }

    /**
     * 消息处理
     */
    private void doCallBack(ResponseEvent event, IResponseItem response) {
        try {
            // START gets no result object, so the callback receives null for START and must not
            // read fields from it.
            T result = null;
            if (event != ResponseEvent.START) {
                result = getResultObj();
                // Only upload and download requests get a ProgressInfo; other request types keep
                // progress null, which the PROGRESS branch uses to drop the event.
                if (ResponseDataType.RequestType.DOWNLOAD == request.getRequestType() || ResponseDataType.RequestType.UPLOAD == request.getRequestType()) {
                    result.progress = new ProgressInfo();
                }
            }
            if (event == ResponseEvent.SUCCESS) {// 网络请求，成功回调返回
                parseSuccess(result, response);
            } else if (event == ResponseEvent.ERROR || event == ResponseEvent.CANCEL) {// 网络请求，失败或取消回调返回
                parseError(result, response);
            } else if (event == ResponseEvent.PROGRESS) {// 网络请求，进度条回调返回
                if (result.progress == null) {
                    Logger.d(TAG, "no progress no docallBack:" + result);
                    // Returns before onReturn, so PROGRESS events for non-transfer requests never
                    // reach the callback.
                    return;
                } else {
                    parseProgress(result, response);
                }
            }
            // 请求返回回调处理
            this.callback.onReturn(this.invoker, event, result);
        } catch (Exception e) {
            // An exception from parsing or from onReturn itself is only logged; if parsing throws,
            // the callback is not called for that event.
            e.printStackTrace();
            Logger.e(TAG, "doCallBack Exception:" + e.toString());
        }

    }


    /**
     * 请求成功解析
     */
    protected void parseSuccess(T result, IResponseItem response) {
        if (response != null) {
            // 下载逻辑 处理
            if (request.getDataType() == ResponseDataType.FILE) {
                // File downloads have no code in the response; a finished download counts as 0, the
                // success code the callers check.
                result.retcode = 0;
                parseData(result, null);
            } else {// 其他 resultItem 结果集
                ResultItem ri = response.getResultItem(ResultItem.class);
                // A missing code field yields -1; when ri is null the result stays as getResultObj
                // created it, and either way the callback still receives it.
                if (null != ri) {
                    // 返回值状态
                    result.retcode = ri.getInt("code", -1);
                    // 返回值描述
                    result.msg = ri.getString("text");

                    // Only a success code leads to parseData. For other codes, for example code 2,
                    // the value becomes "2", matches USER_TOKEN_EXPIRE and is broadcast, while the
                    // callback still gets retcode 2 and msg.
                    if (result.retcode == GlobalConstants.SUCCESS_RETCODE) {
                        parseData(result, ri);
                    } else {
                        // 公共消息 返回信息处理
                        handleGlobalError(String.valueOf(result.retcode));


                    }
                }
            }
        }
    }

    /**
     * 公共消息 返回信息处理
     *
     * @param errorCode 返回的状态码
     */
    private void handleGlobalError(String errorCode) {
        // Compared as strings because the constants are strings; codes other than the two global
        // ones are left to the caller through retcode.
        if (errorCode != null) {
            if (errorCode.equals(DataConstants.GlobalErrorCode.USER_NOT_LOGIN)) {// 用户没有登录
                // 发出通知 未登录的要统一跳转到登录界面
                MessageCenter.getInstance().sendEmptyMesage(CommonMessageType.USER_NOT_LOGIN);
            } else if (errorCode.equals(DataConstants.GlobalErrorCode.USER_TOKEN_EXPIRE)) {// 用户登录token过期
                // 发出通知 退出登录，并跳转到登录页面
                MessageCenter.getInstance().sendEmptyMesage(CommonMessageType.USER_TOKEN_EXPIRE);

            }
        }
    }

    /**
     * 解析错误
     */
    protected void parseError(T result, IResponseItem response) {
        if (response != null) {
            // With a null response the error field keeps whatever getResultObj set.
            result.error = response.getErrorItem();
        }
    }

    /**
     * 解析进度
     */
    protected void parseProgress(T result, IResponseItem response) {
        // Copies both byte counts from the response; only reached when result.progress exists, as
        // doCallBack checks.
        result.progress.totalSize = response.getTotalSize();
        result.progress.completeSize = response.getCompleteSize();

    }

    public final void exec() {

        // 1. 生成request
        request = new HttpRequest(new IRequestCallBack() {
            /**
             * 网络请求结果返回
             */
            @Override
            public void onResponseEvent(ResponseEvent event, IResponseItem response) {
                doCallBack(event, response);
            }
        });
        request.setSign(true);
        request.setEncode("UTF-8");
        // 2. 设置请求URL
        String url = PlatformConfig.getString("SERVICES_URL") + getTypeURL();
        Logger.d(TAG, "没有添加access_token前的 url:" + url);

        // The token is appended as a query parameter: ".../list" becomes
        // ".../list?access_token=abc" and ".../list?id=3" becomes
        // ".../list?id=3&access_token=abc"; with no token the url is unchanged.
        String token = UserContext.getAuthToken();
        if (!BeanUtils.isEmpty(token)) {
            if (url.indexOf("?") != -1) {
                url = url + "&access_token=" + UserContext.getAuthToken();
            } else {
                url = url + "?access_token=" + UserContext.getAuthToken();
            }
        }

        // The logged form replaces the token with *** so it does not appear in logs.
        Logger.d(TAG, "添加了access_token后的url:" + (BeanUtils.isEmpty(token) ? url : url.replace(token, "***")));
        request.setUrl(url);
        // 3. 构建参数表 子类构建请求参数
        buildParams();
        // send runs after buildParams so the subclass can add its parameters to request before it
        // goes out.
        request.send();

    }

    public final void cancel() {
        // Before exec, request is null and cancel does nothing.
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * 获取 结果集
     */
    protected abstract T getResultObj();

    /**
     * 获取 URL
     */
    protected abstract String getTypeURL();

    /**
     * 构建参数表
     */
    protected abstract void buildParams();

    /**
     * 解析返回数据
     */
    protected abstract void parseData(T result, ResultItem resultItem);


}
