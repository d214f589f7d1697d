/*
 * Stand-in for Cling 1.x (org.teleal.cling.android.AndroidNetworkSwitchableRouter): the router of
 * AndroidUpnpServiceImpl. When the service listens for connectivity changes, it is enabled while
 * Wi-Fi is connected and disabled otherwise.
 */
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidNetworkSwitchableRouter extends org.teleal.cling.transport.SwitchableRouterImpl {

	private final ConnectivityManager connectivityManager;

	final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				enable();
			} else {
				disable();
			}
		}
	};

	AndroidNetworkSwitchableRouter(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}
}
