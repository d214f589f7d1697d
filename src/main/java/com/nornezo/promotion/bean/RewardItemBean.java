package com.nornezo.promotion.bean;

/**
 * A row of the tipping list: who tipped and the amount.
 */
public class RewardItemBean {

	private String name;
	private String value;

	public RewardItemBean(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
