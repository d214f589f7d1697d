/*
 * Four limit names, each holding a string value equal to its constant name, returned by getValue.
 */
package com.android.buriedpoint.api.model;

public enum LimitKey {
	
	maxFileSize("maxFileSize"),
	maxFreeTime("maxFreeTime"),
	maxUploadTime("maxUploadTime"),
	maxSessionTime("maxSessionTime");
	
	private String value;
	
	private LimitKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
