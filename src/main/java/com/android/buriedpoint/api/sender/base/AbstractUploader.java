/*
 * Base for uploader tasks that run as Runnables: subclasses share static state holding resume
 * times keyed by string, plus the name and pause time of the last paused activity and fragment,
 * and a console logger.
 */
package com.android.buriedpoint.api.sender.base;

import java.util.HashMap;

import shared.local.data.AppConfig;

/**
 * 抽象上传类.
 */
public abstract class AbstractUploader implements Runnable {

    protected static HashMap<String, Long> resumeTimes = new HashMap<String, Long>();

    protected static String lastPausedActivity;
    protected static String lastPausedFragment;
    protected static long activityPauseTime;
    protected static long fragmentPauseTime;

    // 仅在调试模式下输出到控制台
    protected static void debugLog(String message) {
        // Output is gated on the shared configuration's debug flag, so release builds print
        // nothing.
        if (AppConfig.isDebug()) {
            System.out.println(message);
        }
    }
}
