/*
 * Server answer listing messages, each with its id, int status, update date and content, parsed
 * through JsonResponseParser.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class MessageBean extends BaseBean {
    public List<DataBean> data;

    /** status 0 unread, 1 read; isExpand is client-side only. */
    public static class DataBean {
        public String id;
        public int status;
        /**
         * Starts false for every parsed message.
         */
        public boolean isExpand;
        public String updateDate;
        public String content;
    }
}
