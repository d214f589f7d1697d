/*
 * From ActivityMain, the user tab is selected, its about row is clicked, and the runner waits up
 * to 5 s for AboutActivity. That page must show "关于我们" and finish when its top left image is
 * clicked.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About page (10), opened from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void userTabOpensTheAboutPageAndItsBackButtonClosesIt() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        main.findViewById(R.id.layout_about).performClick();
        Activity about = runner.runUntil(AboutActivity.class, 5000);

        assertTrue(AppRunner.texts(about).contains("关于我们"));
        about.findViewById(R.id.topLeftImg).performClick();
        // This checks finishing only: AppRunner destroys finished pages only in destroyFinished().
        assertTrue(about.isFinishing());
    }
}
