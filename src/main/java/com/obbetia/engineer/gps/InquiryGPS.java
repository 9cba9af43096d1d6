/*
 * Reads the device's last cached position and returns it as a "latitude,longitude" string,
 * preferring GPS when that provider is enabled and falling back to the network provider otherwise.
 * It also builds an Intent for the security settings screen. The stored Context is used only to
 * reach the location service.
 */
package com.obbetia.engineer.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class InquiryGPS {
    private Context context;

    public InquiryGPS(Context context) {
        super();
        this.context = context;
    }

    /**
     * 返回打开安全设置页面的Intent
     *
     * @return
     */
    public Intent openGPSSettings() {
        // Only the Intent is built here; starting it is left to the caller.
        return new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
    }

    /**
     * 获取Location
     *
     * @return "纬度,经度"，无法定位时为null
     */
    public String getLocation() {
        String result = null;
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the list to enabled providers, so a disabled GPS falls through to
        // the network branch.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            Criteria criteria = new Criteria();
            // 查询精度：高
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // 是否查询海拨：否
            criteria.setAltitudeRequired(false);
            // 是否查询方位角 : 否
            criteria.setBearingRequired(false);
            // 是否允许付费：是
            criteria.setCostAllowed(true);
            // 电量要求：低
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // 返回最合适的符合条件的provider，第2个参数为true表示只返回当前可用的provider
            String provider = locationManager.getBestProvider(criteria, true);
            // Only a cached fix is read and no update is requested, so the result can be old, or
            // null even with a provider enabled.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                double latitude = location.getLatitude();   // 纬度
                double longitude = location.getLongitude(); // 经度
                // The doubles are joined in their default string form, so 31.2304 and 121.4737
                // give "31.2304,121.4737".
                result = latitude + "," + longitude;
            }
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 网络是否允许定位
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                result = latitude + "," + longitude;
            }
        }
        return result;
    }
}
