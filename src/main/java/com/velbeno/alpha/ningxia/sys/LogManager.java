/*
 * A singleton that init installs as the default uncaught-exception handler, keeping the handler it
 * replaced. On a crash it writes the stack trace to a file in logDir, then hands the exception to
 * that earlier handler.
 */
package com.velbeno.alpha.ningxia.sys;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理: once initialised with a folder, writes the stack trace of an uncaught exception to a
 * dated file there before the previous handler ends the process.
 */
public class LogManager implements Thread.UncaughtExceptionHandler {

    private static final LogManager INSTANCE = new LogManager();

    private File logDir;
    private Thread.UncaughtExceptionHandler previous;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String logDir) {
        this.logDir = new File(logDir);
        this.logDir.mkdirs();
        if (previous == null) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file name has one-second resolution. FileWriter overwrites, so two crashes in the
        // same second leave only the later trace. Locale.US keeps the digits ASCII.
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        // Any failure to write is swallowed, so logging can never stop the hand-over below.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, name)))) {
            ex.printStackTrace(out);
        } catch (Exception ignored) {
        }
        // The previous handler carries on the platform's usual crash handling. With none, the
        // thread simply ends after the log is written.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
