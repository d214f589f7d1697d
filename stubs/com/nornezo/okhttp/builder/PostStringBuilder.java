/*
 * Stand-in (okhttp helper library, see OkHttpUtils): builder of a POST whose body is a string of the
 * given media type.
 */
package com.nornezo.okhttp.builder;

import com.nornezo.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends GetBuilder {

    private MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
    private String content = "";

    @Override
    public PostStringBuilder url(String url) {
        super.url(url);
        return this;
    }

    @Override
    public PostStringBuilder tag(Object tag) {
        super.tag(tag);
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(request().post(RequestBody.create(mediaType, content == null ? "" : content)).build());
    }
}
