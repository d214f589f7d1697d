package com.nornezo.platform.bean;

/**
 * The device's user identity, read by system init (WasuColumn.Init).
 */
public class UserInfo {
	public static String imei;
	public static String imsi;
	/** The mobile network code of the SIM's operator. */
	public static String mnc;
	public static String phone_num;
}
