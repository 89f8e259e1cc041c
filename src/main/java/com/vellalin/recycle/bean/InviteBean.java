/*
 * Server answer for the invite screen. Its data pairs the member's header image, nickname and qr
 * string with an article's image and content.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class InviteBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public Member member;
        public Article article;
    }

    public static class Member {
        public String header_img;
        public String nickname;
        public String qr;
    }

    public static class Article {
        public String image;
        public String content;
    }
}
