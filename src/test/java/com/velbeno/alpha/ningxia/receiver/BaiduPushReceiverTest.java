/*
 * Checks that a tapped push notification, sent as a broadcast to the app's own package, ends with
 * VideoPlayerActivity showing the content named in its custom_content JSON. Each test gets the
 * backend of the Backend rule and a fresh AppRunner, whose run() advances the main looper and
 * starts each activity the app asks for. push() sends the broadcast, and assertContent() reads the
 * Content extra of the activity on top.
 */
package com.velbeno.alpha.ningxia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.activity.ActivityMain;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A tapped push notification opens the content it names. */
@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest {

    /**
     * Only this app's receivers get this broadcast, because push() sets the package on the intent.
     */
    private static final String CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void clickWithTheAppRunningOpensTheContentInThePlayer() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();

        // Without "type", the test expects no new page: ActivityMain stays on top.
        push("{\"code\":\"30000001\"}");
        runner.run(200);
        assertEquals(main, runner.top());

        push("{\"code\":\"30000001\",\"type\":\"电影\"}");
        runner.run(200);
        assertContent(runner.top());
    }

    @Test
    public void clickWhileTheAppIsNotShownStartsTheMainPageWhichOpensTheContent() throws Exception {
        AppRunner runner = new AppRunner();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list, the test expects ActivityMain to be started first and the
        // player after it.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        push("{\"code\":\"30000001\",\"type\":\"电影\"}");
        runner.run(200);
        Activity main = runner.visited.get(0);
        assertTrue(main instanceof ActivityMain);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertContent(runner.top());
    }

    private static void push(String customContent) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(CLICK).setPackage(app.getPackageName())
                .putExtra("title", "新片").putExtra("description", "远山来信").putExtra("custom_content", customContent));
    }

    private static void assertContent(Activity player) {
        assertTrue(player instanceof VideoPlayerActivity);
        // A missing extra makes the code below fail with a NullPointerException.
        Content content = (Content) player.getIntent().getSerializableExtra("content");
        assertEquals("30000001", content.code);
        assertEquals("电影", content.type);
    }
}
