package com.velbeno.alpha.anhui.dlna.tool;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * Provide managing UPnP services in application. The managed UPnP service is often used in searching 
 * device and setting up binding to remote services on it.
 *
 */
public class UpnpService extends AndroidUpnpServiceImpl {
    
	/**
	 * Returning false tells the base service not to follow connectivity changes.
	 */
	@Override
	protected boolean isListeningForConnectivityChanges() {
	    return false;
	}
	
	@Override
    protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager,
            ConnectivityManager connectivityManager) {

        return new AndroidUpnpServiceConfiguration(wifiManager, connectivityManager) {
            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                // Registry maintenance runs every 7000 ms, i.e. every 7 seconds.
                return 7000;
            }
        };
    }
}
