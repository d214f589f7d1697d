package com.android.buriedpoint.api.sender.base;

import java.util.HashMap;

import shared.local.data.AppConfig;

/**
 * 抽象上传类.
 */
public abstract class AbstractUploader implements Runnable {

    protected static HashMap<String, Long> cache = new HashMap<String, Long>();

    protected static String serverUrl;
    protected static String token;
    protected static long lastUploadTime;
    protected static long uploadInterval;

    // 仅在调试模式下输出到控制台
    protected static void debugLog(String message) {
        if (AppConfig.isDebug()) {
            System.out.println(message);
        }
    }
}
