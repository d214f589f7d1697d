/*
 * Stand-in for Cling 1.x (org.teleal.cling.android.AndroidUpnpServiceConfiguration): the settings
 * AndroidUpnpServiceImpl is built with. The stand-in keeps the connectivity manager for its
 * router. It runs no registry maintenance (its one device never expires), so the interval is
 * there for subclasses to override and nothing reads it.
 */
package org.teleal.cling.android;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration {

	final ConnectivityManager connectivityManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager, ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	public int getRegistryMaintenanceIntervalMillis() {
		return 1000;
	}
}
