/*
 * Reads and writes small values in a SharedPreferences the caller supplies: a guide display
 * counter, a loading page index, the last hot list refresh time and an updating flag. The player
 * volume is kept apart, in its own private preferences file. Every write uses commit(), so it is
 * saved synchronously before the method returns.
 */
package com.nornezo.promotion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.platform.util.WasuLog;

import java.util.Date;

public class SharedPreferencesUtils {

	public static final String GUIDE_SETTINGS_NAME = "guide_settings";
	private static final String VOLUME_CACHE = "wasu_player_volume_cache";
	private static final String VOLUME_CACHE_KEY = "wasu_tplayer_volume_key"; 
	private static final String TAG = "SharedPreferencesUtils"; 
	
	
	public static int getGuideTimes(SharedPreferences settings){
		int ret = settings.getInt("times", 0);
		WasuLog.i(TAG,"times="+ret );
		return ret;
	}
	
	/**
	 * Adds one to the stored count; with no saved value it starts from 0, so the first call stores
	 * 1.
	 */
	public static void setGuideTimes(SharedPreferences settings){
		int times=settings.getInt("times", 0);
		WasuLog.i(TAG,"times again="+times );
		SharedPreferences.Editor editor = settings.edit();
		// The pre-increment inside this log call is what advances times, so deleting or changing
		// the log line would stop the counter from growing.
		WasuLog.i(TAG,"times again="+(++times) );
		editor.putInt("times", times);
		editor.commit();
	}
	
	public static int getLoadingPage(SharedPreferences settings){
		int ret = settings.getInt("pageindex", 0);
		WasuLog.i(TAG,"pageindex="+ret );
		return ret;
	}
	
	public static void setLoadingPage(SharedPreferences settings, int pageIndex){
		SharedPreferences.Editor editor = settings.edit();
		WasuLog.i(TAG,"pageindex="+pageIndex );
		editor.putInt("pageindex", pageIndex);
		editor.commit();
	}
	
	public static void setLoadTime(SharedPreferences settings){
		// Milliseconds since the epoch, which isUpdateHotList compares with the current time.
		long mNowTime = new Date().getTime();
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("hotloadtime", mNowTime);
		editor.commit();
	}
	
	public static boolean isUpdateHotList(SharedPreferences settings){
		long lastTime = settings.getLong("hotloadtime", 0);
		// A missing key reads as 0, so the list is refreshed when no time has ever been saved.
		if( lastTime <= 0 ) {//没有保存过更新时间的，需要更新
			return true;
		} else {
			long nowTime = new Date().getTime();
			// The threshold is 43,200,000 ms. A save 13 hours ago gives 46,800,000, which is
			// greater, so the result is true. Exactly 12 hours gives false because the test is
			// strict, and a clock set earlier than the saved time gives a negative difference and
			// also false.
			if ( (nowTime - lastTime) > 12 * 1000 * 60 * 60) {//距上次更新大于12小时
				return true;
			} else {
				return false;
			}
		}		
	}
	
	public static boolean getIsUpdating(SharedPreferences settings){
		boolean ret = settings.getBoolean("isupdating", false);
		WasuLog.i(TAG,"isupdating="+ret );
		return ret;
	}
	public static void setIsUpdating(SharedPreferences settings, boolean isUpdating){
		SharedPreferences.Editor editor = settings.edit();
		WasuLog.i(TAG,"isupdating="+isUpdating );
		editor.putBoolean("isupdating", isUpdating);
		editor.commit();
	}
	
	
	public static void putPlayerVolume(Context context, int volume){
		
		// Uses a separate file, so the volume is independent of the settings object passed to the
		// other methods.
		SharedPreferences sharePrefer = context.getSharedPreferences(VOLUME_CACHE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePrefer.edit();
		editor.putInt(VOLUME_CACHE_KEY, volume);
		editor.commit();
	}
	
	public static int readPlayerVolume(Context context, int defaultValue){
		
		SharedPreferences sharePrefer = context.getSharedPreferences(VOLUME_CACHE, Context.MODE_PRIVATE);
		// defaultValue is returned only when no volume has been saved.
		return sharePrefer.getInt(VOLUME_CACHE_KEY, defaultValue);
	}
}
