/*
 * Stand-in for the other version's push service, the client of the platform's push server. No
 * push server exists here: it connects to nothing and receives no message. The start page starts it
 * and the boot receiver starts it as a foreground service (Android 8+); it shows its notice as
 * Android asks of such a service, then stops at once.
 */
package com.velbeno.alpha.anhui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.velbeno.alpha.anhui.R;

public class WasuPushMessageService21 extends Service {

	private static final String CHANNEL = "push";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_MIN));
			startForeground(21, new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.icon_notification)
					.setContentTitle(getString(R.string.app_name)).build());
			stopForeground(true);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
