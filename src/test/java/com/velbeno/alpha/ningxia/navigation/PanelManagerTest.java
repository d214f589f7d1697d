/*
 * Starts the main screen through AppRunner and opens pages by route number, where 9 gives the
 * settings screen and 10 the about screen. The first test checks that closePage finishes only the
 * top page with RESULT_OK and the given bundle as extras. It also checks that Back on the settings
 * screen closes it the same way and leaves the main screen current. The second test checks that
 * opening a page writes a row in the tracking provider's page-level table naming the page it came
 * from.
 */
package com.velbeno.alpha.ningxia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.buriedpoint.api.base.BaseApi;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.activity.AboutActivity;
import com.velbeno.alpha.ningxia.ui.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Pages open through the route table and close from the top. */
@RunWith(RobolectricTestRunner.class)
public class PanelManagerTest {

    /**
     * JUnit applies this rule around each test, so both tests run with the backend it provides.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void openPageStartsTheRoutedPageAndClosePageFinishesOnlyTheTopOne() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        Bundle params = new Bundle();
        params.putString("from", "test");

        // The params bundle arrives on the opened page as intent extras.
        Activity settings = runner.open(9, params);
        assertTrue(settings instanceof SettingActivity);
        assertEquals("test", settings.getIntent().getStringExtra("from"));
        // Opening a route with null params is allowed.
        Activity about = runner.open(10, null);
        assertTrue(about instanceof AboutActivity);

        Bundle result = new Bundle();
        result.putString("answer", "42");
        // Only the top page, the about screen, is closed; the settings screen beneath stays open.
        PanelManager.getInstance().closePage(result);
        assertTrue(about.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
        assertEquals("42", shadowOf(about).getResultIntent().getStringExtra("answer"));
        assertFalse(settings.isFinishing());

        // Back on a page other than the main one closes it through the same path
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(main, PanelManager.getInstance().getCurrentActivity());
    }

    @Test
    public void aNewPageIsReportedUnderItsOwnNameWithThePageItCameFrom() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        runner.open(9, null);
        // An empty task is submitted to the tracking pool and waited for, up to ten seconds. If
        // the pool takes tasks in order, the record written on open is stored before the query.
        BaseApi.getPool().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);

        // Looks up content_name for the row with page_name "SettingActivity"; the first row must
        // name the main screen it was opened from.
        Cursor cursor = main.getContentResolver().query(
                Uri.parse("content://com.velbeno.alpha.ningxia.buriedpoint/AppPageLevelTable"),
                new String[] {"content_name"}, "page_name = ?", new String[] {"SettingActivity"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ActivityMain", cursor.getString(0));
        cursor.close();
    }
}
