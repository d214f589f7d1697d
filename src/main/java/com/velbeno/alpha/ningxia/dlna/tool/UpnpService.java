/*
 * Provides the Cling Android service that DeviceManager binds to, with two defaults changed: the
 * registry runs maintenance every 7000 milliseconds, and the service does not watch connectivity
 * itself.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class UpnpService extends AndroidUpnpServiceImpl {

	@Override
    	protected AndroidUpnpServiceConfiguration createConfiguration( WifiManager wifiManager, ConnectivityManager connectivityManager) {
        	return new AndroidUpnpServiceConfiguration(wifiManager, connectivityManager) {

	            @Override
	            public int getRegistryMaintenanceIntervalMillis() {
	                return 7000;
	            }
        	};
    	}

    	/**
    	 * DeviceManager enables or disables the router from its own Wi-Fi listener instead.
    	 */
    	@Override
    	protected boolean isListeningForConnectivityChanges() {
        	return false;
    	}
}
