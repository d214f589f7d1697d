package com.nornezo.promotion.bean;

/** One row of the share list: the target's name and its icon (a drawable resource id). */
public class ShareBean {
	private final String name;
	private final int icon;

	public ShareBean(String name, int icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
