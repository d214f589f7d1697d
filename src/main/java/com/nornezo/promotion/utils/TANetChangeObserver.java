package com.nornezo.promotion.utils;

/**
 * Both callbacks do nothing here; subclasses override the ones they need.
 */
public class TANetChangeObserver {
	/**
	 * 网络状态改变时调用
	 */
	public void onConnect(TANetWorkUtil.netType type) {

	}

	/**
	 * 没有网络
	 */
	public void onDisConnect() {

	}

}
