/*
 * Background service that, when created, registers a single MyGPSServiceListener for location
 * updates from the GPS and network providers, and removes it again when destroyed. A provider is
 * registered only if it is enabled at creation time, with a 60-second minimum interval and a
 * 10-metre minimum distance as update hints. onBind returns null, so the service cannot be bound
 * and only runs when started.
 */
package com.obbetia.engineer.gps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * 后台定位服务：GPS 与网络定位的位置更新交给 MyGPSServiceListener，由它上报给服务器
 */
public class MyGPSService extends Service {
    private static final String TAG = MyGPSService.class.getSimpleName();
    // 两次更新的最短间隔（毫秒）和最小距离（米）
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 10;

    private LocationManager locationManager;
    private MyGPSServiceListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        listener = new MyGPSServiceListener();
        List<String> providers = locationManager.getProviders(true);
        requestUpdates(providers, LocationManager.GPS_PROVIDER);
        requestUpdates(providers, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A provider missing from the enabled list is skipped. A SecurityException caused by a missing
     * permission is only logged, so the other provider can still be registered.
     */
    private void requestUpdates(List<String> providers, String provider) {
        if (!providers.contains(provider)) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
        } catch (SecurityException e) {
            // 只有粗略定位权限时 GPS 不可用
            Log.e(TAG, "没有定位权限：" + provider);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // One call removes the listener from every provider it was registered with, covering GPS
        // and network together.
        locationManager.removeUpdates(listener);
        super.onDestroy();
    }
}
