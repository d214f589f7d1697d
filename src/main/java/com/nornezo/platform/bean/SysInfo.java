package com.nornezo.platform.bean;

import android.os.Build;

/**
 * The device and client facts sent to the platform; channel and sw_rel_ver (the client's version
 * name) are read by system init (WasuColumn.Init).
 */
public class SysInfo {
	public static String channel;
	public static String model = Build.MODEL;
	public static String mobile_os_ver = Build.VERSION.RELEASE;
	public static String sw_rel_ver;
}
