/*
 * Names three data-request modes, each carrying a fixed int code 1 to 3 that value() returns and
 * valueOf(int) maps back to a constant.
 */
package com.velbeno.alpha.ningxia.model.enums;

public enum DATA_STATE {
	/*
	* 首次请求数据
	* */
	To1n(1),
	/*
	* 下拉刷新
	* */
	To22(2),
	/*
	* 上拉加载更多
	* */
	To32(3)
	;
	private int value = 0;
	private DATA_STATE(int value) {
		this.value = value;
	}
	/**
	 * int value
	 */
	public int value() {
		return this.value;
	}
	/**
	 * int转枚举，未知值返回 To22
	 */
	public static DATA_STATE valueOf(int i) {
		DATA_STATE ret = null;
		// This overloads the built-in valueOf(String), which looks constants up by name; it does
		// not replace it.
		switch(i) {
			case 1:
				ret = To1n;
				break;
			case 2:
				ret = To22;
				break;
			case 3:
				ret = To32;
				break;
			default:
				ret = To22;
				break;
		}
		return ret;
	}
}
