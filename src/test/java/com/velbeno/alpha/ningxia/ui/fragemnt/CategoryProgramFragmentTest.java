/*
 * Walks from the film tab's last section to its more page, then checks the paged grid that
 * CategoryMoreAtivity shows for folder 1002465. The test scrolls the section list to its end so
 * the 网络大电影 section is laid out, and taps that section's more button. It then checks the
 * three-column layout, loads page 2 by scrolling, reads the intent a poster starts, and pulls down
 * to refresh. Each step waits on the adapter's item count. The refresh comes after page 2 has
 * loaded, so a count of 15 afterwards shows the list was reset rather than left as it was.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.activity.CategoryMoreAtivity;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paged folder list, on the more page (12) that a section of the Home tab's film page opens. */
@RunWith(RobolectricTestRunner.class)
public class CategoryProgramFragmentTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void sectionMoreListsItsFolderInThreeColumnsPageByPage() throws Exception {
        AppRunner runner = new AppRunner();
        View home = runner.startMain().getWindow().getDecorView();
        AppRunner.find(home, "电影").performClick();
        runner.runUntil(() -> AppRunner.find(home, "华语好选") != null, 10000);
        // A section row's parent is the RecyclerView that holds all the film tab's sections.
        RecyclerView sections = (RecyclerView) AppRunner.row(AppRunner.find(home, "华语好选")).getParent();
        // Rows off screen are not laid out, so the list is scrolled to its last section before
        // 网络大电影 is searched for.
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        runner.run(300);
        ((View) AppRunner.find(home, "网络大电影").getParent()).findViewById(R.id.more_layout).performClick();
        Activity more = runner.runUntil(CategoryMoreAtivity.class, 3000);
        View page = more.getWindow().getDecorView();
        runner.runUntil(() -> AppRunner.find(page, "网络电影01") != null, 10000);

        // folder 1002465 is listed 15 to a page in three columns
        RecyclerView grid = (RecyclerView) AppRunner.row(AppRunner.find(page, "网络电影01")).getParent();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        PullRecyclerView<?> pull = (PullRecyclerView<?>) page.findViewById(R.id.pullrecyclerview);
        // Page 1 holds 15 items.
        assertEquals(15, pull.getBaseRecyclerViewAdapter().getItemCount());

        // scrolling to the end appends page 2 and tells the list of each appended item
        final int[] inserted = {0};
        pull.getBaseRecyclerViewAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        grid.scrollBy(0, 10000);
        runner.runUntil(() -> pull.getBaseRecyclerViewAdapter().getItemCount() > 15, 10000);
        // Page 2 adds one item, making 16. An inserted count of 1 shows the item was appended as
        // an insert; a full notifyDataSetChanged would not call onItemRangeInserted.
        assertEquals(16, pull.getBaseRecyclerViewAdapter().getItemCount());
        assertEquals(1, inserted[0]);
        // A second scroll brings the newly appended 16th item into view before it is looked up.
        grid.scrollBy(0, 10000);
        runner.run(200);

        // a poster opens the player with the folder as parent
        AppRunner.row(AppRunner.find(page, "网络电影16")).findViewById(R.id.img_ico).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(player);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1002465", player.getStringExtra("parent_code"));
        assertEquals("1", player.getStringExtra("position"));
        assertEquals("30000116", ((Content) player.getSerializableExtra("content")).code);

        // pulled down at the top, the list starts again from page 1
        grid.scrollToPosition(0);
        runner.run(200);
        AppRunner.pull(pull);
        // Back at 15 items, and with the first item showing again, the refresh has replaced the
        // list rather than appended to it.
        runner.runUntil(() -> pull.getBaseRecyclerViewAdapter().getItemCount() == 15, 10000);
        runner.run(200);
        assertEquals(15, pull.getBaseRecyclerViewAdapter().getItemCount());
        assertNotNull(AppRunner.find(page, "网络电影01"));
    }
}
