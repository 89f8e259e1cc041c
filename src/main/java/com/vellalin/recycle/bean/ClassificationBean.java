package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class ClassificationBean extends BaseBean {
    public List<DataBean> data;

    /** A recycling category, or within children an item with its price per kg. */
    public static class DataBean {
        public String id;
        public String name;
        public String picture;
        public String price;
        /**
         * isSelected starts false unless the JSON sets it.
         */
        public boolean isSelected;
        /**
         * The same type nests here. This is null when the JSON has no children.
         */
        public List<DataBean> children;
    }
}
