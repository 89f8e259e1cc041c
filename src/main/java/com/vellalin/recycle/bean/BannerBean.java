/*
 * Server answer of banner pictures. GlideImageLoader loads each DataBean's pictureUrl, and the
 * private field is filled only by Gson.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class BannerBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        private String pictureUrl;

        public String getPictureUrl() {
            return pictureUrl;
        }
    }
}
