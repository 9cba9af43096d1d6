/*
 * Receives location updates. For each fix that carries an accuracy value, it packs latitude,
 * longitude and speed as strings into a map and passes the map to the GPS logic's realTimeGPS,
 * while fixes without accuracy are only logged. The logic object is looked up from LogicFactory
 * once, in the constructor, and the last provider status is kept in a public field.
 */
package com.obbetia.engineer.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.hysd.android.platform.base.manager.LogicFactory;
import com.obbetia.engineer.logic.gps.IGPSServerLogic;

import java.util.HashMap;
import java.util.Map;

public class MyGPSServiceListener implements LocationListener {
    private static final String                TAG = MyGPSServiceListener.class.getSimpleName();
    public               int                   GPSCurrentStatus;
    public               IGPSServerLogic       gpslogic;

    public MyGPSServiceListener() {
        super();
        this.GPSCurrentStatus = 0;
        // Looked up only once; if it is null, fixes are still accepted but nothing is reported.
        this.gpslogic=LogicFactory.getLogicByClass(IGPSServerLogic.class);
    }

    @Override
    public void onLocationChanged(Location location) {
        // 位置发生变化时上报实时位置
        if (location != null && location.hasAccuracy()) {

            String latitude = "" + location.getLatitude();
            String longitude = "" + location.getLongitude();
            String speed = "" + location.getSpeed();

            Map<String, String> gpsMap = new HashMap<String, String>();
            gpsMap.put("latitude", latitude);
            gpsMap.put("longitude", longitude);
            gpsMap.put("speed", speed);
            if (gpslogic != null) {
                gpslogic.realTimeGPS(gpsMap);
            }
            
        } else {
            Log.e(TAG, "无位置：无法报告定位信息");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Stores the raw provider status code, which stays 0 until the first status callback.
        GPSCurrentStatus = status;
    }
}
