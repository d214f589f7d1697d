package com.android.buriedpoint.api.callback;

/**
 * Reporting control hooks. Nothing here fixes the order in which start2, stop and flush are
 * called.
 */
public interface ReportCallback {
	
	void start2();
	
	void stop();
	
	void flush();
}
