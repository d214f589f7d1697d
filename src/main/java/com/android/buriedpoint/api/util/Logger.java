/*
 * Logging helper switched by a debug flag. When the flag is on, messages go to android.util.Log.
 * When it is off, error messages are appended to an hourly text file under the base directory and
 * debug or info messages are dropped. init sets the flag from the app's debuggable manifest flag
 * and keeps the Context that file writing needs for its storage check. Each message is prefixed
 * with the calling class, method and line. The file writer and its hour are shared static state.
 */
package com.android.buriedpoint.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类,该类中的方法运行时会根据AndroidManifest.xml中的是否debuggable属性的值自动选择以下方式处理日志 <br>
 * true--->Log.d、Log.i和Log.e(android.util.Log) <br>
 * false--->错误日志写入到日志目录下的log_yyyyMMdd_HH.txt文件
 */
public class Logger {

    /**
     * Public and mutable, so callers can override what init derived.
     */
    public static boolean debugEnabled = false; // 是否打开debug模式
    private static final String logDir = FileUtil.getBaseDir(null).getPath(); // 日志目录
    private static BufferedWriter writer = null; // java内置write对象
    private static String logHour = null; // 当前writer对应的日志文件时段
    private static Context context;

    private static String formatMessage(String message) {
        // Index 0 is formatMessage, 1 is the public Logger method, and 2 is its caller. This only
        // holds when formatMessage is called directly from a public logging method.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        String clazz = caller.getClassName();
        // Keeps only the simple class name, e.g. "com.example.Foo" becomes "Foo".
        clazz = clazz.substring(clazz.lastIndexOf(".") + 1);

        return clazz + "." + caller.getMethodName() + "(" + caller.getLineNumber() + "):" + message;
    }

    /**
     * 关闭输入流以及重置writer对象
     */
    public static void closeWriter() {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }

    /**
     * 写日志,仅当debug==true生效
     */
    public static void debug(String tag, String message) {
        if (debugEnabled)
            Log.d(tag, formatMessage(message));
    }

    /**
     * 写错误日志,debug==false时写入日志文件
     */
    public static void error(String tag, String message, Throwable tr) {
        if (debugEnabled)
            Log.e(tag, formatMessage(message), tr);
        else
            writeToFile(tag, formatMessage(message));
    }

    /**
     * 初始化日志工具.
     * 
     * @param ctx
     * @return 是否处于debug模式
     */
    public static boolean init(Context ctx) {
        try {
            if (ctx != null)
                context = ctx;

            PackageInfo localPackageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 1);
            // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE, so debuggable builds log to logcat and
            // others write errors to a file.
            if ((localPackageInfo.applicationInfo.flags & 0x2) != 0)
                debugEnabled = true;
            else
                debugEnabled = false;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
            localNameNotFoundException.printStackTrace();
        }

        return debugEnabled;
    }

    /**
     * 写日志,仅当debug==true生效
     */
    public static void info(String tag, String message) {
        if (debugEnabled)
            Log.i(tag, formatMessage(message));
    }

    /**
     * android.util.Log.e
     */
    public static void error(String tag, String message) {
        if (debugEnabled)
            Log.e(tag, formatMessage(message));
        else
            writeToFile(tag, formatMessage(message));
    }

    /**
     * 将日志信息写入到指定日志文件
     */
    private static void writeToFile(String tag, String message) {
        // The file is keyed by date and hour. When the hour changes, for example from 20240101_09
        // to 20240101_10, the open writer is closed and a new file is opened.
        String hour = new SimpleDateFormat("yyyyMMdd_HH").format(new Date());
        if (writer != null && !hour.equals(logHour))
            closeWriter();
        if (writer == null) {
            // Without external storage the message is silently dropped, and a later call checks
            // again.
            if (!FileUtil.hasStorage(context)) {
                return;
            }

            try {
                File log = new File(FileUtil.makeDir(logDir).getPath() + File.separator + "log"
                        + "_" + hour + ".txt");
                // Opened in append mode, so restarts within the same hour add to the existing
                // file.
                writer = new BufferedWriter(new FileWriter(log, true));
                logHour = hour;
            } catch (IOException e) {
                e.printStackTrace();
                writer = null;
                return;
            }
        }
        String date = new SimpleDateFormat("hh:mm:ss:SSS").format(new Date());

        try {
            writer.append("\n" + date + ": " + tag + ": " + message + "\n");
            // Flushing each entry keeps the file current if the process dies; on a write failure
            // the writer is closed so the next call reopens it.
            writer.flush();
        } catch (Exception e) {
            closeWriter();
        }
    }
}
