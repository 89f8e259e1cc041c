/*
 * One coupon's fields, all held as strings. It is an element of CouponListBean's data and is
 * filled by Gson.
 */
package com.vellalin.recycle.bean;

/** A coupon; status "1" means usable. */
public class CouponBean {
    public String id;
    public String amount;
    public String limit_amount;
    public String name;
    public String create_time;
    public String end_time;
    public String status;
}
