/*
 * Checks the Home tab pages that build their sections from the catalog, served through the Backend
 * rule on a tall 360×2400 dp screen. The first test reads the featured page. It checks the section
 * order and the programme each live channel is showing now, then checks the intents that a poster
 * tap and a channel tap start. The second test opens the series tab through the view pager and
 * follows its filter entry. The third adds a kids category to the static AppState.categories and
 * opens page 2 for it. It checks that the more button of the kids section starts
 * CategoryMoreAtivity, and a finally block removes the category again so later tests see the list
 * unchanged.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nornezo.sdk.models.catalog.Content;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.model.enums.PlayFrom;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.activity.CategoryMoreAtivity;
import com.velbeno.alpha.ningxia.ui.activity.FilterActivity;
import com.velbeno.alpha.ningxia.ui.wasuplayer.VideoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The Home tab's featured page: banner, live strip and sections from the catalog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CategoryListFragmentProTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void featuredPageShowsLiveStripAndSectionsInOrderAndOpensWhatIsTapped() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        View home = main.getWindow().getDecorView();
        // 更多大片 is the last of the sections checked below, so waiting for it waits for the whole
        // page.
        runner.runUntil(() -> AppRunner.find(home, "更多大片") != null, 10000);

        // sections come in their configured order, whatever order the replies arrive in
        List<String> texts = AppRunner.texts(main);
        // indexOf gives -1 for a missing text, so the chain below fails for a missing section as
        // well as for one out of order; for example, films = -1 breaks shows < films.
        int hot = texts.indexOf("热门推荐"), series = texts.indexOf("更多热剧"), shows = texts.indexOf("更多热门综艺"), films = texts.indexOf("更多大片");
        // The full text list is the failure message, to show what the page actually held.
        assertTrue(texts.toString(), 0 <= hot && hot < series && series < shows && shows < films);

        // the live strip shows what each channel plays now
        View news = AppRunner.row(AppRunner.find(home, "新闻频道"));
        TextView programme = (TextView) news.findViewById(R.id.tv_name1);
        runner.runUntil(() -> programme.getText().length() > 0, 10000); // the channel's schedule has a reply of its own
        String now = programme.getText().toString();
        // Which programme is on now depends on the clock, so any of the channel's four news
        // programmes is accepted.
        assertTrue(now, Arrays.asList("夜间新闻", "早间新闻", "午间新闻", "晚间新闻").contains(now));

        // a poster opens the player under its section's folder; a channel opens live
        View section = AppRunner.row(AppRunner.find(home, "更多热剧"));
        // row() climbs from the found title to its item view; the poster image inside it is what
        // starts the player.
        AppRunner.row(AppRunner.find(section, "城南旧事录")).findViewById(R.id.img_ico).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // parent_code is the folder of the section the poster sits in, 1002575, not the poster's
        // own content code.
        assertEquals("1002575", player.getStringExtra("parent_code"));
        assertEquals("1", player.getStringExtra("position"));
        assertEquals("30000012", ((Content) player.getSerializableExtra("content")).code);

        news.findViewById(R.id.layout1).performClick();
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1002532", live.getStringExtra("parent_code"));
        // The from extra carries PlayFrom.Live; the -1 default makes a missing extra fail the
        // comparison.
        assertEquals(PlayFrom.Live.value(), live.getIntExtra("from", -1));
        assertEquals("30000041", ((Content) live.getSerializableExtra("content")).code);
    }

    @Test
    public void seriesPageKeepsItsFilterEntryOnceLoadedAndItOpensTheFilterPage() throws Exception {
        AppRunner runner = new AppRunner();
        View home = runner.startMain().getWindow().getDecorView();
        AppRunner.find(home, "电视剧").performClick();
        runner.run(100);
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_activity_viewPager);
        // Gets the fragment at the pager's current position, after the tap on 电视剧, to search only
        // the series page's views.
        View series = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        runner.runUntil(() -> AppRunner.find(series, "城南旧事录") != null, 10000);

        TextView filter = AppRunner.find(series, "筛选");
        assertNotNull(filter);
        filter.performClick();
        assertTrue(runner.runUntil(FilterActivity.class, 3000) instanceof FilterActivity);
    }

    @Test
    public void kidsSectionMoreOpensTheKidsCategory() throws Exception {
        CategoryDO kids = new CategoryDO();
        kids.name = "少儿";
        // The added category shares the app's pcid, so it sits under the same parent as the
        // built-in categories.
        kids.pcid = AppState.pcid;
        kids.cid = "1004009";
        kids.type_name = "sr";
        AppState.categories.add(kids); // this build lists no kids category of its own
        try {
            AppRunner runner = new AppRunner();
            runner.startMain();
            Bundle params = new Bundle();
            params.putBoolean("isCategory", true);
            params.putSerializable("category", kids);
            // Page 2 is opened in category mode with the kids category object as its input.
            Activity page = runner.open(2, params);
            runner.runUntil(() -> AppRunner.find(page, "少儿剧场") != null, 10000);

            AppRunner.row(AppRunner.find(page, "少儿剧场")).findViewById(R.id.more_layout).performClick();
            Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CategoryMoreAtivity.class.getName(), more.getComponent().getClassName());
            assertEquals("1004009", more.getStringExtra("categoryCode"));
            // categoryCode is the category's cid, while curFolderCode is the folder of the kids
            // section, 1004010.
            assertEquals("1004010", more.getStringExtra("curFolderCode"));
        } finally {
            // The category list is static and shared, so removing the added category here, even
            // when an assertion fails, keeps it out of other tests.
            AppState.categories.remove(kids);
        }
    }
}
