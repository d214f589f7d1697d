/*
 * Turns a broadcast that carries a JSON schedule item into reminders for booked live programmes.
 * onReceive parses the item and looks up every stored LiveProgramDO row that starts at the same
 * date and time. For each row it posts a notification that opens VideoPlayerActivity, then deletes
 * that booking on a background thread. Parse and database failures are printed and then dropped,
 * so a bad broadcast posts nothing. The DbUtils handle is fetched once per receiver instance and
 * kept in a field.
 */
package com.velbeno.alpha.ningxia.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.catalog.ScheduleItem;
import com.nornezo.sdk.util.BeanConverter;

import java.util.List;
import java.util.Random;

public class AlarmNotificationReceiver extends BroadcastReceiver {

	private DbUtils dbUtils;

	public AlarmNotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		if (data != null) {

			String scheduleString = data.getString("schedule");
			try {
				ScheduleItem scheduleItem = BeanConverter.fromJson(scheduleString, ScheduleItem.class);
				// The content extra only has to be present; its value is never read, because the
				// notified Content is rebuilt from each database row.
				if (scheduleItem != null && intent.hasExtra("content")) {
					if (dbUtils == null) {
						dbUtils = DbHelper.getDb(MyApplication.instance);
					}
					try {
						// This matches only the string date and time columns, so every booking in
						// that slot is notified, not just the programme named in the broadcast.
						List<LiveProgramDO> liveProgramDOs = dbUtils.findAll(Selector.from(LiveProgramDO.class)
								.where("beginDateString", "=", scheduleItem.begin_date)
								.and("beginTimeString", "=", scheduleItem.begin_time));
						if (liveProgramDOs != null && liveProgramDOs.size() > 0) {
							for (LiveProgramDO liveProgramDO : liveProgramDOs) {
								ScheduleItem notifyScheduleItem = AppUtils.liveProgramToScheduleItem(liveProgramDO);
								// Each row gets a fresh random id, which keeps its notification
								// and PendingIntent apart from the others. An exception thrown
								// while deleting reaches the outer catch and ends the loop.
								showProgramNotification(context, AppUtils.liveProgramToContent(liveProgramDO), notifyScheduleItem, randomNotificationId());

								deleteProgramRecords(context, notifyScheduleItem);
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showProgramNotification(Context context, Content content, ScheduleItem scheduleItem, int notificationId) {
		if (content != null) {
			// From Android 8 a notification shows only on a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
						new NotificationChannel("live_booking", "节目预约", NotificationManager.IMPORTANCE_DEFAULT));
			}
			// On Android 8 and later, the channel id given here must match the channel created
			// above. Calling createNotificationChannel again with the same id does not add a
			// second channel.
			NotificationCompat.Builder b = new NotificationCompat.Builder(context, "live_booking")
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.logo)
					.setContentTitle(content.name)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentText("主人^_^，您预约的节目\"" + scheduleItem.name + "\"即将开播，赶紧摆好姿势、擦亮双眼，星河视界为您无广告超清超流畅呈现");

			// The style wraps the same builder b, so the content intent set on b further down is
			// still part of what bs.build() returns.
			NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle(b);
			bs.bigText("主人^_^，您预约的节目\"" + scheduleItem.name + "\"即将开播，赶紧摆好姿势、擦亮双眼，星河视界为您无广告超清超流畅呈现");

			Intent intent = new Intent(context, VideoPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("parent_code", "1002532");
			bundle.putSerializable("content", content);
			intent.putExtras(bundle);

			// The stack puts any parent that VideoPlayerActivity declares underneath the player,
			// so Back from the player lands in the app.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(VideoPlayerActivity.class);
			stackBuilder.addNextIntent(intent);

			// The notification id is also used as the request code, so each reminder keeps its own
			// extras. A shared code with FLAG_UPDATE_CURRENT would overwrite the extras of earlier
			// reminders.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
			b.setContentIntent(pendingIntent);

			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, bs.build());
		}
	}

	// 在后台线程中删除已提醒节目的预约记录
	private void deleteProgramRecords(final Context context, ScheduleItem scheduleItem) {
		if (context != null && scheduleItem != null) {
			// The delete matches the int date and time columns plus the name. A non-numeric
			// begin_date or begin_time throws NumberFormatException here, on the caller's thread,
			// before any thread starts.
			final int beginDate = Integer.parseInt(scheduleItem.begin_date);
			final int beginTime = Integer.parseInt(scheduleItem.begin_time);
			final String name = scheduleItem.name;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DbHelper.getDb(context).delete(LiveProgramDO.class, WhereBuilder.b("beginDate", "=", beginDate).and("beginTime", "=", beginTime).and("nameSchedule", "=", name));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private int randomNotificationId() {
		Random r = new Random();
		// The result lies between 0 and Integer.MAX_VALUE - 1, so it is never negative.
		return r.nextInt(Integer.MAX_VALUE);
	}
}
