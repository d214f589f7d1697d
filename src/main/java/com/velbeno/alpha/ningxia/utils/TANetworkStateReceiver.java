package com.velbeno.alpha.ningxia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows connectivity changes: keeps the current network type in netType and tells each
 * registered listener of a change, or that the network is gone.
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

    public static TANetWorkUtil.netType netType = TANetWorkUtil.netType.noneNet;
    private static final List<NetworkListener> observers = new ArrayList<NetworkListener>();

    /**
     * Reads the current type and registers a receiver for the program's lifetime.
     */
    public static void registerNetworkStateReceiver(Context context) {
        netType = TANetWorkUtil.getNetworkType(context);
        context.getApplicationContext().registerReceiver(new TANetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void registerObserver(NetworkListener listener) {
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    public static void removeRegisterObserver(NetworkListener listener) {
        observers.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        netType = TANetWorkUtil.getNetworkType(context);
        // A copy: a listener may register or remove itself while being told.
        for (NetworkListener listener : new ArrayList<NetworkListener>(observers)) {
            if (netType == TANetWorkUtil.netType.noneNet) {
                listener.onNetworkDisconnected();
            } else {
                listener.onNetworkChanged(netType);
            }
        }
    }
}
