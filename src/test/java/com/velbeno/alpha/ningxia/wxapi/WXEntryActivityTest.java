/*
 * Starts WXEntryActivity from the application context with the plain "request" and "extInfo"
 * extras that WechatHandlerActivity reads. It then checks what each request does through
 * AppRunner's top activity and its list of visited activities.
 */
package com.velbeno.alpha.ningxia.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.activity.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's requests to the app, as WeChat starts WXEntryActivity with them (the stand-in's plain extras). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void showMessageShowsItsTextAndGetMessageBringsTheAppUp() throws Exception {
        AppRunner runner = new AppRunner();
        // A "show" request should toast its extInfo and finish the activity.
        fromWechat(new Intent().putExtra("request", "show").putExtra("extInfo", "远山来信"));
        runner.run(200);
        assertTrue(runner.top() instanceof WXEntryActivity);
        assertTrue(runner.top().isFinishing());
        assertEquals("远山来信", ShadowToast.getTextOfLatestToast());

        fromWechat(new Intent().putExtra("request", "get"));
        runner.run(200);
        // A "get" request finishes its own WXEntryActivity, the second one visited, and leaves
        // WelcomeActivity on top, which makes three visited activities in all.
        assertTrue(runner.visited.get(1) instanceof WXEntryActivity);
        assertTrue(runner.visited.get(1).isFinishing());
        assertTrue(runner.top() instanceof WelcomeActivity);
        assertEquals(3, runner.visited.size());
    }

    private static void fromWechat(Intent request) {
        Context app = RuntimeEnvironment.getApplication();
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(request.setClassName(app, WXEntryActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
