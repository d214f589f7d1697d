/*
 * Lazily creates and hands out one shared DeviceManager and one wifiMgr through a process-wide
 * singleton, so every caller works with the same device state. It also reuses a single long toast,
 * so repeated messages update the visible toast instead of stacking new ones.
 */
package com.velbeno.alpha.ningxia.dlna.tool;

import android.content.Context;
import android.widget.Toast;

public class TvHelperManager {

	private static TvHelperManager instance = null;
	
	public static String LOG_TAG="tvhelper";
	public static boolean  debugMode=false;
	
	private DeviceManager upnpConnection = null;

	private int retryCount = 0;

	private int errorCount = 0;
	
	private Toast toast = null;
	
	private Context context = null;

	private wifiMgr wifiManager = null;

	private boolean connected = false;
	// 得到一个单例的实例。
	public static TvHelperManager getInstance() {
		if (instance == null) {

			instance = new TvHelperManager();

		}
		return instance;
	}

	private TvHelperManager() { 

	}

	
	public void showToast(String text,Context context){ 
		// A new toast is built only when none exists yet or the caller passes a different context
		// than last time; otherwise the existing toast just gets the new text and is shown again.
		if(toast==null|| this.context!=context){			
			toast = Toast.makeText(context, text,
					Toast.LENGTH_LONG);				
			this.context=context;
		}else{
			toast.setText(text);
		}
		toast.show();
		
	}

	public DeviceManager getUpnpConnection(){
		if(upnpConnection==null){
			upnpConnection = new DeviceManager();
		}
		return upnpConnection;
	}

	/**
	 * The context is used only on the first call; later calls return the existing manager and
	 * ignore their argument.
	 */
	public wifiMgr getWifiManager(Context context) {
		if(wifiManager==null){
			wifiManager = new wifiMgr(context);
		}
		return wifiManager;
	}
	
	

}
