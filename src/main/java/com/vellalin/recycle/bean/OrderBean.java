/*
 * Server answer of the order list. Each order's goods reuse OrderDetailBean's
 * RecoveryGoodsDTOBean, so a change to that class changes this parse too.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class OrderBean extends BaseBean {
    public List<DataBean> data;

    /** An order in the list; status "0".."7" as in OrderDetailBean. */
    public static class DataBean {
        public String id;
        public String orderNum;
        public String status;
        public String appointmentDay;
        public String appointmentTime;
        public List<OrderDetailBean.DataBean.RecoveryGoodsDTOBean> recoveryGoodsDTO;
    }
}
