/*
 * Receives system connectivity broadcasts on the bound context and tracks the device's Wi-Fi IPv4
 * address. On each broadcast it checks the Wi-Fi network, recomputes the address (null when not
 * connected) and reports it, with a changed flag, first to the single connectionListener and then
 * to each listener in the set. isWifiConnected and getLocalIp use the bound context, so they need
 * a non-null bind.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nornezo.sdk.util.Logger;

import java.util.HashSet;
import java.util.Set;

public class wifiMgr extends BroadcastReceiver {
	public interface ConnectionListener {
		public void onConnectionChanged(String ip, boolean change);
	}

	Context context = null;
	Set<ConnectionListener> listeners = new HashSet<ConnectionListener>();
	ConnectionListener connectionListener;
	String local_ip;

	public wifiMgr(Context context) {
		bind(context);
	}

	public void setConnectionListener(ConnectionListener listener) {
		connectionListener = listener;
	}

	/**
	 * Unregisters from the previous context before switching, so the receiver is never registered
	 * on two contexts; bind(null) only unregisters.
	 */
	public void bind(Context context) {
		if (this.context != null) {
			this.context.unregisterReceiver(this);
		}

		this.context = context;

		if (this.context != null) {
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			this.context.registerReceiver(this, filter);
		}
	}

	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean changed = false;
		Logger.logDebug(TvHelperManager.LOG_TAG, "[wifiMgr] onReceive");

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				String s = getLocalIp();
				// The change flag is true when there was no previous address, when there is no new
				// one, or when they differ. The first connection therefore reports true, and a
				// repeat broadcast with the same address reports false.
				changed = local_ip == null || s == null
						|| !local_ip.equalsIgnoreCase(s);
				local_ip = s;

				if (connectionListener != null) {
					connectionListener.onConnectionChanged(local_ip, changed);
				}
				notifyListeners(changed);
			} catch (Exception e) {
				Logger.logError(TvHelperManager.LOG_TAG,
						"[TVHelperMainActivity] BroadcastReceiverObserver nework in exception:"
								+ e.toString());
				e.printStackTrace();
			}
		} else {
			// A disconnect counts as a change only if an address was known, so a second disconnect
			// broadcast reports false.
			changed = (local_ip == null) ? false : true;
			local_ip = null;

			if (connectionListener != null) {
				connectionListener.onConnectionChanged(local_ip, changed);
			}
			notifyListeners(changed);
		}
	}

	/**
	 * A listener that throws stops the rest of the loop; the exception is logged, not rethrown.
	 */
	private void notifyListeners(boolean changed) {
		try {
			for (ConnectionListener listener : listeners) {
				listener.onConnectionChanged(local_ip, changed);
			}
		} catch (Exception e) {
			Logger.logError(
					TvHelperManager.LOG_TAG,
					"[ReceiverMgr] notifyRegisterHandler in exception:"
							+ e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Get the local Wi-Fi ip
	 * 
	 * @return the address in dotted form, or null if there is none
	 */
	public String getLocalIp() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

		if (ipAddress == 0)
			return null;

		return String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
	}
}
