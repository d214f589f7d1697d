package com.nornezo.platform.util;

import android.os.AsyncTask;

/**
 * Starts tasks on the thread pool, so that they run side by side instead of one after another.
 */
public class AsyncTaskUtil {

	public static <Params> void startTask(AsyncTask<Params, ?, ?> task, Params[] params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static void startTaskWithString(AsyncTask<String, ?, ?> task) {
		startTask(task, new String[0]);
	}

	public static void startTaskWithInt(AsyncTask<Integer, ?, ?> task) {
		startTask(task, new Integer[0]);
	}
}
