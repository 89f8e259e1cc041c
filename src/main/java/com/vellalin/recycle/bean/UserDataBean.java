/*
 * Server answer for the user profile: nickname, header image, mobile, balance and identity. All
 * are strings, so balance must be parsed before any arithmetic.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class UserDataBean extends BaseBean {
    public DataBean data;

    /** identity "0" = user, otherwise recycler. */
    public static class DataBean {
        public String identity;
        public String nickname;
        public String header_img;
        public String mobile;
        public String balance;
    }
}
