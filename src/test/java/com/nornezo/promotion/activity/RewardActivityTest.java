/*
 * Opens the reward screen with a price extra of "2" and checks two paths. A tap on the tip button
 * disables it and ends the screen with any result code but 100 and no toast. The ranking list
 * fills with five tippers, largest amount first. Both tests poll by sleeping and idling the main
 * looper, because the screen's work does not finish on the test thread.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Tipping a fixed amount (nothing in the app starts this screen: started as its caller would). */
@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    /**
     * JUnit applies this rule around each test, so both tests run with the backend it provides.
     */
    @Rule
    public final Backend backend = new Backend();

    private static RewardActivity open() {
        // The price goes in as a string, and the button label asserted below shows it after a line
        // break and the currency sign.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("PRICEVALUE", "2");
        return Robolectric.buildActivity(RewardActivity.class, intent).setup().get();
    }

    @Test
    public void tipWithTheUnpaidStandInClosesWithoutResult100() throws Exception {
        RewardActivity reward = open();
        Button tip = reward.findViewById(R.id.button3);
        assertEquals("打赏\n￥2", tip.getText().toString());

        tip.performClick();
        // Checked right after the click, before the looper is idled, so the button is disabled
        // inside the click handler itself.
        assertFalse(tip.isEnabled());
        // Gives up after 5000 ms in 10 ms steps (500 rounds) and stops early once the screen is
        // finishing.
        for (int t = 0; t < 5000 && !reward.isFinishing(); t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reward.isFinishing());
        // Only code 100 is excluded, so any other result code the screen sets still passes.
        assertNotEquals(100, shadowOf(reward).getResultCode());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankingListsTheTippersLargestFirst() throws Exception {
        RewardActivity reward = open();
        ListView list = reward.findViewById(R.id.listView);
        // Waits until at least five rows are laid out as list children, or for at most five
        // seconds.
        for (int t = 0; t < 5000 && list.getChildCount() < 5; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // AppRunner.texts flattens every row in order, so each row adds rank, name and amount, and
        // the amounts fall 20, 8.8, 5, 1.5, 0.5.
        assertEquals(Arrays.asList("1", "山间客", "￥20", "2", "星河", "￥8.8", "3", "小林", "￥5",
                "4", "路人甲", "￥1.5", "5", "阿蓝", "￥0.5"), AppRunner.texts(list));
    }
}
