package com.nornezo.promotion.utils;

import com.velbeno.alpha.ningxia.utils.NetworkListener;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil;

/**
 * Both callbacks do nothing here; subclasses override the ones they need. The main app's
 * TANetworkStateReceiver tells it of changes as a NetworkListener.
 */
public class TANetChangeObserver extends NetworkListener {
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

	@Override
	public void onNetworkChanged(TANetWorkUtil.netType newType) {
		onConnect(newType);
	}

	@Override
	public void onNetworkDisconnected() {
		onDisConnect();
	}
}
