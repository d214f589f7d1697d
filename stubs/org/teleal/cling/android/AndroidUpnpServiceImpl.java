/*
 * Stand-in for Cling 1.x (org.teleal.cling.android.AndroidUpnpServiceImpl): the Android service
 * that holds the UPnP stack. Binding it gives an AndroidUpnpService binder with the registry, the
 * control point and the router. No network stack runs: the control point reaches one stand-in
 * media renderer on this machine (see ControlPoint).
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class AndroidUpnpServiceImpl extends Service {

	private AndroidNetworkSwitchableRouter router;

	private Registry registry;

	private ControlPoint controlPoint;

	private boolean listening;

	private final IBinder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidUpnpServiceConfiguration configuration = createConfiguration(
				(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE),
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		router = new AndroidNetworkSwitchableRouter(configuration.connectivityManager);
		registry = new Registry();
		controlPoint = new ControlPoint(registry, router);
		listening = isListeningForConnectivityChanges();
		if (listening) {
			registerReceiver(router.connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager,
			ConnectivityManager connectivityManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager, connectivityManager);
	}

	/**
	 * When true, the router is switched on and off with the Wi-Fi connection.
	 */
	protected boolean isListeningForConnectivityChanges() {
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (listening) {
			unregisterReceiver(router.connectivityReceiver);
		}
		super.onDestroy();
	}

	class Binder extends android.os.Binder implements AndroidUpnpService {

		public UpnpService get() {
			return new UpnpService() {
				public Router getRouter() {
					return router;
				}
			};
		}

		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}
}
