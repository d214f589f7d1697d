/*
 * Signs a user in, adds three watch records to the user centre, opens the history page from the
 * user tab and checks how records are listed and deleted in edit mode. The list is newest first,
 * so "长河", added last, heads it. Progress text comes from each record's two numbers: 120 of 120
 * reads "已看完", 61 of 120 is about 50.8% and reads "已观看51%", and 0 of 0 reads "已观看0%". After the
 * deletion the page is opened again by its number to read what the user centre kept.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.state.BoolHolder;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** History page (14): what the user watched, from the stand-in user centre, deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void editModeDeletesTheSelectedRecordsAndWithoutASelectionSendsNothing() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        Activity main = runner.startMain();
        // Records go in after the main page starts but before the history page opens, so its first
        // load sees all three.
        AppRunner.addToUserCentre("addHistory", "open1", "30000001", "远山来信", 61, 120);
        AppRunner.addToUserCentre("addHistory", "open1", "30000002", "北极星航线", 0, 0);
        AppRunner.addToUserCentre("addHistory", "open1", "30000011", "长河", 120, 120);
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        main.findViewById(R.id.layout_history).performClick();
        HistoryActivity history = (HistoryActivity) runner.runUntil(HistoryActivity.class, 2000);
        runner.runUntil(() -> AppRunner.texts(history).contains("远山来信"), 5000);
        assertEquals(Arrays.asList("观看记录", "今天", "长河", "已看完", "北极星航线", "已观看0%", "远山来信", "已观看51%"),
                AppRunner.texts(history));

        history.findViewById(R.id.topRightImg).performClick(); // edit mode
        history.findViewById(R.id.tv_del).performClick();
        assertNull(history.loadingDialog); // nothing selected: nothing sent, no spinner left up

        List<Object> events = AppRunner.recordEvents();
        RecyclerView rows = ((PullRecyclerView) history.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        // Rows 0 and 2 are "长河" and "远山来信", which leaves "北极星航线" unselected.
        rows.getChildAt(0).findViewById(R.id.item_check).performClick();
        rows.getChildAt(2).findViewById(R.id.item_check).performClick();
        history.findViewById(R.id.tv_del).performClick();
        runner.runUntil(() -> "删除观看记录成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The spinner put up for the deletion is dismissed once the reply arrives.
        assertFalse(history.loadingDialog.isShowing());
        assertTrue(events.toString(), events.stream().anyMatch(BoolHolder.class::isInstance));

        // the user centre keeps only the record left unselected
        Activity reopened = runner.open(14, null);
        runner.runUntil(() -> AppRunner.texts(reopened).contains("北极星航线"), 5000);
        assertEquals(Arrays.asList("观看记录", "今天", "北极星航线", "已观看0%"), AppRunner.texts(reopened));
    }
}
