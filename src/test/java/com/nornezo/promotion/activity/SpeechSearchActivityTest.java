/*
 * Starts the backend on ports 80 and 8090 and runs the column initialisation before the test, then
 * opens the voice search screen. The test waits for the first hot word slot to fill. It checks
 * that the fifth slot is hidden and that the four words are saved, joined by "&", under the
 * "hotkeywords" key. It then sets the recognizer's result and presses and releases the microphone
 * image. The screen must finish with result code 101 and the spoken word in "searchword".
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.nornezo.platform.WasuColumn;
import com.velbeno.alpha.anhui.R;
import com.velbeno.alpha.ningxia.start.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** Voice search: hot words of the keyword column, kept for the next opening; what was said goes back as the search word. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSearchActivityTest {

    @Before
    public void startBackend() throws Exception {
        // Started first, since Init is asserted to succeed right after and the screen's hot word
        // request follows it.
        StandInServer.start(80, 8090);
        // the system init of the other version's start, which stores the column list
        assertTrue(new WasuColumn(RuntimeEnvironment.getApplication(), null).Init());
    }

    @After
    public void stopBackend() {
        // Stopped after each test so that the next test's start can take the same ports again.
        StandInServer.stop();
    }

    @Test
    public void showsAndKeepsTheHotWordsAndReturnsTheSpokenWord() throws Exception {
        AppRunner runner = new AppRunner();
        Activity search = Robolectric.buildActivity(SpeechSearchActivity.class).setup().get();
        TextView first = (TextView) search.findViewById(R.id.hotword1);
        // runUntil keeps the app running until the first slot shows the expected word, for at most
        // 10000 ms.
        assertTrue(runner.runUntil(() -> first.getText().toString().equals("远山来信"), 10000));
        // Four saved words fill slots one to four, which leaves slot five GONE.
        assertEquals(View.GONE, search.findViewById(R.id.hotword5).getVisibility());
        assertEquals("远山来信&长河&周末厨房&新闻",
                search.getSharedPreferences("hotkeyword", Context.MODE_PRIVATE).getString("hotkeywords", ""));

        // Set before the touch, so the recognizer reports this text when the press ends.
        SpeechRecognizer.setSpokenText("长河");
        View record = search.findViewById(R.id.img_searchspeech);
        // A down event and then an up event on the same view make one press and release; the
        // result is read right after the up event, with no looper run in between.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(101, shadowOf(search).getResultCode());
        assertEquals("长河", shadowOf(search).getResultIntent().getStringExtra("searchword"));
        assertTrue(search.isFinishing());
    }
}
