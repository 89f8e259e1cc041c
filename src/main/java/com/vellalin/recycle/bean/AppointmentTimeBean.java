/*
 * Server answer of bookable appointment days, each day holding its list of time slots, parsed by
 * Gson through JsonResponseParser.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

@HttpResponse(parser = JsonResponseParser.class)
public class AppointmentTimeBean extends BaseBean {
    public List<DataBean> data;

    /** One day with its time slots; isSelected is client-side only. */
    public static class DataBean {
        public String appointmentDay;
        public boolean isSelected;
        public List<ListBean> list;

        /**
         * One time slot. Its isSelected lets the picker mark the chosen slot within the day.
         */
        public static class ListBean {
            public String appointmentTime;
            public boolean isSelected;
        }
    }
}
