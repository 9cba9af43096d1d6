// Stand-in for the utdid library's StringUtils: only the empty check the app uses.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
