// Stand-in for the hysd app framework: process-wide string settings (e.g. "SERVICES_URL").
package com.hysd.android.platform.base.config;

import java.util.concurrent.ConcurrentHashMap;

public class PlatformConfig {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

    public static void setValue(String key, String value) {
        values.put(key, value);
    }

    public static String getString(String key) {
        return values.get(key);
    }
}
