/*
 * Server answer for a store page. info holds the store's image lists, discount strings, hours,
 * address, phone and coordinates, and relevant lists other stores as StoreBean entries.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class StoreDetailBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public Info info;
        public List<StoreBean> relevant;
    }

    public static class Info {
        /**
         * Gson leaves these lists null when the JSON omits them.
         */
        public List<String> food_images;
        public String food_gratis;
        public String food_charge;
        public String name;
        public String business_hours;
        public String addr;
        public String phone;
        public String latitude;
        public String longitude;
        public List<String> menu_images;
    }
}
