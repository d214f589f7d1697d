package com.nornezo.platform.bean.parse;

/**
 * A hot word of the search keyword column.
 */
public class KeyWordBean {

	private String keyword;

	public KeyWordBean(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
