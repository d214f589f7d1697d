package com.android.buriedpoint.api.model;

import org.json.JSONObject;

/**
 * The collector's reply, {"code": 100, "body": "..."}, where code 100 is success.
 */
public class ApiResponse {

    private final int code;
    private final String body;

    public ApiResponse(JSONObject json) {
        code = json.optInt("code");
        body = json.optString("body");
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
