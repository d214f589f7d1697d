package com.nornezo.platform.bean;

/**
 * Why system init failed, in words for the user.
 */
public class WasuError {

	private String description;

	public WasuError(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
