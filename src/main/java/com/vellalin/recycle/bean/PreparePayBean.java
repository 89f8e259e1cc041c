/*
 * Response model for a payment preparation call. It holds a time string and a data object with the
 * amount to pay as a string and one int field for each of three payment methods.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Like the other response beans, it names JsonResponseParser for xUtils to build it from the HTTP
 * response.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class PreparePayBean extends BaseBean {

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

    public static class DataBean {

        /**
         * The amount stays a string, so any arithmetic needs parsing first.
         */
        private String pay_amount;
        /**
         * These three ints are stored as received; this class attaches no meaning to their values.
         */
        private int enable_wxpay;
        private int enable_alipay;
        private int enable_unionpay;

        public String getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(String pay_amount) {
            this.pay_amount = pay_amount;
        }

        public int getEnable_wxpay() {
            return enable_wxpay;
        }

        public void setEnable_wxpay(int enable_wxpay) {
            this.enable_wxpay = enable_wxpay;
        }

        public int getEnable_alipay() {
            return enable_alipay;
        }

        public void setEnable_alipay(int enable_alipay) {
            this.enable_alipay = enable_alipay;
        }

        public int getEnable_unionpay() {
            return enable_unionpay;
        }

        public void setEnable_unionpay(int enable_unionpay) {
            this.enable_unionpay = enable_unionpay;
        }
    }
}
