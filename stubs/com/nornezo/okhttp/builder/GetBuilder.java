/*
 * Stand-in (okhttp helper library, see OkHttpUtils): builder of a GET request.
 */
package com.nornezo.okhttp.builder;

import com.nornezo.okhttp.request.RequestCall;

import okhttp3.Request;

/**
 * Unlike the library's builder, this one takes no headers, params or id.
 */
public class GetBuilder {

    protected String url;
    protected Object tag;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    protected Request.Builder request() {
        return new Request.Builder().url(url).tag(tag);
    }

    public RequestCall build() {
        return new RequestCall(request().get().build());
    }
}
