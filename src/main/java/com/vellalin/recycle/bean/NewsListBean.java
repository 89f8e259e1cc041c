/*
 * Server answer of news entries for a list, each with an id, title, cover photo, creation date and
 * label string.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class NewsListBean extends BaseBean {
    public List<DataBean> data;

    /** label is a comma separated list. */
    public static class DataBean {
        public String id;
        public String newsTitle;
        public String label;
        public String createDate;
        public String coverPhoto;
    }
}
