/*
 * Drives the detail player opened with a detail_url extra. The test plays the page's script by
 * calling methods of the WebView's "demo" JavaScript interface through reflection. The tests cover
 * play, pause and resume; the position saved on Back and resumed from the play record screen; a
 * network change that stops playback; removal of the player's device listener on destroy;
 * favourite toggling and deletion on the collection screen; refusal to play without a user; and
 * which pages may set the login URL. The backend and the image loader are set up before each test
 * and torn down after it.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.media.IVideoView;
import com.nornezo.platform.database.DBUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.start.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.StandInServer;

/**
 * The detail player of the other version as its callers open it (detail_url of a content page of
 * the portal), with the page's script played by the test through the page's "demo" interface, and
 * the favourites and history screens it fills.
 */
@RunWith(RobolectricTestRunner.class)
public class WasuDetailPlayerTest {
    /**
     * The content page; its last path segment, 30000001, is the content code used in the
     * favourites check and in the script calls.
     */
    private static final String DETAIL = "http://portal.example/content/30000001";
    /**
     * The bare play address; the script reports it with "?token=1" added, while the saved history
     * entry is expected to end with this form without the query.
     */
    private static final String PLAY = "http://media.example/hls/30000001.m3u8";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own runner.
     */
    private final AppRunner runner;

    public WasuDetailPlayerTest() throws Exception {
        runner = new AppRunner();
    }

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
        // as the other version's start does before its grids show pictures
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    @After
    public void stopBackend() {
        // Destroyed so that the next test's init configures the loader again.
        ImageLoader.getInstance().destroy();
        StandInServer.stop();
    }

    @Test
    public void orderedProgrammePlaysPausesResumesAndIsOfferedAgainFromHistoryWhereItWasLeft() throws Exception {
        Activity player = open(new Intent().putExtra("detail_url", DETAIL));
        IVideoView video = (IVideoView) player.findViewById(R.id.svVideo);
        // Reports the user, the details, the first play address and the ordered flag, which
        // together let playback start.
        pageReportsOrderedProgramme(player, "13800000000");
        assertTrue(runner.runUntil(video::isPlaying, 10000));

        // The first click pauses and the second resumes; the resume is checked only after 200 ms
        // of app time.
        player.findViewById(R.id.btnPlayP).performClick();
        assertFalse(video.isPlaying());
        player.findViewById(R.id.btnPlayP).performClick();
        runner.run(200);
        assertTrue(video.isPlaying());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBarP);
        seekBar.setTag("autoTest"); // the bar's own test path: no surface is drawn here to time it
        // With the SeekBar default maximum of 100, progress 50 is half way, so the record saved on
        // Back must start with 0.5.
        seekBar.setProgress(50);
        runner.run(1000);
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The record is kept under "program0" as the fraction, then "#", then the play address
        // without its token query.
        String saved = player.getSharedPreferences("temobi_tplayer_program_cache", Context.MODE_PRIVATE).getString("program0", "");
        assertTrue(saved, saved.startsWith("0.5") && saved.endsWith("#" + PLAY));

        Activity history = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
        runner.run(100);
        // The history screen shows the saved fraction 0.5 as 50 percent in an item's text.
        assertTrue(texts(history.getWindow().getDecorView()).contains("已观看50%"));
        GridView grid = ((PullToRefreshGridView) history.findViewById(R.id.gvFilm)).getRefreshableView();
        // Clicking the first item opens the player again, and the test reads it as the top
        // activity to compare its detail_url.
        grid.performItemClick(null, 0, 0);
        runner.run(100);
        Activity again = runner.top();
        assertEquals(DETAIL, again.getIntent().getStringExtra("detail_url"));

        // The reopened player needs the script calls again before it offers the breakpoint.
        pageReportsOrderedProgramme(again, "13800000000");
        runner.run(500);
        // The resume offer is the latest dialog, and its positive button accepts resuming.
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.play_from_breakpoint), shadowOf(resume).getMessage().toString());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        IVideoView resumed = (IVideoView) again.findViewById(R.id.svVideo);
        // Waits until playback has reached the resume point of at least 2700000, for at most ten
        // seconds.
        assertTrue(runner.runUntil(() -> resumed.getCurrentPosition() >= 2700000, 10000));
    }

    @Test
    public void aNetworkChangeWhilePlayingReloadsThePageWhichPlaysAgainAfterTheScreenWasAway() throws Exception {
        // The test starts on a mobile network with access point "cmwap"; the later switch to
        // "cmnet" is the change the player reacts to.
        mobileNetwork("cmwap");
        runner.run(100);
        ActivityController<WasuDetailPlayer> screen = Robolectric.buildActivity(WasuDetailPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), WasuDetailPlayer.class).putExtra("detail_url", DETAIL)).setup();
        IVideoView video = (IVideoView) screen.get().findViewById(R.id.svVideo);
        pageReportsOrderedProgramme(screen.get(), "13800000000");
        assertTrue(runner.runUntil(video::isPlaying, 10000));
        // Lets the video play for a second before the network changes.
        runner.run(1000);

        mobileNetwork("cmnet");
        runner.run(500);
        // Within 500 ms of the broadcast, playback has stopped.
        assertFalse(video.isPlaying());
        // Pausing and resuming the screen, reporting the page again and accepting the dialog is
        // the sequence after which playback starts again.
        screen.pause().resume();
        pageReportsOrderedProgramme(screen.get(), "13800000000");
        runner.run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(runner.runUntil(video::isPlaying, 10000));
    }

    @Test
    public void theClosedPlayerLeavesNoListenerWithTheDeviceManager() throws Exception {
        ActivityController<WasuDetailPlayer> screen = Robolectric.buildActivity(WasuDetailPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), WasuDetailPlayer.class).putExtra("detail_url", DETAIL)).setup();
        // Reads the private listener set of the device manager that TvHelperManager shares; the
        // set object is kept so that it can be checked again after destroy.
        Field listeners = DeviceManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Set<?> held = (Set<?>) listeners.get(TvHelperManager.getInstance().getUpnpConnection());
        // Exactly one listener is registered once the player is set up.
        assertEquals(1, held.size());

        // finish comes before the lifecycle calls so that the screen is finishing while it pauses,
        // stops and is destroyed.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertTrue(held.isEmpty());
    }

    @Test
    public void favouriteTogglesItsRowWhichTheFavouritesScreenShowsAndDeletesInEditMode() throws Exception {
        Activity player = open(new Intent().putExtra("detail_url", DETAIL));
        pageReportsOrderedProgramme(player, "13800000000");
        runner.run(500);
        // Opened on the player's context, this reads the same favourites store the button writes;
        // it is closed at the end.
        DBUtil db = new DBUtil(player);
        // Three clicks set the favourite on, off and on again, which leaves the item saved for the
        // collection screen.
        player.findViewById(R.id.btnFavorite).performClick();
        assertTrue(db.isFavor("30000001"));
        player.findViewById(R.id.btnFavorite).performClick();
        assertFalse(db.isFavor("30000001"));
        player.findViewById(R.id.btnFavorite).performClick();
        player.finish();

        Activity favourites = Robolectric.buildActivity(MyCollection.class).setup().get();
        runner.run(100);
        assertTrue(texts(favourites.getWindow().getDecorView()).contains("远山来信"));
        // Switches the collection grid into edit mode, where an item click deletes the item
        // instead of opening it.
        favourites.findViewById(R.id.imgvDel).performClick();
        GridView grid = ((PullToRefreshGridView) favourites.findViewById(R.id.gvFilm)).getRefreshableView();
        grid.performItemClick(null, 0, 0);
        // The grid drops to zero items and the stored favourite is gone as well.
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(db.isFavor("30000001"));
        db.close();
    }

    @Test
    public void pageWithoutUserAsksToLogInAndPlayStaysRefused() throws Exception {
        Activity player = open(new Intent().putExtra("detail_url", DETAIL));
        // With no phone number reported, a dialog with the not_login text appears after 600 ms.
        page(player, "getPhoneNumber", "");
        runner.run(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(player.getString(R.string.not_login)));

        // Pressing play after that prompt must still leave the video stopped a second later.
        player.findViewById(R.id.btnPlayP).performClick();
        runner.run(1000);
        assertFalse(((IVideoView) player.findViewById(R.id.svVideo)).isPlaying());
    }

    @Test
    public void aSiteOffThePortalOpenedFromALinkCannotSetTheLoginPageButThePortalCan() throws Exception {
        WasuDetailPlayer player = (WasuDetailPlayer) open(new Intent().putExtra("detail_url", DETAIL));
        WebView web = (WebView) player.findViewById(R.id.webview);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // each load starts and finishes its page

        // The client overrides a link to a host outside the portal (it returns true), and after
        // that a login URL sent from that page is ignored.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other-site.example/news"));
        runner.run(100);
        page(player, "getlogin_url", "http://other-site.example/login");
        assertEquals(null, player.login_url);

        // Going back to the portal's detail page makes the portal the page in view again, so its
        // login URL is accepted.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, DETAIL); // back to the portal's page
        runner.run(100);
        page(player, "getlogin_url", "http://portal.example/login");
        assertEquals("http://portal.example/login", player.login_url);
    }

    private Activity open(Intent intent) {
        // Sets the player class on the intent it is given, so callers pass only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), WasuDetailPlayer.class);
        return Robolectric.buildActivity(WasuDetailPlayer.class, intent).setup().get();
    }

    /** The device's mobile network on the given access point, as the system announces it. */
    private static void mobileNetwork(String apn) {
        // Builds connected TYPE_MOBILE info, carries the access point name as extra info, makes it
        // the active network and broadcasts CONNECTIVITY_ACTION so that registered receivers
        // react.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(mobile).setExtraInfo(apn);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** What the content page's script reports of a logged-in user's ordered programme. */
    private static void pageReportsOrderedProgramme(Activity player, String user) throws Exception {
        page(player, "getPhoneNumber", user);
        // The arguments are positional strings as the page script passes them; the content code
        // appears first and third.
        page(player, "getDetailInfo", "30000001", "http://img.example/30000001.jpg", "30000001", "1", "1");
        // The play address arrives with its token query, which the saved history record leaves
        // out.
        page(player, "getfirstplayurl", "远山来信", "1", PLAY + "?token=1");
        // Marks the programme as ordered, the last of the four reports.
        page(player, "getIsOrder", "true");
    }

    /**
     * Calls the first public method with the given name, inherited ones included, and does not
     * tell overloads apart; it throws NoSuchMethodException when no such method exists.
     */
    private static void page(Activity player, String name, Object... args) throws Exception {
        Object demo = shadowOf((WebView) player.findViewById(R.id.webview)).getJavascriptInterface("demo");
        for (Method method : demo.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(demo, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Collects text depth first, a parent before its children, from every TextView under the view,
     * buttons included since they are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
