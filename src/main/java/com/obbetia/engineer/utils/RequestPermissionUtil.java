/*
 * A lazily created singleton checks one runtime permission for an Activity and, when it is missing
 * on API 23 or later, asks the system for it. The user's answer arrives later through the
 * activity's permission-result callback, which carries the same request code.
 */
package com.obbetia.engineer.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 6.0以上权限申请单例
 */
public class RequestPermissionUtil {
    public static RequestPermissionUtil requestPermissionUtil;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static RequestPermissionUtil getInstance() {
        if (requestPermissionUtil == null) {
            requestPermissionUtil = new RequestPermissionUtil();
        }
        return requestPermissionUtil;
    }

    /**
     * 申请权限
     *
     * @param context
     * @param ManifestPermission 权限的名字
     * @param requestCode        请求码
     * @return true 已有权限 false没有权限
     */
    public boolean CheckRequestPermission(
            Activity context, String ManifestPermission, int requestCode) {
        // Starts as granted, so below API 23 the method always returns true and never asks.
        int permissionResult = PackageManager.PERMISSION_GRANTED;
        //判断6.0及以上
        if (Build.VERSION.SDK_INT >= 23) {
            //判断是否有权限
            permissionResult = context.checkSelfPermission(ManifestPermission);
        }
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                //请求权限
                context.requestPermissions(
                        new String[]{ManifestPermission},
                        requestCode);
            }
            return false;
        } else {
            return true;
        }
    }

}
