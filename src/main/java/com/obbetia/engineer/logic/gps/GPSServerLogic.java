/*
 * Reports the engineer's current position to the server as a fire-and-forget request. The outcome
 * is only written to the log; no message or callback reaches the caller. Unlike the common logic,
 * it extends the platform BaseLogic directly.
 */
package com.obbetia.engineer.logic.gps;

import android.content.Context;
import android.util.Log;

import com.hysd.android.platform.base.logic.BaseLogic;
import com.hysd.android.platform.net.base.ProtocolType.ResponseEvent;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.IReturnCallback;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.api.base.dyna.DynaRequest;

import java.util.Map;

public class GPSServerLogic extends BaseLogic implements IGPSServerLogic {
    private static final String TAG = GPSServerLogic.class.getSimpleName();

    public GPSServerLogic(Context context) {
        super(context);
    }

    @Override
    public void realTimeGPS(final Map<String, String> gpsMap) {
        Log.e(TAG, "----  工程师向服务器报告当前的GPS地址位置   ----");
        DynaRequest request = new DynaRequest(this, new IReturnCallback<DynaCommonResult>() {

            @Override
            public void onReturn(Object invoker, ResponseEvent event, DynaCommonResult result) {
                if (ResponseEvent.isFinish(event)) {
                    if (ResponseEvent.SUCCESS == event) {// 响应成功
                        Log.e(TAG, "向服务器报告当前的GPS地址位置：完成");
                    } else {
                        Log.e(TAG, "向服务器报告当前的GPS地址位置：服务器错误");
                    }
                }
            }
        });
        request.setModel(GlobalConstants.Common.REAL_TIME_GPS_URL);
        // A null map skips exec entirely, so nothing is sent and nothing is logged after the
        // opening line. A missing key passes a null value for that parameter.
        if (gpsMap != null) {
            request.addParam("latitude", gpsMap.get("latitude"));
            request.addParam("longitude", gpsMap.get("longitude"));
            request.addParam("speed", gpsMap.get("speed"));
            request.exec();
        }
    }
}
