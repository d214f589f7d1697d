/*
 * Seeds favourites for a signed-in user with AppRunner.addToUserCentre, opens the favourites page,
 * and reads it as a flat list of texts. In edit mode, rows are ticked through their item_check
 * view and tv_del deletes them; each test then reopens the page to see which records remain. The
 * first test also checks that deleting with nothing ticked creates no loading dialog, and that a
 * FlagState event follows a successful delete. The second checks that the filter hides a news item
 * and that a ticked item hidden by it is not deleted.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.state.FlagState;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Favourites page (11): the user's favourites in the stand-in user centre, deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void editModeDeletesTheSelectedFavouritesAndWithoutASelectionSendsNothing() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        Activity main = runner.startMain();
        // The two numbers set the progress text, as the expected list shows: 30 and 200 read as 15
        // percent watched, 0 and 0 as 0 percent, 200 and 200 as finished.
        AppRunner.addToUserCentre("addCollection", "open1", "30000001", "远山来信", 30, 200);
        AppRunner.addToUserCentre("addCollection", "open1", "30000002", "北极星航线", 0, 0);
        AppRunner.addToUserCentre("addCollection", "open1", "30000011", "长河", 200, 200);
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        main.findViewById(R.id.layout_fav).performClick();
        CollectionActivity favourites = (CollectionActivity) runner.runUntil(CollectionActivity.class, 2000);
        runner.runUntil(() -> AppRunner.texts(favourites).contains("远山来信"), 5000);
        // Listed newest first: the last record added heads the list.
        assertEquals(Arrays.asList("我的收藏", "今天", "长河", "已看完", "北极星航线", "已观看0%", "远山来信", "已观看15%"),
                AppRunner.texts(favourites));

        favourites.findViewById(R.id.topRightImg).performClick(); // edit mode
        favourites.findViewById(R.id.tv_del).performClick();
        assertNull(favourites.loadingDialog); // nothing selected: nothing sent, no spinner left up

        // Recording starts before the delete, so the FlagState posted afterwards is captured.
        List<Object> events = AppRunner.recordEvents();
        RecyclerView rows = ((PullRecyclerView) favourites.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        // Ticks children 0 and 2, the first and last rows, leaving the middle record as the only
        // survivor.
        rows.getChildAt(0).findViewById(R.id.item_check).performClick();
        rows.getChildAt(2).findViewById(R.id.item_check).performClick();
        favourites.findViewById(R.id.tv_del).performClick();
        runner.runUntil(() -> "删除收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A dialog exists once a delete is sent, and it must be dismissed by the time the success
        // toast shows.
        assertFalse(favourites.loadingDialog.isShowing());
        assertTrue(events.toString(), events.stream().anyMatch(FlagState.class::isInstance));

        // the user centre keeps only the record left unselected
        Activity reopened = runner.open(11, null);
        runner.runUntil(() -> AppRunner.texts(reopened).contains("北极星航线"), 5000);
        assertEquals(Arrays.asList("我的收藏", "今天", "北极星航线", "已观看0%"), AppRunner.texts(reopened));
    }

    @Test
    public void theFilterHidesNewsAtTheFirstTapAndAHiddenPickIsNotDeleted() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signIn("13800001111", "open1");
        runner.startMain();
        AppRunner.addToUserCentre("addCollection", "open1", "30000001", "远山来信", 30, 200);
        // This overload also sets a category; the news category is the one the filter hides.
        AppRunner.addToUserCentre("addCollection", "open1", "30000021", "晚间快讯", "新闻/资讯", 0, 0);
        Activity favourites = runner.open(11, null);
        runner.runUntil(() -> AppRunner.texts(favourites).contains("远山来信"), 5000);

        favourites.findViewById(R.id.topRightImg).performClick(); // edit mode
        RecyclerView rows = ((PullRecyclerView) favourites.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        rows.getChildAt(0).findViewById(R.id.item_check).performClick(); // the news, newest first
        // img_check toggles the filter after the news row was already ticked.
        favourites.findViewById(R.id.img_check).performClick();
        runner.run(100);
        assertFalse(AppRunner.texts(favourites).contains("晚间快讯"));
        assertEquals("全选", ((TextView) favourites.findViewById(R.id.tv_all)).getText().toString());
        // Deletes while the ticked news is hidden; the reopened page shows it survived, so a
        // hidden pick is left out of the delete.
        favourites.findViewById(R.id.tv_del).performClick();
        runner.run(1000);

        Activity reopened = runner.open(11, null);
        runner.runUntil(() -> AppRunner.texts(reopened).contains("远山来信"), 5000);
        assertTrue(AppRunner.texts(reopened).contains("晚间快讯"));
    }
}
