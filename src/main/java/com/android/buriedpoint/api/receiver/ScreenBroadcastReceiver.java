/*
 * Turns screen broadcasts into calls on one ReportCallback: screen on calls start, screen off
 * calls stop, and user present calls flush. Any other action is ignored.
 */
package com.android.buriedpoint.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.buriedpoint.api.callback.ReportCallback;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    /**
     * onReceive calls this without a null check, so it must be non-null.
     */
    final ReportCallback listener;

    public ScreenBroadcastReceiver(ReportCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
           listener.start();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.stop();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.flush();
        }
    }

}
