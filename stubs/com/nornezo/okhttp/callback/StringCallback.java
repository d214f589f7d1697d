/*
 * Stand-in (okhttp helper library, see OkHttpUtils): reads the body as text. Callers override either
 * onResponse(Object, int) or onResponse(String, int); both receive the body.
 */
package com.nornezo.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    public void onResponse(String response, int id) {
    }
}
