package com.android.buriedpoint.api.base;

import com.android.buriedpoint.api.util.Logger;
import com.obdenix.android.db.base.Filter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared state of the statistics API. The pool has one thread, so events are stored in the order
 * they are called; page timing relies on it.
 */
public class BaseApi {

    protected static ExecutorService pool = Executors.newSingleThreadExecutor();

    public static boolean isDebug;

    /** Error entries waiting to be reported, oldest first. */
    private static final LinkedList<Filter[]> errors = new LinkedList<Filter[]>();

    public static ExecutorService getPool() {
        return pool;
    }

    protected static List<Filter[]> findErrors(int max) {
        List<Filter[]> found = new ArrayList<Filter[]>();
        synchronized (errors) {
            while (!errors.isEmpty() && found.size() < max) {
                found.add(errors.removeFirst());
            }
        }
        return found;
    }

    protected static void reportMiscError(Filter[] filters) {
        StringBuilder message = new StringBuilder();
        for (Filter filter : filters) {
            message.append(filter.getSelection()).append(' ');
        }
        reportMiscError(message.toString());
    }

    protected static void reportMiscError(String message) {
        Logger.error("BP", message);
    }
}
