/*
 * Exercises the player page through Robolectric against a backend started on two ports before each
 * test, with a user stored in PlayerPreferences before the main page starts. Tests open content by
 * tapping its name on a screen and then answer the prompts the player raises: the mobile-data
 * prompt, the resume prompt and the sign-in prompt. The helpers find views by their shown text,
 * climb to the nearest view that takes a tap, pick the showing dialog from ShadowDialog, and read
 * the player's URL label and video view. Checks cover playback, history, favourites, episode
 * choice, live channels, news, offline copies, sign-out and the developer page's player choice.
 * The backend is stopped after every test.
 */
package com.velbeno.alpha.ningxia.ui.wasuplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.media.VideoViewInternal;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.dlna.tool.DeviceManager;
import com.velbeno.alpha.ningxia.dlna.tool.TvHelperManager;
import com.velbeno.alpha.ningxia.model.DownloadingDO;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.activity.LoginActivity;
import com.velbeno.alpha.ningxia.utils.DbHelper;
import com.velbeno.alpha.ningxia.utils.DownloadManager;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import server.StandInServer;

/** The player page (4) opened from the Home tab of a signed-in user, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /** Longest wait, on the app's clock, for a reply of the backend and what it brings on screen. */
    private static final long WAIT = 10000;

    /**
     * Set up fresh for each test in startSignedIn; main is the main page it starts and the home
     * screen that most helpers tap on.
     */
    private AppRunner runner;
    private Activity main;

    @Before
    public void startSignedIn() throws Exception {
        // Started before the AppRunner and the main page, so their first requests reach it;
        // stopBackend stops it.
        StandInServer.start(80, 8090);
        // every media file lasts ten minutes for Android's MediaPlayer (Robolectric's)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        runner = new AppRunner();
        // The stored user JSON holds the openId openF and a phone, written before startMain so the
        // app starts signed in.
        PlayerPreferences.getInstance().putValue("UserInfo", "{\"openId\":\"openF\",\"phone\":\"13900000001\"}");
        main = runner.startMain();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    @Test
    public void movieTappedOnTheHomeTabShowsItsDetailAndPlaysOnceMobileDataIsConfirmed() throws Exception {
        Activity player = openFromHome("远山来信");
        // the prompt and the detail's header (drawn with the related films' reply) come with replies of their own
        assertTrue(runner.runUntil(() -> dialogWith("继续观看") != null && AppRunner.texts(player).contains("远山来信"), WAIT));

        List<String> texts = AppRunner.texts(player);
        // Before the prompt is answered, the detail tabs and the trial notice must show and the
        // video must not be playing.
        assertTrue(texts.toString(), texts.containsAll(List.of("简介", "资费", "远山来信", "您正在试看，订购后可观看完整节目")));
        assertFalse(video(player).isPlaying());

        confirmMobileData();
        // Only the tap on the prompt starts playback; tv_URL then shows the film's playlist URL.
        assertTrue(runner.runUntil(() -> video(player).isPlaying(), WAIT));
        assertEquals("http://media.example/hls/30000001.m3u8", text(player, R.id.tv_URL));
    }

    @Test
    public void backSavesTheProgressAndTheNextOpenResumesThere() throws Exception {
        // The tab is shown once first, so the later visit checks the reload the player triggers
        // rather than a first load.
        showUserTabThenHome();
        Activity player = openFromHome("远山来信");
        confirmMobileData();
        // Five seconds of play give a position to save; the resume check below asks for at least
        // 4000 ms.
        runner.run(5000);

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runner.run(500);
        assertTrue(player.isFinishing());

        main.findViewById(R.id.tab_tv_user).performClick();
        assertTrue(runner.runUntil(() -> find(main.findViewById(R.id.history_listview), "远山来信") != null, WAIT));

        main.findViewById(R.id.tab_tv_main).performClick();
        Activity again = openFromHome("远山来信");
        // On the second open, the resume prompt comes before the mobile-data prompt and is
        // accepted with the OK string.
        assertTrue(runner.runUntil(() -> dialogWith(again.getString(R.string.playHistory_message)) != null, WAIT));
        tap(dialogWith(again.getString(R.string.playHistory_message)), again.getString(R.string.player_btn_ok));
        confirmMobileData();
        assertTrue(runner.runUntil(() -> video(again).isPlaying(), WAIT));
        // At least 4000 of the 5000 ms played must be kept, which allows a little loss when the
        // position is saved.
        assertTrue(video(again).getCurrentPosition() >= 4000);
    }

    @Test
    public void theClosedPlayerLeavesNoListenerWithTheDeviceManager() throws Exception {
        Activity player = openFromHome("远山来信");
        // Reads DeviceManager's private listeners set by reflection from TvHelperManager's UPnP
        // connection; an open player has registered exactly one listener.
        Field listeners = DeviceManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Set<?> held = (Set<?>) listeners.get(TvHelperManager.getInstance().getUpnpConnection());
        assertEquals(1, held.size());

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runner.run(500);
        // The set is held by reference, so it must be empty in place once the finished player is
        // destroyed.
        runner.destroyFinished();
        assertTrue(held.isEmpty());
    }

    @Test
    public void favouriteAddedInThePlayerShowsOnTheUserTabAndIsRemovedFromThere() throws Exception {
        showUserTabThenHome();
        Activity player = openFromHome("远山来信");
        confirmMobileData();
        player.findViewById(R.id.btnFavP).performClick();
        // Waits for the favourite-added toast, which comes after the backend's reply.
        assertTrue(runner.runUntil(() -> "添加收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), WAIT));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        main.findViewById(R.id.tab_tv_user).performClick();
        assertTrue(runner.runUntil(() -> find(main.findViewById(R.id.fav_listview), "远山来信") != null, WAIT));

        // Reopened from the user tab's favourites list; the 2 s wait lets the favourite state load
        // before the same button is tapped again, this time to remove it.
        Activity again = open(main.findViewById(R.id.fav_listview), "远山来信");
        runner.run(2000);
        again.findViewById(R.id.btnFavP).performClick();
        assertTrue(runner.runUntil(() -> "取消收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), WAIT));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Leaving the tab and showing it again makes it reload, after which the film must be gone
        // from the list.
        main.findViewById(R.id.tab_tv_main).performClick();
        main.findViewById(R.id.tab_tv_user).performClick();
        assertTrue(runner.runUntil(() -> find(main.findViewById(R.id.fav_listview), "远山来信") == null, WAIT));
    }

    @Test
    public void seriesEpisodePickedInTheDetailTabPlaysIsHighlightedAndBackReturnsToTheDramaPage() throws Exception {
        Bundle drama = new Bundle();
        // The category is found in AppState by the code dsj; page 3 opened with it lists the
        // series to tap.
        drama.putSerializable("category", AppState.findCategory("", "", "dsj"));
        Activity dramas = runner.open(3, drama);
        Activity player = open(dramas.getWindow().getDecorView(), "长河");
        confirmMobileData();
        // The series starts at its first episode, whose code is the series code with 01 appended.
        assertEquals("http://media.example/hls/3000001101.m3u8", text(player, R.id.tv_URL));

        tap(player.getWindow().getDecorView(), "3");
        // Tapping episode 3 switches tv_URL to that episode's playlist once the backend replies.
        assertTrue(runner.runUntil(() -> text(player, R.id.tv_URL).endsWith("/hls/3000001103.m3u8"), WAIT));
        TextView picked = (TextView) find(player.getWindow().getDecorView(), "3");
        TextView other = (TextView) find(player.getWindow().getDecorView(), "1");
        assertTrue(picked.isSelected());
        // The picked episode is selected and drawn white, 0xFFFFFFFF, while the others stay grey,
        // 0xFF757575.
        assertEquals(0xFFFFFFFF, picked.getCurrentTextColor());
        assertEquals(0xFF757575, other.getCurrentTextColor());

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runner.run(500);
        assertTrue(player.isFinishing());
        // Back finishes only the player, so the drama list page is still there.
        assertFalse(dramas.isFinishing());
    }

    @Test
    public void varietyEpisodeReopenedFromTheHistoryIsTheHighlightedOne() throws Exception {
        // Switches the home screen to the 综艺 section before the show is opened by name.
        tap(main.getWindow().getDecorView(), "综艺");
        Activity player = openFromHome("周末厨房");
        confirmMobileData();
        tap(player.getWindow().getDecorView(), "春饼");
        assertTrue(runner.runUntil(() -> text(player, R.id.tv_URL).endsWith("/hls/3000002102.m3u8"), WAIT));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        main.findViewById(R.id.tab_tv_user).performClick();
        assertTrue(runner.runUntil(() -> find(main.findViewById(R.id.history_listview), "春饼") != null, WAIT));
        // Reopened from the history, the player must highlight the episode watched last, not the
        // first in the list.
        Activity again = open(main.findViewById(R.id.history_listview), "春饼");
        assertTrue(runner.runUntil(() -> dialogWith(again.getString(R.string.playHistory_message)) != null, WAIT));
        TextView opened = (TextView) find(again.getWindow().getDecorView(), "春饼");
        assertTrue(opened.isSelected());
        assertEquals(0xFFFFFFFF, opened.getCurrentTextColor());
        assertEquals(0xFF757575, ((TextView) find(again.getWindow().getDecorView(), "红烧鱼")).getCurrentTextColor());
    }

    @Test
    public void nextEpisodeKeepsTheProgressOfTheEpisodeLeftUnderItsOwnName() throws Exception {
        Activity player = openFromHome("长河");
        confirmMobileData();
        runner.run(5000);
        Field historyId = VideoPlayerActivity.class.getDeclaredField("historyId");
        historyId.setAccessible(true);
        // The first episode's record id, kept to compare against after the switch.
        Object left = historyId.get(player);
        player.findViewById(R.id.img_play_next).performClick();
        // Back only once the user centre has given the next episode its own record, as after a user's first seconds.
        assertTrue(runner.runUntil(() -> text(player, R.id.tv_URL).endsWith("/hls/3000001102.m3u8") && !left.equals(historyId.get(player)), WAIT));
        assertTrue(((TextView) find(player.getWindow().getDecorView(), "2")).isSelected());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Page 14 lists the watch history; episode 2 appearing there shows the list is drawn.
        Activity history = runner.open(14, null);
        assertTrue(runner.runUntil(() -> AppRunner.texts(history).contains("第2集"), WAIT));
        List<String> texts = AppRunner.texts(history);
        // In reading order, the text right after 第1集 is that episode's progress, which must read
        // 已观看1%.
        assertEquals(texts.toString(), "已观看1%", texts.get(texts.indexOf("第1集") + 1));
    }

    @Test
    @Config(qualifiers = "h1500dp") // a screen long enough to show the related series under the episodes
    public void relatedSeriesOpenedFromALaterEpisodeKeepsThatEpisodesRecord() throws Exception {
        Bundle drama = new Bundle();
        drama.putSerializable("category", AppState.findCategory("", "", "dsj"));
        Activity player = open(runner.open(3, drama).getWindow().getDecorView(), "长河");
        confirmMobileData();
        Field historyId = VideoPlayerActivity.class.getDeclaredField("historyId");
        historyId.setAccessible(true);
        // Waits until the first episode has a record before switching, so the two ids can be
        // compared.
        assertTrue(runner.runUntil(() -> historyId.get(player) != null, WAIT));
        Object first = historyId.get(player);
        tap(player.getWindow().getDecorView(), "3");
        // the third episode's own record, as in the next-episode case
        assertTrue(runner.runUntil(() -> text(player, R.id.tv_URL).endsWith("/hls/3000001103.m3u8") && !first.equals(historyId.get(player)), WAIT));
        // A related series is opened from the third episode; the history must still list 第3集 for
        // the series left behind.
        open(player.getWindow().getDecorView(), "城南旧事录");
        confirmMobileData();

        Activity history = runner.open(14, null);
        assertTrue(runner.runUntil(() -> AppRunner.texts(history).contains("第3集"), WAIT));
    }

    @Test
    public void liveChannelPickedInTheChannelListPlaysItsStream() throws Exception {
        Activity player = openFromHome("新闻频道");
        confirmMobileData();
        // The live channel plays its own stream URL, and the live badge and programme list labels
        // are shown.
        assertEquals("http://media.example/hls/ch1001.m3u8", text(player, R.id.tv_URL));
        assertTrue(AppRunner.texts(player).containsAll(List.of("正在直播", "节目单")));

        assertTrue(runner.runUntil(() -> find(player.getWindow().getDecorView(), "电影频道") != null, WAIT));
        tap(player.getWindow().getDecorView(), "电影频道");
        // Changing channel raises the mobile-data prompt again before the new stream plays.
        confirmMobileData();
        assertEquals("http://media.example/hls/ch1002.m3u8", text(player, R.id.tv_URL));
        assertTrue(video(player).isPlaying());
    }

    @Test
    @Config(qualifiers = "h1500dp") // a screen long enough to show the whole list under the player
    public void newsItemShowsTheOtherNewsToWatchNextAndOpensThem() throws Exception {
        tap(main.getWindow().getDecorView(), "新闻");
        Activity player = openFromHome("城市骑行一分钟");
        confirmMobileData();
        assertTrue(runner.runUntil(() -> find(player.getWindow().getDecorView(), "新闻早知道") != null, WAIT));
        List<String> texts = AppRunner.texts(player);
        // The news item being watched must appear exactly once, so the list of other news must not
        // repeat it.
        assertEquals(texts.toString(), 1, texts.stream().filter("城市骑行一分钟"::equals).count());

        Activity next = open(player.getWindow().getDecorView(), "新闻早知道");
        confirmMobileData();
        assertEquals("http://media.example/hls/30000031.m3u8", text(next, R.id.tv_URL));
    }

    @Test
    public void finishedDownloadPlaysOfflineFromHomeAndFromTheUserTab() throws Exception {
        // A finished download row for the film, whose localUrl is under
        // DownloadManager.downloadDir; the player appends .m3u8 to it.
        DownloadingDO done = new DownloadingDO();
        done.cid = "30000001";
        done.name = "远山来信";
        done.process = "下载已完成";
        done.localUrl = DownloadManager.downloadDir + "30000001";
        DbHelper.getDb(main).save(done);
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, playback from Home must start from the local copy with no
        // mobile-data prompt to answer.
        shadowOf(network).setActiveNetworkInfo(null);

        Activity player = openFromHome("远山来信");
        assertTrue(runner.runUntil(() -> video(player).isPlaying(), WAIT));
        assertEquals(done.localUrl + ".m3u8", text(player, R.id.tv_URL));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        main.findViewById(R.id.tab_tv_user).performClick();
        // The user tab's download strip lists the same finished row and must open the same local
        // playlist.
        assertTrue(runner.runUntil(() -> find(main.findViewById(R.id.down_listview), "远山来信") != null, WAIT));
        Activity local = open(main.findViewById(R.id.down_listview), "远山来信");
        assertTrue(runner.runUntil(() -> video(local).isPlaying(), WAIT));
        assertEquals(done.localUrl + ".m3u8", text(local, R.id.tv_URL));
    }

    /**
     * Logs out from the user tab after giving it a second to load, then goes back to Home.
     */
    private void signOut() throws Exception {
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(1000);
        main.findViewById(R.id.tv_logout).performClick();
        main.findViewById(R.id.tab_tv_main).performClick();
    }

    @Test
    public void signedOutThePlayerAsksToSignInInsteadOfPlaying() throws Exception {
        signOut();

        Activity player = openFromHome("远山来信");
        String signIn = player.getString(R.string.login_message);
        // Signed out, the player shows the sign-in prompt; cancelling and then tapping play raises
        // it again, and accepting opens LoginActivity with nothing playing.
        assertTrue(runner.runUntil(() -> dialogWith(signIn) != null, WAIT));
        tap(dialogWith(signIn), player.getString(R.string.login_cancel));
        player.findViewById(R.id.img_play_button).performClick();
        tap(dialogWith(signIn), player.getString(R.string.login_ok));
        runner.run(500);
        assertFalse(video(player).isPlaying());
        assertTrue(runner.top() instanceof LoginActivity);
    }

    @Test
    public void signedOutADownloadPausesWhileThePlayerIsInTheBackgroundAndGoesOnAfter() throws Exception {
        signOut();
        DownloadingDO done = new DownloadingDO();
        done.cid = "30000001";
        done.process = "下载已完成";
        done.localUrl = DownloadManager.downloadDir + "30000001";
        // A finished local copy with no network, so playback needs neither the backend nor the
        // mobile-data prompt.
        DbHelper.getDb(main).save(done);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Activity player = openFromHome("远山来信");
        assertTrue(runner.runUntil(() -> video(player).isPlaying(), WAIT));
        // Pausing the activity stops playback without asking for sign-in, and resuming must start
        // it again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        assertFalse(video(player).isPlaying());
        assertNull(dialogWith(player.getString(R.string.login_message)));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        assertTrue(runner.runUntil(() -> video(player).isPlaying(), WAIT));
    }

    @Test
    public void exoPlayerChosenOnTheDeveloperPageReadsTheLengthOfTheStream() throws Exception {
        // Page 22 is the developer page; the player is chosen through its two dialogs.
        Activity developer = runner.open(22, null);
        try {
            tap(developer.getWindow().getDecorView(), "IJK播放器");
            tap(ShadowDialog.getLatestDialog(), "海川");
            tap(ShadowDialog.getLatestDialog(), "确定");
            assertEquals("海川播放器", text(developer, R.id.tv_player));
            developer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Activity player = openFromHome("远山来信");
            confirmMobileData();
            assertTrue(runner.runUntil(() -> video(player).isPlaying(), WAIT));
            // The duration must be 5400 s, read from the stream, not the ten minutes MediaPlayer
            // reports for every source.
            assertEquals(5400 * 1000, video(player).getDuration());
        } finally {
            // The chosen player type lives in static AppState, so it is reset to 0 even when a
            // check fails, and later tests do not inherit it.
            AppState.playerType = 0;
        }
    }

    // ------------------------------------------------------------------ the user's taps

    /** The user tab, once shown, keeps its lists until the player tells it to reload them. */
    private void showUserTabThenHome() throws Exception {
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(1000);
        main.findViewById(R.id.tab_tv_main).performClick();
    }

    private Activity openFromHome(String name) throws Exception {
        return open(main.getWindow().getDecorView(), name);
    }

    /** Taps the name on the screen and returns the player page it opens. */
    private Activity open(View screen, String name) throws Exception {
        assertTrue(name, runner.runUntil(() -> find(screen, name) != null, WAIT));
        // The count of visited pages is taken before the tap, so the wait ends only when a new
        // page has started and not on one already open.
        int started = runner.visited.size();
        tap(screen, name);
        assertTrue(runner.runUntil(() -> runner.visited.size() > started, WAIT));
        assertTrue(runner.top() instanceof VideoPlayerActivity);
        return runner.top();
    }

    /** Taps "继续观看" on the mobile-data prompt the player shows once the detail and subscription are in. */
    private void confirmMobileData() throws Exception {
        assertTrue(runner.runUntil(() -> dialogWith("继续观看") != null, WAIT));
        tap(dialogWith("继续观看"), "继续观看");
        runner.run(500);
    }

    private static Dialog dialogWith(String text) {
        // Scans every dialog ShadowDialog has seen but returns only one still showing whose views
        // hold the text; returns null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the shown text, or else the view nearest to it that takes the tap (such as the picture above a title). */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // When the matched view takes no taps, climbs parent by parent; at each level a visible
        // clickable descendant wins over the parent itself, so a title under a picture taps the
        // picture.
        View target = view.isClickable() ? view : null;
        while (target == null) {
            view = (View) view.getParent();
            target = clickableChild(view);
            target = target != null ? target : view.isClickable() ? view : null;
        }
        target.performClick();
    }

    private static View clickableChild(View view) {
        // Searches depth first over visible children only: a clickable child is returned at once,
        // otherwise its own children are searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            View found = child.getVisibility() != View.VISIBLE ? null : child.isClickable() ? child : clickableChild(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Views that are not VISIBLE are skipped along with their whole subtree, so text in a
        // hidden tab is never matched.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text, and the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static VideoViewInternal video(Activity player) {
        // The video view is taken as the first child of the player container.
        return (VideoViewInternal) ((ViewGroup) player.findViewById(R.id.layout_player_container)).getChildAt(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
