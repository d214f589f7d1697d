/*
 * Static helpers that write, read and clear named private preference files, each call opening the
 * file through MyApplication.instance.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbeno.alpha.ningxia.sys.MyApplication;

public class PreferenceUtils {

	public static void putValue(String prefsName, String key, Object value) {
		// Dispatch is by simple class name, so a null value fails here, and types such as Double
		// write nothing while apply still runs.
		final String type = value.getClass().getSimpleName();
		SharedPreferences.Editor edit = MyApplication.instance.
				getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
	    if ("String".equals(type)) {
	    	edit.putString(key, (String) value);
		} else if ("Integer".equals(type)) {
			edit.putInt(key, (Integer) value);
		} else if ("Boolean".equals(type)) {
			edit.putBoolean(key, (Boolean) value);
		} else if ("Float".equals(type)) {
			edit.putFloat(key, (Float) value);
		} else if ("Long".equals(type)) {
			edit.putLong(key, (Long) value);
		}
	    // apply saves in the background, whereas clearPreferences uses commit, which blocks until
	    // the file is written.
	    edit.apply();
	}
	
	public static String getString(String prefsName, 
			String key, String defaultValue) {
		SharedPreferences sp = MyApplication.instance.
				getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public static void clearPreferences(String prefsName) {
		SharedPreferences sPreferences = MyApplication.instance.
				getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		sPreferences.edit().clear().commit();
	}
}
