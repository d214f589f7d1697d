package com.nornezo.promotion.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user of the portal as this device keeps it: the phone number and the IMSI of the
 * SIM it signed in with.
 */
public class PersonUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("person", Context.MODE_PRIVATE);
	}

	public static String getPhoneNum(Context context) {
		return prefs(context).getString("phone_num", null);
	}

	public static String getLoginImsi(Context context) {
		return prefs(context).getString("login_imsi", null);
	}

	public static void logout(Context context) {
		prefs(context).edit().clear().apply();
	}
}
