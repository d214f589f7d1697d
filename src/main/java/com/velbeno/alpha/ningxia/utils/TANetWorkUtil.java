package com.velbeno.alpha.ningxia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on: Wi-Fi, mobile split into CMNET and CMWAP by the APN in
 * the extra info, or none.
 */
public class TANetWorkUtil {

    public enum netType {
        wifi, CMNET, CMWAP, noneNet
    }

    public static netType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null) {
            return netType.noneNet;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return netType.wifi;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = info.getExtraInfo();
            return extraInfo != null && extraInfo.toLowerCase().equals("cmnet") ? netType.CMNET : netType.CMWAP;
        }
        return netType.noneNet;
    }
}
