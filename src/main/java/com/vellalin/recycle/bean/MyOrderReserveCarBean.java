/*
 * Server answer listing car-reservation orders. Each one carries an int status with its display
 * text statusTxt, the order time, from and to places, amount and driver phone.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class MyOrderReserveCarBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public int status;
        public String statusTxt;
        public String order_time;
        public String from;
        public String to;
        public String amount;
        public String driver_mobile;
    }
}
