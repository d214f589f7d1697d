package com.velbeno.alpha.ningxia.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velbeno.alpha.ningxia.ui.activity.RootActivity;

/**
 * The kind of network the device is on, as RootActivity.getNetType maps it: Wi-Fi, mobile split
 * into CMNET and CMWAP by the APN in the extra info, or none.
 */
public class TANetWorkUtil {

    public enum netType {
        wifi, CMNET, CMWAP, noneNet
    }

    public static netType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return RootActivity.getNetType(cm == null ? null : cm.getActiveNetworkInfo());
    }
}
