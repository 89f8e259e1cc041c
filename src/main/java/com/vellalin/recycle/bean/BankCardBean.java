/*
 * Server answer listing the user's bank cards, each with an id, bank name and card number held as
 * strings.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class BankCardBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String bank_name;
        public String bank_num;
    }
}
