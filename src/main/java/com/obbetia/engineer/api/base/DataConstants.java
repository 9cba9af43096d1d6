/*
 * String constants for response error codes and yes/no flags, plus a numeric message code.
 */
package com.obbetia.engineer.api.base;

public class DataConstants {

    public static final int MSG_OK = -1;

    // user token
    public static final String USER_TOKEN = "USER_TOKEN";

    /**
     * BaseRequest compares these to String.valueOf of the response code.
     */
    public interface GlobalErrorCode {
        /**
         * 用户没有登录
         */
        public static final String USER_NOT_LOGIN = "1";
        /**
         * 用户登录token过期
         */
        public static final String USER_TOKEN_EXPIRE = "2";
    }

    public static final String YES = "yes";
    public static final String NO = "no";
}
