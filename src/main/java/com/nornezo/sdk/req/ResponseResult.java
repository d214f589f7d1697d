/*
 * Three states tied to ints 1, 2 and 3; fromValue reverses getValue and maps any other int, such
 * as 0, to FAILURE.
 */
package com.nornezo.sdk.req;

public enum ResponseResult {
	SUCCESS(1), FAILURE(2), NOTNEWWORK(
			3);
	
	private int value = 0;

	private ResponseResult(int value) {

		this.value = value;
	}

	public static ResponseResult fromValue(int value) {

		switch (value) {
		case 1:
			return SUCCESS;
		case 2:
			return FAILURE;
		case 3:
			return NOTNEWWORK;
		default:
			return FAILURE;
		}
	}

	public int getValue() {
		return value;
	}
}
