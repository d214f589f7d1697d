/*
 * Registers one receiver on the application context for ACTION and turns each matching broadcast
 * into a notification on the "download" channel. register remembers the context it last registered
 * in, so repeated calls from activities add no second receiver.
 */
package com.velbeno.alpha.ningxia.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velbeno.alpha.ningxia.R;

/**
 * Shows the notice that Download broadcasts when an item has finished and the 通知 switch is on;
 * the extra "name" holds its text. ActivityMain registers it once per application.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	public static final String ACTION = "android.intent.action.down_broadcast";
	private static final String CHANNEL = "download";
	private static Context registeredIn;

	public static synchronized void register(Context context) {
		Context app = context.getApplicationContext();
		// The check compares the application context, not the caller's context, so a recreated
		// activity finds the receiver already registered.
		if (registeredIn != app) {
			registeredIn = app;
			app.registerReceiver(new DownloadCompleteReceiver(), new IntentFilter(ACTION));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("name");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// On API 26 and later a notification needs its channel. Creating a channel that
			// already exists changes nothing, so doing it on every broadcast is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "离线下载", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle("离线下载")
				.setContentText(text);
		// The id comes from the text, so a second notice with the same name replaces the first,
		// while notices with different names stack. String.valueOf turns a missing extra into
		// "null" instead of throwing.
		manager.notify(String.valueOf(text).hashCode(), b.build());
	}
}
