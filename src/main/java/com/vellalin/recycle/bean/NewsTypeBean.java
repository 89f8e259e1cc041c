/*
 * Server answer listing news categories, each an id with its typeName, parsed through
 * JsonResponseParser.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class NewsTypeBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String typeName;
    }
}
