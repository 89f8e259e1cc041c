/*
 * Answer that carries only BaseBean's code and msg, for requests whose result is just success or a
 * message.
 */
package com.vellalin.recycle.bean;

import com.vellalin.recycle.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ShopBossBean extends BaseBean {
}
