/*
 * Stand-in for the Baidu push SDK (not served by any registry). A push service is not rebuilt:
 * startWork only records the API key the app registers with.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static String apiKey;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
