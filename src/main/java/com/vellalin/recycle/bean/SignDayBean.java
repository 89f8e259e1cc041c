package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.ArrayList;
import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class SignDayBean extends BaseBean {
    public DataBean data;

    /** issign "1" = signed today; day_list holds this month's signed days ("5"). */
    public static class DataBean {
        /**
         * issign is a string, so compare it with "1" using equals.
         */
        public String issign;
        public String total_day;
        public String add_days;
        /**
         * Null when absent from the JSON.
         */
        public List<String> day_list;
        /** Calendar cells, built on the client. */
        public List<DayBean> dayList = new ArrayList<>();

        public static class DayBean {
            public boolean isSign;
            public String day;
        }
    }
}
