/*
 * Server answer of balance history, with one DataBean per entry holding its remark, creation time
 * and amount, all as strings.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class BalanceBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String remark;
        public String create_time;
        public String amount;
    }
}
