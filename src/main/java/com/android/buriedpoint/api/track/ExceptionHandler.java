/*
 * A single process-wide instance, made lazily under the class lock, holds a thread-safe list of
 * callbacks. init records the default handler it replaces, so the exception can be passed on to it
 * afterwards. The context given to register is not kept.
 */
package com.android.buriedpoint.api.track;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Once init() has run, an exception no thread catches is told to every registered callback, then
 * handed to the handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    public interface Callback {
        void onCought(String message);
    }

    private static ExceptionHandler instance;
    /**
     * Copy-on-write, so a callback can be registered from another thread while an exception is
     * being dispatched; the loop walks a snapshot of the list.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public void register(Context context, Callback callback) {
        callbacks.add(callback);
    }

    public void init() {
        // Run init only once: a second call would record this object itself as the previous
        // handler.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        for (Callback callback : callbacks) {
            // String.valueOf gives the throwable's toString, its class name and message, without
            // the stack trace.
            callback.onCought(String.valueOf(e));
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
