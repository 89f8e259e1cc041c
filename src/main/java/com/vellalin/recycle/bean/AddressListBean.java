/*
 * Server answer listing saved addresses in datalist. Code and msg come from BaseBean, and Gson
 * parses it through JsonResponseParser.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class AddressListBean extends BaseBean {
    public List<AddressBean> datalist;
}
