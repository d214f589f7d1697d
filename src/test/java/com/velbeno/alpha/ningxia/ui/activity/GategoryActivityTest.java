/*
 * Opens category pages from the main page's category tab. It checks which fragment each category
 * puts in category_framelayout, the title's switcher grid, the search button, a retry after a
 * failed request, the live category's tabs and banner, and that a recreated page holds a single
 * list fragment. categoryTab starts the main activity and sets the runner field, so open and the
 * waits in each test depend on it running first. Intents the page starts are read back from the
 * application shadow rather than followed.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryFashionFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryListFragmentPro;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryProgramFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryProgramsFragment;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import server.StandInServer;

/** The category page (2), opened from the main page's category tab. */
@RunWith(RobolectricTestRunner.class)
public class GategoryActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private AppRunner runner;

    private View categoryTab() throws Exception {
        runner = new AppRunner();
        View main = runner.startMain().getWindow().getDecorView();
        main.findViewById(R.id.tab_tv_category).performClick();
        // The 200 ms run lets the tab switch finish before a row is looked up.
        runner.run(200);
        return main;
    }

    private FragmentActivity open(View tab, String name) throws Exception {
        // row turns the found text into its whole row, and the row takes the tap.
        AppRunner.row(AppRunner.find(tab, name)).performClick();
        // Waits up to 3 s for the category page to be on top; shown needs it as a
        // FragmentActivity.
        return (FragmentActivity) runner.runUntil(GategoryActivity.class, 3000);
    }

    @Test
    public void categoryPageShowsTheCategoryAndItsGridSwitchesToAnother() throws Exception {
        FragmentActivity page = open(categoryTab(), "纪录片");
        View root = page.getWindow().getDecorView();
        // Waiting on a title from the list, not on the header, ties the checks below to loaded
        // data.
        runner.runUntil(() -> AppRunner.find(root, "北极星航线") != null, 10000);
        TextView title = (TextView) root.findViewById(R.id.topCenterText);
        assertEquals("纪录片", title.getText().toString());
        assertTrue(AppRunner.texts(page).containsAll(Arrays.asList("自然", "人文", "北极星航线")));
        // Each category kind puts in its own fragment: "纪录片" gives CategoryProgramsFragment, later
        // "电视剧" gives CategoryListFragmentPro and "4K" gives CategoryProgramFragment.
        assertTrue(shown(page) instanceof CategoryProgramsFragment);
        View grid = root.findViewById(R.id.grid_view);
        // The grid starts hidden and opens only from a tap on the title.
        assertEquals(View.GONE, grid.getVisibility());

        // the title opens the grid of the other categories, live left out
        title.performClick();
        runner.run(300);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertNull(AppRunner.find(grid, "直播"));
        AppRunner.row(AppRunner.find(grid, "电视剧")).performClick();
        runner.runUntil(() -> AppRunner.find(root, "城南旧事录") != null, 10000);
        // Picking from the grid renames the title and closes the grid again.
        assertEquals("电视剧", title.getText().toString());
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(shown(page) instanceof CategoryListFragmentPro);

        title.performClick();
        runner.run(300);
        AppRunner.row(AppRunner.find(grid, "4K")).performClick();
        // "4K" is checked after a fixed 500 ms rather than after a waited-for title.
        runner.run(500);
        assertEquals("4K", title.getText().toString());
        assertTrue(shown(page) instanceof CategoryProgramFragment);

        root.findViewById(R.id.topRightImg).performClick();
        // getNextStartedActivity reads the intent the tap started; the search page itself is not
        // run.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void failedFolderRequestShowsTheEmptyViewThatRetriesWhenTapped() throws Exception {
        View tab = categoryTab();
        // The server stops only after the main page has loaded, so just the category page's
        // requests fail.
        StandInServer.stop();
        View root = open(tab, "纪录片").getWindow().getDecorView();
        View empty = root.findViewById(R.id.emptyview);
        runner.runUntil(() -> empty.getVisibility() == View.VISIBLE, 10000);
        assertNull(AppRunner.find(root, "自然"));

        // Restarting on the same ports, 80 and 8090, lets the retry reach the server.
        StandInServer.start(80, 8090);
        empty.performClick();
        runner.runUntil(() -> AppRunner.find(root, "北极星航线") != null, 10000);
        // A successful retry hides the empty view and brings in the folders.
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(AppRunner.find(root, "自然") != null);
    }

    @Test
    public void liveCategoryShowsItsFocusBannerAndTheVisibleChannelFolders() throws Exception {
        FragmentActivity page = open(categoryTab(), "直播");
        View root = page.getWindow().getDecorView();
        runner.runUntil(() -> AppRunner.find(root, "电影频道") != null, 10000);
        assertTrue(shown(page) instanceof CategoryFashionFragment);

        // folders 1002535 and the hidden 1002536 get no tab
        ViewPager tabs = (ViewPager) root.findViewById(R.id.program_viewPager);
        // Only two folders become tabs, in this order.
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals(Arrays.asList("热门频道", "影视频道"), Arrays.asList(tabs.getAdapter().getPageTitle(0), tabs.getAdapter().getPageTitle(1)));

        // the banner holds the focus folder's channel, and opens it live
        View banner = root.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((ViewGroup) banner.findViewById(R.id.bv_viewPager)).getChildAt(0).performClick();
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1002532", live.getStringExtra("parent_code"));
        // The live channel is opened with no "position" extra.
        assertFalse(live.hasExtra("position"));
    }

    @Test
    public void aRecreatedCategoryPageHoldsOneList() throws Exception {
        Intent intent = open(categoryTab(), "纪录片").getIntent();
        // A second activity is built from the same intent so that its recreate can be driven
        // through the controller.
        ActivityController<GategoryActivity> controller = Robolectric.buildActivity(GategoryActivity.class, intent).setup();
        controller.recreate(); // as on a rotation
        runner.run(200);
        // If the restored fragment stayed and the page added a fresh one on recreate, this count
        // would be 2.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.category_framelayout).count());
    }

    private static Object shown(FragmentActivity page) {
        // Returns the fragment now in the container, or null if there is none.
        return page.getSupportFragmentManager().findFragmentById(R.id.category_framelayout);
    }
}
