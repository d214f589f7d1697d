/*
 * Answers two connectivity questions through the system ConnectivityManager: whether the active
 * network reports itself available, and whether any network of Wi-Fi type is connected.
 */
package com.nornezo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean enabled = false;

	/**
	 * 检查网络是否可用
	 */
    public static boolean isNetworkAvailable(Context context) {
        // A null manager, no active network, a network that is not available, or any exception
        // thrown while querying all end in false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    return false;
                }
                if (info.isAvailable()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

	/**
	 * 判断WIFI是否连接
	 */
	public static boolean isWifiConnected(Context context) {
		// The service is looked up through the application context. Unlike isNetworkAvailable,
		// exceptions here are not caught and reach the caller.
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();
			if (networkInfos != null) {
				// Returns true on the first entry that is both of Wi-Fi type and connected.
				// Entries of other types, and disconnected Wi-Fi entries, are passed over.
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI && networkInfos[i].isConnected()) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
