package com.vellalin.recycle.bean;

/** WeChat pay request parameters, from payByWeChat's data. */
public class WechatDataBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    /**
     * timestamp is a string, and the field names must match the keys in data.
     */
    public String timestamp;
    public String sign;
}
