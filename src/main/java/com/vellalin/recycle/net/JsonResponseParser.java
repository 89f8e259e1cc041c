package com.vellalin.recycle.net;

import com.google.gson.Gson;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/** Parses the response body into the bean named by @HttpResponse with Gson. */
public class JsonResponseParser implements ResponseParser<String> {

    /**
     * No headers or hooks are needed, so both request callbacks stay empty.
     */
    @Override
    public void beforeRequest(UriRequest request) {
    }

    @Override
    public void afterRequest(UriRequest request) {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) {
        // Throws JsonSyntaxException on malformed JSON, and an empty body gives null.
        return new Gson().fromJson(result, resultType);
    }
}
