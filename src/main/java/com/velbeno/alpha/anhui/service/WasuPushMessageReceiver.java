/*
 * Reacts to two system broadcasts: after boot it starts WasuPushMessageService21, and on each
 * connectivity change it classifies the current network as Wi-Fi, mobile or none and compares that
 * with the class seen last time. The last class lives in a static field, so it is shared by every
 * receiver instance in the process. It starts as Wi-Fi, so a first broadcast that finds Wi-Fi
 * connected counts as no change.
 */
package com.velbeno.alpha.anhui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.nornezo.platform.util.WasuLog;

public class WasuPushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "WasuPushMessageReceiver";
	
	private static final int STATUS_ERROR = 0;
	private static final int STATUS_GPRS = 1;
	private static final int STATUS_WIFI = 2;
	
	/**
	 * Static so the last network class carries over from one broadcast, and one receiver object,
	 * to the next.
	 */
	private static int mStatus = STATUS_WIFI;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		WasuLog.i(TAG, "Receive action ="+intent.getAction());
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			Intent move = new Intent(context,WasuPushMessageService21.class);
			move.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// from Android 8 a receiver in the background may start only a foreground service
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(move);
			} else {
				context.startService(move);
			}
			WasuLog.i(TAG, "start on receive... ...");
		}else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			WasuLog.d(TAG, "网络状态改变,进入onReceive方法");
			 ConnectivityManager connectivityManager = (ConnectivityManager) context  
	    	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    	    NetworkInfo.State state_wifi = null;  
	    	    NetworkInfo.State state_gprs = null;
	    	    // getNetworkInfo can return null where that radio is absent; the catch turns the
	    	    // resulting exception into a null state, which the checks below treat as not
	    	    // connected.
	    	    try {  
	    	    	state_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				} catch (Exception e) {					
					WasuLog.d(TAG, "测试机没有WIFI模块");
				}
	    	    try {
	    	    	state_gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				} catch (Exception e) {					
					WasuLog.d(TAG, "测试机没有GPRS模块");
				}  
	    	    int tempStatus = STATUS_ERROR;
	    	    // Wi-Fi wins when both are up: Wi-Fi CONNECTED plus mobile CONNECTED gives
	    	    // STATUS_WIFI, and both null or disconnected gives STATUS_ERROR.
	    	    if(state_wifi!=null&&NetworkInfo.State.CONNECTED==state_wifi){
	    	    	tempStatus = STATUS_WIFI;
	    	    	WasuLog.d(TAG, "mStatus="+mStatus+"改变后的网络为WIFI");
	    	    }else if(state_gprs!=null&&NetworkInfo.State.CONNECTED==state_gprs){
	    	    	tempStatus = STATUS_GPRS;
	    	    	WasuLog.d(TAG, "mStatus="+mStatus+"改变后的网络为GPRS"); 
	    	    }else{
	    	    	WasuLog.d(TAG, "mStatus="+mStatus+"改变后的网络为ERROR"); 
	    	    	
	    	    }
	    	    // Only a change of class is acted on, and a switch to Wi-Fi just adds a log line.
	    	    if(mStatus!=tempStatus){
	    	    	 WasuLog.d(TAG, "mStatus与改变后的网络不同，网络真的改变了");
	    	    	 if(tempStatus==STATUS_WIFI){
	    	    		 Log.d(TAG, "wifi 连接了");
	    	    		
					}
	    	    }else {
	    	    	WasuLog.d(TAG, "mStatus与改变后的网络相同，不处理");
					
				}
	    	    
	    	    // Stored whether or not it changed, so the next broadcast compares against this
	    	    // one.
	    	    mStatus = tempStatus;  
		}
		
		
	}

}
