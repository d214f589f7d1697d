package com.nornezo.platform.bean;

/**
 * A column of the system's column list (or an interface address, stored the same way): its name,
 * the address of its page and its icon path, which some columns use to carry a text.
 */
public class Column {

	private String column_name;
	private String column_url;
	private String column_icon_path;

	public Column(String column_name, String column_url, String column_icon_path) {
		this.column_name = column_name;
		this.column_url = column_url;
		this.column_icon_path = column_icon_path;
	}

	public String getColumn_name() {
		return column_name;
	}

	public String getColumn_url() {
		return column_url;
	}

	public String getColumn_icon_path() {
		return column_icon_path;
	}
}
