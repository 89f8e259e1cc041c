/*
 * Response model that adds a time string and a nested data object to what BaseBean carries; the
 * data object holds two discount strings, an is_vip int and an sid string.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * xUtils uses this annotation to pick JsonResponseParser for turning the HTTP response into this
 * class.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class MemberVerifyBean extends BaseBean{

    private String time;
    private DataBean data;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Field names keep the underscore style, and the getters and setters follow them as written.
     */
    public static class DataBean {

        private String food_discount;
        private String wine_discount;
        /**
         * Held as an int, unlike the string fields around it.
         */
        private int is_vip;
        private String sid;

        public String getFood_discount() {
            return food_discount;
        }

        public void setFood_discount(String food_discount) {
            this.food_discount = food_discount;
        }

        public String getWine_discount() {
            return wine_discount;
        }

        public void setWine_discount(String wine_discount) {
            this.wine_discount = wine_discount;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(int is_vip) {
            this.is_vip = is_vip;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }
    }
}
