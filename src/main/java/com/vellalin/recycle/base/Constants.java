/*
 * Shared constants: order status codes as strings, status groups as comma-separated code lists,
 * app configuration strings and request codes.
 */
package com.vellalin.recycle.base;

public class Constants {
    /**
     * 分类处理中的订单，所有订单状态 0 未审核、1 被拒绝、2 已取消、3 已派单、4 已打单、5 待签字、6 待入库、7 已完成
     */
    public static final String ORDER_STATE_WAIT_VERIFY = "0";
    public static final String ORDER_STATE_REJECT     = "1";
    public static final String ORDER_STATE_CANCEL     = "2";
    public static final String ORDER_STATE_WAIT_RECYCLE   = "3";
    public static final String ORDER_STATE_WAIT_VOUCHER   = "4";
    public static final String ORDER_STATE_WAIT_SIGN      = "5";
    public static final String ORDER_STATE_RECYCLE   = "6";
    public static final String ORDER_STATE_DONE = "7";


    /**
     * 分类处理中的订单， 处理中:0 待审核 3 已派单 4 已打单 5 待签字 ， 6 待入库 7 已完成
     */
    public static final String ORDER_CUSTOM_STATE_PROCESSING = "0,3,4,5";
    /**
     * Each code from 0 to 7 falls in exactly one of the three groups: processing 0,3,4,5, complete
     * 6,7 and cancel 1,2.
     */
    public static final String ORDER_CUSTOM_STATE_COMPLETE   = "6,7";
    public static final String ORDER_CUSTOM_STATE_CANCEL     = "1,2";



    /**
     * 微信应用配置
     */
    public static final String WX_APPID       = "YOUR_WX_APPID";
    public static final String WX_SECRET      = "YOUR_WX_SECRET";
    /**
     * 请求码
     */
    public static final int    REQ_CODE_LOGIN       = 11111;
    public static final int    REQ_CODE_CHOOSE_MEDIA       = 22222;
    public static final int    REQ_CODE_CHOOSE_ADDRESS     = 33333;
    /**
     * The four request codes differ from one another, so a result or permission callback can tell
     * them apart.
     */
    public static final int    REQ_CODE_LOCATION_PERMISSION       = 10000;

    public static       String LOCATION_INFO= "LOCATION_INFO";

}
