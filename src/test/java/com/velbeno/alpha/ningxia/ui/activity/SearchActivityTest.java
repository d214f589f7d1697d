/*
 * Drives the search page from the home tab's search icon: typing a word and sending it from the
 * keyboard, reading result tabs and their lists, opening the player, keeping and clearing the
 * search history, and holding the microphone in the voice overlay. Unlike the other page tests, it
 * starts StandInServer itself before each test and stops it after, with a fresh runner each time.
 * openSearch waits for the hot words, so every test begins with them loaded; type sends one word
 * and gives it 300 ms before the next step.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.iflytek.cloud.SpeechRecognizer;
import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.ui.components.VoiceSearchView;
import com.velbeno.alpha.ningxia.ui.fragemnt.SearchResultFragment;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** Search page (13): typed and spoken words, result tabs, hot words and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private AppRunner runner;

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
        runner = new AppRunner();
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    private SearchActivity openSearch() throws Exception {
        return openSearch(runner.startMain());
    }

    /** From the home tab's search icon to the search page, its hot words shown. */
    private SearchActivity openSearch(Activity main) throws Exception {
        main.findViewById(R.id.img_search).performClick();
        runner.run(100);
        // The page is taken from the top of the runner's stack, so the cast fails if the tap
        // opened anything else.
        SearchActivity search = (SearchActivity) runner.top();
        // "周末厨房" is one of the hot words, so seeing it means the hot-word list has loaded.
        runner.runUntil(() -> AppRunner.texts(search).contains("周末厨房"), 5000);
        return search;
    }

    private void type(SearchActivity search, String word) throws Exception {
        EditText edit = search.findViewById(R.id.edittext);
        edit.setText(word);
        // IME_ACTION_SEARCH acts as pressing the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.run(300);
    }

    @Test
    public void typedWordShowsItsResultsAndATapOpensThePlayer() throws Exception {
        SearchActivity search = openSearch();
        assertTrue(AppRunner.texts(search).containsAll(Arrays.asList("远山来信", "长河", "新闻")));
        // The first hot word also becomes the search box's hint.
        assertEquals("远山来信", ((EditText) search.findViewById(R.id.edittext)).getHint().toString());

        type(search, "无此片");
        runner.runUntil(() -> "无搜索结果".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("无搜索结果", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.texts(search).contains("找不到“无此片”的相关视频"));
        // A word with no results shows the no-result text and adds no result fragment.
        assertTrue(search.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SearchResultFragment));

        type(search, "长河");
        assertTrue(runner.runUntil(() -> AppRunner.texts(search).contains("主演：王然,李青"), 10000));
        // Results are split into these five tabs.
        assertTrue(AppRunner.texts(search).containsAll(Arrays.asList("全部", "电视剧", "电影", "电视栏目", "短视频")));

        search.findViewById(R.id.play_layout).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the chosen result as "content" along with a parent_code.
        assertEquals("9999999", player.getStringExtra("parent_code"));
        assertEquals("长河", ((Content) player.getSerializableExtra("content")).name);
    }

    @Test
    public void wordWithAnAmpersandFindsItsTitle() throws Exception {
        SearchActivity search = openSearch();
        type(search, "Salt & Pepper");
        // The title is found only if the whole word, ampersand included, reaches the search.
        assertTrue(runner.runUntil(() -> AppRunner.texts(search).contains("主演：林夏"), 10000));
    }

    @Test
    public void aSecondSearchMakesTabsOpenedLaterSearchTheNewWord() throws Exception {
        SearchActivity search = openSearch();
        type(search, "长河");
        runner.runUntil(() -> AppRunner.texts(search).contains("主演：王然,李青"), 10000);

        type(search, "远山");
        // Waiting for the old result to vanish confirms that the second search replaced the first.
        runner.runUntil(() -> !AppRunner.texts(search).contains("主演：王然,李青"), 10000);
        ((ViewPager) search.findViewById(R.id.search_viewPager)).setCurrentItem(2); // 电影, not made yet
        runner.run(200);
        Fragment films = null;
        for (Fragment tab : search.getSupportFragmentManager().findFragmentById(R.id.result_framelayout).getChildFragmentManager().getFragments()) {
            // The film tab is the child whose "type" argument is "1"; if none has it, films stays
            // null and getView throws.
            films = "1".equals(tab.getArguments().getString("type")) ? tab : films;
        }
        View filmList = films.getView();
        // The newly made film tab must search "远山", the latest word, not "长河".
        assertTrue(runner.runUntil(() -> AppRunner.texts(filmList).contains("主演：许安,陈默"), 10000));
    }

    @Test
    public void historyShowsTheFourNewestOfTenWordsUntilCleared() throws Exception {
        Activity main = runner.startMain();
        SearchActivity search = openSearch(main);
        // Eleven words go in, and the oldest, 词1, drops out because the history keeps ten.
        for (int i = 1; i <= 11; i++) {
            type(search, "词" + i);
        }
        // Cancel finishes the page, and reopening reads the history back from preferences.
        search.findViewById(R.id.tv_cancel).performClick();
        SearchActivity again = openSearch(main);
        assertTrue(search.isFinishing() && again != search);

        // Collapsed, the history shows the four newest words, newest first.
        assertEquals(Arrays.asList("词11", "词10", "词9", "词8"), words(again));
        again.findViewById(R.id.tv_history).performClick();
        runner.run(200);
        // Tapping tv_history expands it to all ten kept words.
        assertEquals(Arrays.asList("词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词3", "词2"), words(again));

        again.findViewById(R.id.dele_layout).performClick();
        // Clearing empties the stored "keyword" entry under "searchhistory" and shows the no-data
        // view.
        assertEquals("", PreferenceUtils.getString("searchhistory", "keyword", ""));
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_nodata).getVisibility());
    }

    /**
     * Keeps only texts starting with "词", the prefix of the typed words, in screen order.
     */
    private static List<String> words(Activity activity) {
        List<String> out = new ArrayList<String>();
        for (String text : AppRunner.texts(activity)) {
            if (text.startsWith("词")) {
                out.add(text);
            }
        }
        return out;
    }

    @Test
    public void heldMicrophoneSearchesTheSpokenWords() throws Exception {
        SearchActivity search = openSearch();
        search.findViewById(R.id.img_sound).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The voice overlay is the newest window, so it sits last in the list.
        View overlay = windows.get(windows.size() - 1);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);

        // The recognizer is given what it will hear; the box later shows "长河", so the trailing "。"
        // is dropped before searching.
        SpeechRecognizer.setSpokenText("长河。");
        View mic = overlay.findViewById(R.id.search_recording);
        long now = SystemClock.uptimeMillis();
        // A press and a release 500 ms later make a hold; the release starts recognition and
        // closes the overlay.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(VoiceSearchView.shown);

        assertTrue(runner.runUntil(() -> AppRunner.texts(search).contains("主演：王然,李青"), 10000));
        assertEquals("长河", ((EditText) search.findViewById(R.id.edittext)).getText().toString());
    }
}
