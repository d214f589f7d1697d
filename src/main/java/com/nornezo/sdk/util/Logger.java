/*
 * Wraps android.util.Log so that nothing is written unless the static enabled flag is true. Each
 * message is prefixed with the file, line and method of whoever called the logging method, which
 * callerTag finds by walking the current stack.
 */
package com.nornezo.sdk.util;

import android.util.Log;

public class Logger {
	
	private final static String TAG = "SDK_LOG";
	/**
	 * This is false by default. The overloads that take a tag also drop a null tag or message,
	 * while the Object overloads concatenate a null message as the text "null".
	 */
	public static boolean enabled = false;

	public static void logDebug(String tag, String message) {
		if (!enabled || tag == null || message == null)
			return;
		
		Log.d(tag, callerTag() + message);
	}

	public static void logError(String tag, String message) {
		if (!enabled || tag == null || message == null)
			return;

		Log.e(tag, callerTag() + message);
	}

	public static void logInfo(String tag, String message) {
		if (!enabled || tag == null || message == null)
			return;

		Log.i(tag, callerTag() + message);
	}

	public static void logWarn(String tag, String message) {
		if (!enabled || tag == null || message == null)
			return;

		Log.w(tag, callerTag() + message);
	}
    
	public static void logDebug(Object message) {
		if (!enabled)
			return;

		Log.d(TAG, callerTag() + message);
	}

	public static void logError(Object message) {
		if (!enabled)
			return;

		Log.e(TAG, callerTag() + message);
	}

	public static void logInfo(Object message) {
		if (!enabled)
			return;
		
		Log.i(TAG, callerTag() + message);
	}

	/**
	 * Produces text such as "-->>[Foo.java | 42 | run]" from a freshly created exception's stack
	 * trace.
	 */
	public static String callerTag() {
		StackTraceElement[] traces = new Exception().getStackTrace();
		// Index 0 is callerTag itself, 1 is the log method and 2 is that method's caller. Called
		// directly from other code, it names the caller's caller instead.
		StackTraceElement caller = traces[2];
		return "-->>" + new StringBuffer("[")
				.append(caller.getFileName())
				.append(" | ")
				.append(caller.getLineNumber())
				.append(" | ")
				.append(caller.getMethodName())
				.append("]").toString();
	}
}
