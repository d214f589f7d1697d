/*
 * Checks that connectivity broadcasts reach the running app as toasts. The test starts the main
 * page through AppRunner. Each change call sets the shadowed ConnectivityManager's active network
 * and broadcasts CONNECTIVITY_ACTION, and runner.run is given the milliseconds between steps.
 * Toast counts are compared with a baseline taken after the Wi-Fi step, so tips from start-up or
 * Wi-Fi don't count.
 */
package com.velbeno.alpha.ningxia.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Network changes reach the page on top as tips. */
@RunWith(RobolectricTestRunner.class)
public class TANetworkStateReceiverTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void aSwitchToMobileIsToldOnceAfterThreeSecondsAndALossAtOnce() throws Exception {
        AppRunner runner = new AppRunner();
        runner.startMain();

        change(ConnectivityManager.TYPE_WIFI);
        // The 3100 ms let any tip the Wi-Fi change schedules appear before the baseline is read.
        runner.run(3100);
        int shown = ShadowToast.shownToastCount();

        change(ConnectivityManager.TYPE_MOBILE);
        runner.run(1000);
        change(ConnectivityManager.TYPE_MOBILE);
        runner.run(1000);
        // There are two mobile broadcasts 1000 ms apart, so 2000 ms after the first there must be
        // no tip yet.
        assertEquals(shown, ShadowToast.shownToastCount());
        runner.run(1100);
        // At 3100 ms after the first mobile broadcast there is exactly one tip. The repeat neither
        // adds a second tip nor delays it to 3000 ms after itself, which would be 4000 ms.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("网络正在切换至2G/3G/4G网络", ShadowToast.getTextOfLatestToast());

        // A type of -1 leaves no active network, and its tip must come within 100 ms.
        change(-1);
        runner.run(100);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("连接网络失败", ShadowToast.getTextOfLatestToast());
    }

    /** Makes the given network type the active one (-1: none) and broadcasts the change. */
    private static void change(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
