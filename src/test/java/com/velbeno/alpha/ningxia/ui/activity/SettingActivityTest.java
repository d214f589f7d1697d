/*
 * Drives the settings page through the user tab and checks what it stores and shows. The first
 * test turns on each of the four switches and picks a five-minute booking lead. It then resets the
 * matching AppState fields and opens the page again on a fresh AppRunner, so the values shown must
 * come back from PlayerPreferences. The second test clears the cache and asks for a version check,
 * waiting for the toast each action posts.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings page (9), opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Shared by both tests: starts the main activity, taps the user tab, taps the settings entry,
     * and waits up to 1000 ms for SettingActivity to come up. The short run between the clicks
     * gives the tab switch time to take effect before layout_set is looked up.
     */
    private static Activity openSettings(AppRunner runner) throws Exception {
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        main.findViewById(R.id.layout_set).performClick();
        return runner.runUntil(SettingActivity.class, 1000);
    }

    @Test
    public void theSwitchesAndTheBookingLeadAreKeptForTheNextStart() throws Exception {
        Activity settings = openSettings(new AppRunner());
        // The two arrays are parallel: index i pairs a switch view with the preference key it must
        // write, so their orders must match.
        int[] switches = {R.id.lixian_switch, R.id.zidong_switch, R.id.tongzhi_switch, R.id.tuisong_switch};
        String[] keys = {"isSwitchOn_lixian", "isSwitchOn_zidong", "isSwitchOn_tongzhi", "isSwitchOn_tuisong"};
        for (int i = 0; i < switches.length; i++) {
            settings.findViewById(switches[i]).performClick();
            assertTrue(settings.findViewById(switches[i]).isSelected());
            // The preference holds the switch state as the string "true", not as a boolean.
            assertEquals("true", PlayerPreferences.getInstance().getString(keys[i]));
        }
        settings.findViewById(R.id.tv_appointment).performClick();
        assertTrue(AppRunner.clickInDialog("提前5分钟"));
        assertTrue(AppRunner.clickInDialog("确定"));
        assertEquals("提前5分钟", ((TextView) settings.findViewById(R.id.tv_appointment)).getText().toString());
        // 300000 is 5 × 60 × 1000, the lead stored as a string of milliseconds.
        assertEquals("300000", PlayerPreferences.getInstance().getString("bookingTime"));

        // Setting the in-memory flags to false and the lead to 0 means the assertions below pass
        // only if opening the page reloads them from the stored preferences.
        AppState.isOfflineSwitchOn = AppState.isAutoSwitchOn = AppState.isNotifySwitchOn = AppState.isPushSwitchOn = false;
        AppState.bookingLeadTime = 0;
        Activity again = openSettings(new AppRunner());
        for (int id : switches) {
            assertTrue(again.findViewById(id).isSelected());
        }
        assertTrue(AppState.isOfflineSwitchOn && AppState.isAutoSwitchOn && AppState.isNotifySwitchOn && AppState.isPushSwitchOn);
        assertEquals(5 * 60 * 1000, AppState.bookingLeadTime);
        assertEquals("提前5分钟", ((TextView) again.findViewById(R.id.tv_appointment)).getText().toString());
    }

    @Test
    public void clearingTheCacheAndCheckingTheVersion() throws Exception {
        AppRunner runner = new AppRunner();
        Activity settings = openSettings(runner);

        settings.findViewById(R.id.tv_clear).performClick();
        assertTrue(runner.runUntil(() -> ShadowToast.showedToast("清除成功"), 2000));
        assertEquals("0.00B", ((TextView) settings.findViewById(R.id.tv_clear)).getText().toString());

        settings.findViewById(R.id.tv_version).performClick();
        // The version check gets 5000 ms, more than the 2000 ms the cache toast is given.
        assertTrue(runner.runUntil(() -> ShadowToast.showedToast("当前版本已经是最新版本!"), 5000));
    }
}
