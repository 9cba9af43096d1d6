// Stand-in for the Umeng push SDK: holds this device's push registration id (empty until PushAgent.enable).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private static volatile String registrationId = "";

    public static String getRegistrationId(Context context) {
        return registrationId;
    }

    static void setRegistrationId(String id) {
        registrationId = id;
    }
}
