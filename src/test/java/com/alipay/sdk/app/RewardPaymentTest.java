/*
 * Drives the two tip screens under Robolectric against StandInServer. PayTask.answer sets what the
 * payment call returns to the screen, and PayTask.orderInfo holds the last order string the screen
 * built, which the tests read. Both are static, so they are cleared before and after each test and
 * the server is stopped after, keeping one test's answer or order out of the next.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nornezo.promotion.activity.RewardActivity;
import com.nornezo.promotion.activity.RewardArbitrarilyActivity;
import com.velbeno.alpha.anhui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Tipping through the payment stand-in, which this package's tests alone may set to paid; the
 * stand-in keeps the last order it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardPaymentTest {

    @Before
    public void startBackend() throws Exception {
        // Also cleared before, not only after: the free-amount test's assertNull on orderInfo
        // holds only if nothing was left here.
        PayTask.orderInfo = null; // kept from an order of an earlier test class, as from an earlier run of the app
        StandInServer.start(80, 8090);
    }

    @After
    public void reset() {
        PayTask.answer = null;
        PayTask.orderInfo = null;
        StandInServer.stop();
    }

    /**
     * Polls for up to 5000 ms in 10 ms steps, idling the main looper each round so work posted to
     * it can run; the final assert fails the test if the activity never finishes.
     */
    private static void waitFinishing(Activity activity) throws Exception {
        for (int t = 0; t < 5000 && !activity.isFinishing(); t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidTipReturnsResult100WithTheAmount() throws Exception {
        // With this answer the screen takes the payment as made, finishing with result code 100
        // and the amount in REWARD.
        PayTask.answer = "resultStatus={9000};memo={};result={}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("PRICEVALUE", "2");
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, intent).setup().get();

        reward.findViewById(R.id.button3).performClick();
        waitFinishing(reward);
        assertEquals(100, shadowOf(reward).getResultCode());
        assertEquals("2", shadowOf(reward).getResultIntent().getStringExtra("REWARD"));
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(PayTask.orderInfo.contains("total_fee=\"2\""));
    }

    @Test
    public void freeAmountShakesOnAnInvalidOneAndOrdersAValidOneRounded() throws Exception {
        RewardArbitrarilyActivity reward = Robolectric.buildActivity(RewardArbitrarilyActivity.class).setup().get();
        EditText amount = reward.findViewById(R.id.editText);

        // A lone dot is no amount: the field gets an animation, the button stays enabled and no
        // order is built, so orderInfo stays null.
        amount.setText(".");
        reward.findViewById(R.id.button7).performClick();
        assertNotNull(amount.getAnimation());
        assertTrue(reward.findViewById(R.id.button7).isEnabled());
        assertNull(PayTask.orderInfo);

        // Three decimals: the order carries 3.46, so the amount is rounded to two places, not cut
        // to 3.45.
        amount.setText("3.456");
        reward.findViewById(R.id.button7).performClick();
        waitFinishing(reward);
        assertTrue(PayTask.orderInfo, PayTask.orderInfo.contains("total_fee=\"3.46\""));
    }
}
