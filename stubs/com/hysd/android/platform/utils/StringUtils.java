// Stand-in for the hysd app framework: string checks and money formatting.
package com.hysd.android.platform.utils;

import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** an amount with two decimals, "0.00" for an empty or unreadable one */
    public static String getCashNumber(String amount) {
        try {
            return getCashNumber(Double.parseDouble(amount.trim()));
        } catch (RuntimeException e) {
            return getCashNumber(0d);
        }
    }

    public static String getCashNumber(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
