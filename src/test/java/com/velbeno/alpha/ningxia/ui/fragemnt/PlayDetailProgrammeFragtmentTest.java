/*
 * Books a live programme from the player's programme tab and follows the reminder the booking
 * schedules. The test signs in and stores a five-minute booking lead. It opens channel 30000041 on
 * page 4 as a live Content, picks the second entry of detail_filter, and books the first row. It
 * then reads the booking from the xUtils database and the alarm from ShadowAlarmManager, and sends
 * the alarm's PendingIntent. It expects one notification whose content intent reopens the channel
 * in VideoPlayerActivity, with the booking deleted. programme() finds the tab's view among the
 * activity's fragments.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.lidroid.xutils.DbUtils;
import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The live player's programme tab: booking a programme, and the reminder the booking sets. */
@RunWith(RobolectricTestRunner.class)
public class PlayDetailProgrammeFragtmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void bookingTomorrowsFirstProgrammeSetsAReminderThatNotifiesAndForgetsTheBooking() throws Exception {
        AppRunner.midday(); // tomorrow stays the day after the one the programme tab was opened on
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        // The lead is stored as milliseconds in a string; 300000 is 5 × 60 × 1000.
        PlayerPreferences.getInstance().putValue("bookingTime", "300000"); // "提前5分钟" chosen in the settings
        runner.startMain();
        Content channel = new Content(); // the live row of the home tab, opened as it does
        channel.code = "30000041";
        channel.name = "新闻频道";
        channel.type = "直播";
        channel.tags = "ch1001";
        channel.folder_code = "1002532";
        Bundle data = new Bundle();
        data.putString("parent_code", "1002532");
        data.putInt("from", PlayFrom.Live.value());
        data.putSerializable("content", channel);
        FragmentActivity player = (FragmentActivity) runner.open(4, data);
        // Waits for the tab's view and for more than one entry in detail_filter, because the entry
        // at index 1 is clicked next.
        runner.runUntil(() -> programme(player) != null && ((ViewGroup) programme(player).findViewById(R.id.detail_filter)).getChildCount() > 1, 10000);
        View programme = programme(player);
        ((ViewGroup) programme.findViewById(R.id.detail_filter)).getChildAt(1).performClick();
        runner.run(100);
        RecyclerView rows = ((PullRecyclerView) programme.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        // tv_state in the first row is the booking button; after the tap its text becomes 取消预约.
        rows.getChildAt(0).findViewById(R.id.tv_state).performClick();
        runner.run(100);

        LocalDate tomorrow = LocalDate.now().plusDays(1);
        DbUtils db = DbHelper.getDb(player);
        List<LiveProgramDO> booked = db.findAll(LiveProgramDO.class);
        assertEquals("取消预约", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());
        assertEquals(1, booked.size());
        // A booking is stored as the programme name, the date as yyyyMMdd and the start as HHmmss;
        // the first programme tomorrow starts at 000000.
        assertEquals("夜间新闻 " + tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE) + " 000000",
                booked.get(0).nameSchedule + " " + booked.get(0).beginDateString + " " + booked.get(0).beginTimeString);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm fires the stored lead before the start: adding back 300000 ms and dividing by
        // 1000 must give tomorrow's midnight in epoch seconds.
        assertEquals(tomorrow.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), (alarm.triggerAtTime + 300000) / 1000);
        assertEquals("LIVE_TIMER", shadowOf(alarm.operation).getSavedIntent().getAction());
        // The request code is the start's month and day (MMdd) followed by its hour and minute,
        // here 0000, parsed as an int, so a leading zero in the month is dropped.
        assertEquals(Integer.parseInt(tomorrow.format(DateTimeFormatter.ofPattern("MMdd")) + "0000"), shadowOf(alarm.operation).getRequestCode());

        // Sending the PendingIntent delivers the LIVE_TIMER intent right away instead of waiting
        // for the alarm time.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        runner.runUntil(() -> shadowOf(notifications).size() > 0 && db.findAll(LiveProgramDO.class).isEmpty(), 2000);
        assertEquals(1, shadowOf(notifications).size());
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        // The notification must name a channel, and that channel must be registered with the
        // NotificationManager.
        assertNotNull(reminder.getChannelId());
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
        Intent[] opens = shadowOf(reminder.contentIntent).getSavedIntents();
        // A PendingIntent can hold a stack of intents; the last one is the activity that is
        // actually opened.
        Intent open = opens[opens.length - 1];
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002532", open.getStringExtra("parent_code"));
        assertEquals("30000041", ((Content) open.getSerializableExtra("content")).code);
        // Sending the reminder also deletes the booking from the database.
        assertEquals(0, db.findAll(LiveProgramDO.class).size());
    }

    /** The view of the player's programme tab, once the pager has made it. */
    private static View programme(FragmentActivity player) {
        // Keeps the last PlayDetailProgrammeFragtment in the list. The result stays null until the
        // pager has created that fragment, and while the fragment has no view yet.
        View programme = null;
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            programme = fragment instanceof PlayDetailProgrammeFragtment ? fragment.getView() : programme;
        }
        return programme;
    }
}
