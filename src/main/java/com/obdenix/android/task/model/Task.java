package com.obdenix.android.task.model;

import com.obdenix.android.task.TaskDispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A unit of work for TaskDispatcher, one pending at a time per key. run() does the work, which
 * getSubTasks() holds, on the worker; finish() logs the run and hands the follow-up tasks on,
 * run at once when isSynchronous(), else queued.
 */
public abstract class Task implements Runnable {

	/** Start time of the last run of each key. */
	private static final Map<String, Long> lastRuns = new ConcurrentHashMap<String, Long>();

	private long startTime;
	private long endTime;
	private long lastRunTime;
	private Task[] subTasks;

	public abstract String getKey();

	public abstract boolean isSynchronous();

	public abstract Task[] getSubTasks();

	public void onPrepare() {
	}

	public boolean isAsync() {
		return false;
	}

	@Override
	public void run() {
		startTime = System.currentTimeMillis();
		Long last = lastRuns.put(getKey(), startTime);
		lastRunTime = (last == null) ? startTime : last;
		subTasks = getSubTasks();
		endTime = System.currentTimeMillis();
	}

	public void onComplete() {
	}

	public void finish(int index) {
		logInterval(index);
		if (subTasks == null) {
			return;
		}
		if (isSynchronous()) {
			for (Task task : subTasks) {
				task.run();
				task.finish(index);
			}
		} else {
			TaskDispatcher.getInstance().enqueueAll(subTasks);
		}
	}

	public void logInterval(int count) {
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getLastRunTime() {
		return lastRunTime;
	}
}
