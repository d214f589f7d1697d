/*
 * Seeds bookings straight into the app's database as LiveProgramDO rows, starts the app, and
 * checks that one reminder alarm is scheduled per booking, each identified by its PendingIntent
 * request code. The bookings page is then read as a flat list of texts, and one row's cancel view
 * is clicked. The tests check that only that row, its alarm and its database record go away. Each
 * test calls AppRunner.midday before seeding, so the late-evening times lie ahead.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.LiveProgramDO;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bookings page (18): today's booked programmes, each with its reminder, cancelled one by one. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void cancellingABookingRemovesOnlyThatProgrammeAndItsReminder() throws Exception {
        AppRunner.midday();
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        // two of tonight's programmes of one channel, booked earlier on its programme tab (still to come: it is midday)
        DbUtils db = DbHelper.getDb(RuntimeEnvironment.getApplication());
        db.save(booking("深夜新闻", "235800"));
        db.save(booking("零点快讯", "235900"));
        Activity main = runner.startMain();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Request codes are the MMdd day followed by the HHmm start; parseInt drops a leading zero
        // of the month, and the largest possible value, 12312359, still fits in an int.
        String day = LocalDate.now().format(DateTimeFormatter.ofPattern("MMdd"));
        // Compared as an ordered list, so the 23:58 alarm must come before the 23:59 one.
        assertEquals(Arrays.asList(Integer.parseInt(day + "2358"), Integer.parseInt(day + "2359")), requestCodes(alarms));
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        main.findViewById(R.id.layout_boooing).performClick();
        // Waits up to 1000 ms for the bookings page; the run(100) after it lets the list fill
        // before its texts are read.
        Activity bookings = runner.runUntil(BookingActivity.class, 1000);
        runner.run(100);
        // Flattened texts: the page title and a heading for today, then, for each booking, its
        // time, cancel label, programme name and channel.
        assertEquals(Arrays.asList("节目预约", "今天", "23:58", "取消预约", "深夜新闻", "新闻频道", "23:59", "取消预约", "零点快讯", "新闻频道"),
                AppRunner.texts(bookings));

        RecyclerView rows = ((PullRecyclerView) bookings.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        // Child indexes count bookings rather than headings (child 1 in the next test is the
        // second booking), so child 0 here is the 23:58 programme.
        rows.getChildAt(0).findViewById(R.id.tv_state).performClick();
        runner.run(100);

        assertEquals(Arrays.asList("节目预约", "今天", "23:59", "取消预约", "零点快讯", "新闻频道"), AppRunner.texts(bookings));
        // Only the 23:59 code remains, so cancelling removed exactly the alarm keyed by the
        // cancelled booking's day and time.
        assertEquals(Arrays.asList(Integer.parseInt(day + "2359")), requestCodes(alarms));
        List<LiveProgramDO> left = db.findAll(LiveProgramDO.class);
        assertEquals(1, left.size());
        assertEquals("零点快讯", left.get(0).nameSchedule);
    }

    @Test
    public void aBookingForALaterDayIsListedUnderItsDateAfterTodaysAndCanBeCancelled() throws Exception {
        AppRunner.midday();
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        LiveProgramDO morning = booking("早间新闻", "100000"); // tomorrow morning, booked before tonight's
        // beginDate mirrors beginDateString as an int, so the two must change together;
        // BASIC_ISO_DATE gives yyyyMMdd.
        morning.beginDateString = tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE);
        morning.beginDate = Integer.parseInt(morning.beginDateString);
        DbUtils db = DbHelper.getDb(RuntimeEnvironment.getApplication());
        db.save(morning);
        db.save(booking("深夜新闻", "235800"));
        runner.startMain();
        Activity bookings = runner.open(18, null);
        runner.run(100);
        // Today's group comes first although tomorrow's row was saved first, so the page orders by
        // date; a later day is headed by its ISO date text.
        assertEquals(Arrays.asList("节目预约", "今天", "23:58", "取消预约", "深夜新闻", "新闻频道",
                tomorrow.toString(), "10:00", "取消预约", "早间新闻", "新闻频道"), AppRunner.texts(bookings));

        RecyclerView rows = ((PullRecyclerView) bookings.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        rows.getChildAt(1).findViewById(R.id.tv_state).performClick();
        runner.run(100);

        assertEquals(Arrays.asList("节目预约", "今天", "23:58", "取消预约", "深夜新闻", "新闻频道"), AppRunner.texts(bookings));
        assertEquals("深夜新闻", db.findAll(LiveProgramDO.class).get(0).nameSchedule);
    }

    /**
     * Collects the request code of each scheduled alarm's PendingIntent through the shadows, in
     * the order the shadow lists them.
     */
    private static List<Integer> requestCodes(AlarmManager alarms) {
        List<Integer> codes = new ArrayList<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    /**
     * Builds a booking for today at an HHmmss time, with beginTime holding the same digits as an
     * int (235800 for 23:58); every other field is fixed, so all bookings share one channel.
     */
    private static LiveProgramDO booking(String name, String time) {
        LiveProgramDO program = new LiveProgramDO();
        program.beginDateString = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        program.beginDate = Integer.parseInt(program.beginDateString);
        program.beginTimeString = time;
        program.beginTime = Integer.parseInt(time);
        program.duration = "60";
        program.nameSchedule = name;
        program.code = "30000041";
        program.nameTVStation = "新闻频道";
        program.type = "直播";
        program.tags = "ch1001";
        program.folderID = "1002532";
        return program;
    }
}
