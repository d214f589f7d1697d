/*
 * Tests ActivityMain's start jobs against StandInServer, which @Before starts and @After stops
 * around each test. A user stored in PlayerPreferences decides the prompt: signed out gives a
 * sign-in dialog, and signed in with no subscriptions gives an order dialog. addHistory posts a
 * play record to the user centre before the start, so the continue-watching bar has an item.
 * dialog() finds a showing dialog by its message text. Each test waits on app state with
 * AppRunner.runUntil, whose timeout does not fail by itself.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nornezo.sdk.models.catalog.Content;
import com.nornezo.sdk.models.userCenter.UCJsonObj;
import com.nornezo.sdk.models.userCenter.Verification;
import com.nornezo.sdk.req.RequestBuilder;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.AppUtils;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.StandInServer;

/** The main page's start jobs, its Back rule and its per-key request bookkeeping. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
        // Emptied first, so a filled list seen later came from this test's start.
        AppState.products = new ArrayList<>();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    @Test
    public void signedOutStartAsksToSignInAndLoadsTheProducts() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        // Products load even when no user is signed in.
        runner.runUntil(() -> !AppState.products.isEmpty(), 5000);

        assertTrue(AppState.notLoggedIn);
        assertFalse(AppState.products.isEmpty());
        // dialog() returns null when no such dialog shows, and the click below then fails the
        // test.
        Dialog login = dialog(main.getString(R.string.login_message));
        assertEquals(null, dialog(main.getString(R.string.noorder_message)));
        login.findViewById(R.id.dialog_positive).performClick();
        runner.run(200);
        assertTrue(runner.top() instanceof LoginActivity);
    }

    @Test
    public void signedInStartQueriesTheSubscriptionsThenTheProductsAndOffersToOrder() throws Exception {
        AppRunner runner = new AppRunner();
        // Stores the user as a kept sign-in before the start reads it.
        runner.signIn("13800000001", "open-a");
        Activity main = runner.startMain();
        runner.runUntil(() -> dialog(main.getString(R.string.noorder_message)) != null, 5000);

        assertEquals("13800000001", AppState.userPhone);
        assertFalse(AppState.notLoggedIn);
        assertTrue(AppState.subscriptions.isEmpty());
        assertFalse(AppState.products.isEmpty());
        assertEquals(null, dialog(main.getString(R.string.login_message)));
        dialog(main.getString(R.string.noorder_message)).findViewById(R.id.dialog_positive).performClick();
        runner.run(200);
        assertTrue(runner.top() instanceof OrderActivity);
    }

    @Test
    public void continueWatchingBarShowsTheLastPlayedItemForThreeSecondsAndOpensIt() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("13800000002", "open-b");
        // Posted before the start so the main page's history query finds it; content_sequence "2"
        // later becomes the player's position.
        addHistory("open-b", "30000013", "30000011", "长河 第2集", "2");
        Activity main = runner.startMain();
        View bar = main.findViewById(R.id.layout_history);
        runner.runUntil(() -> bar.getVisibility() == View.VISIBLE, 5000);

        assertEquals("长河 第2集", ((TextView) main.findViewById(R.id.tv_history_name)).getText().toString());
        // run(3100) takes 31 steps of 100 ms, carrying the clock past the bar's three seconds.
        runner.run(3100);
        assertEquals(View.GONE, bar.getVisibility());
        // performClick calls the listener even though the bar is GONE, so the hidden bar still
        // opens the item.
        bar.performClick();
        runner.run(200);
        Activity player = runner.top();
        assertTrue(player instanceof VideoPlayerActivity);
        // The player gets the parent code, not the episode code 30000013.
        assertEquals("30000011", ((Content) player.getIntent().getSerializableExtra("content")).code);
        assertEquals("2", player.getIntent().getStringExtra("position"));
    }

    @Test
    public void thePictureOfTheStartAdFolderIsKeptForTheNextStart() throws Exception {
        AppRunner runner = new AppRunner();
        runner.startMain();
        // ad_img holds the path of the saved file, and ad_img_url holds the picture's address.
        runner.runUntil(() -> PlayerPreferences.getInstance().getString("ad_img") != null, 5000);

        assertEquals("http://img.example/30000001.jpg", PlayerPreferences.getInstance().getString("ad_img_url"));
        assertTrue(new File(PlayerPreferences.getInstance().getString("ad_img")).length() > 0);
    }

    @Test
    public void secondBackWithinTwoSecondsEndsTheApp() throws Exception {
        Activity main = new AppRunner().startMain();
        // One key event serves both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // No looper time passes between the presses, so the second one falls inside the two-second
        // window.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill instead of ending the test's process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The user centre keeps a play record, as the player adds it. */
    private static void addHistory(String openId, String code, String parent, String name, String episode) throws Exception {
        // The same timestamp goes both into the verification JSON and into encodeUCJsonObjB.
        Verification verification = AppUtils.buildVerification(openId);
        UCJsonObj record = new UCJsonObj();
        record.content_id = code;
        record.parent_content_id = parent;
        record.content_name = name;
        record.content_sequence = episode;
        record.content_type = "电视剧";
        record.column_id = "1002452";
        String json = RequestBuilder.buildCmdVerificationJson("addHistory", new Gson().toJson(verification),
                RequestBuilder.encodeUCJsonObjB(record, verification.getTimestamp()));
        Request request = new Request.Builder().url("http://user.service.example/user_content/http/Server.do")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // execute() blocks until the reply comes, so the record is stored before the test starts
        // the app; close() frees the response.
        new OkHttpClient().newCall(request).execute().close();
    }

    /** The showing message dialog with that text, or null. */
    private static Dialog dialog(String message) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog d : shown) {
            // This is null for dialogs that have no message view.
            TextView text = d.findViewById(R.id.dialog_message);
            // getShownDialogs also lists dismissed dialogs, which is why isShowing is checked.
            if (d.isShowing() && text != null && message.equals(text.getText().toString())) {
                return d;
            }
        }
        return null;
    }
}
