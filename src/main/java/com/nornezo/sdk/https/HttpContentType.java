/*
 * Selects the body format, XML or JSON, that OkHttpHelper.postAsync sends.
 */
package com.nornezo.sdk.https;

public enum HttpContentType {

	/**
	 * xml格式
	 */
	XML(1),

	/**
	 * json格式
	 */
	JSON(2);

	private int value = 0;

	private HttpContentType(int value) {
		this.value = value;
	}

}
