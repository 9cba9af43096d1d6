/*
 * Holds WeChat Pay unified-order settings as process-wide public static fields; only the endpoint
 * is final, and the ids, key, body, trade number and callback URLs stay null until assigned.
 */
package com.obbetia.engineer.common;

/**
 * 微信支付数据定义
 */
public final class WXPayConstants {
    public final static String pay_unifiedorder_url = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    public static String PAY_APP_ID;

    public static String MCH_ID;
    
    public static String API_KEY;
    
    public static String body;
    
    public static String total_fee = "0.0";
	
	/**
	 * 交易单号
	 */
    public static String out_trade_no;
    
    /**
	 * 终端IP
	 */
    public static String spbill_create_ip = "127.0.0.1";
    
    /**
	 * 回调地址
	 */
    public static String notify_url;
    
    public static String out_notify_url; //异步回调
}
