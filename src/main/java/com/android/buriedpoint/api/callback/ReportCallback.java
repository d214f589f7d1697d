package com.android.buriedpoint.api.callback;

/**
 * Reporting control hooks. Nothing here fixes the order in which start, stop and flush are
 * called.
 */
public interface ReportCallback {
	
	void start();
	
	void stop();
	
	void flush();
}
