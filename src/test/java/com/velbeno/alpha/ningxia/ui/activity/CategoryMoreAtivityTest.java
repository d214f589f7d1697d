/*
 * Walks from the Home tab's variety section to its more page, finding views by their text through
 * AppRunner.find and polling with runUntil until the content has loaded. The first test checks the
 * page's title, its two tabs and which tab is selected. The second builds the page again from the
 * same Intent, recreates it and counts the fragments in the more container.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The more page (12) of a second-level folder, opened from a section of the Home tab's variety page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMoreAtivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void sectionMoreOpensTheCategoryTabsAtTheSectionsFolder() throws Exception {
        AppRunner runner = new AppRunner();
        View home = runner.startMain().getWindow().getDecorView();
        AppRunner.find(home, "综艺").performClick();
        // find returns null until the section is shown, so the test polls for up to 10 s before
        // clicking that section's more view.
        runner.runUntil(() -> AppRunner.find(home, "最火") != null, 10000);
        ((View) AppRunner.find(home, "最火").getParent()).findViewById(R.id.more_layout).performClick();
        Activity more = runner.runUntil(CategoryMoreAtivity.class, 3000);
        View page = more.getWindow().getDecorView();
        // Waits for an item of the folder's list to appear before any assertion reads the page.
        runner.runUntil(() -> AppRunner.find(page, "周末厨房") != null, 10000);

        assertEquals("综艺", ((TextView) page.findViewById(R.id.topCenterText)).getText().toString());
        ViewPager tabs = (ViewPager) page.findViewById(R.id.program_viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        // Pins which of the two tabs opens: the current item must carry the section folder's
        // title, not simply be the first.
        assertEquals("综艺库", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        assertNotNull(AppRunner.find(page.findViewById(R.id.program_indicator), "综艺头条"));
    }

    @Test
    public void aRecreatedMorePageHoldsOneList() throws Exception {
        AppRunner runner = new AppRunner();
        View home = runner.startMain().getWindow().getDecorView();
        AppRunner.find(home, "综艺").performClick();
        runner.runUntil(() -> AppRunner.find(home, "最火") != null, 10000);
        ((View) AppRunner.find(home, "最火").getParent()).findViewById(R.id.more_layout).performClick();
        Intent intent = runner.runUntil(CategoryMoreAtivity.class, 3000).getIntent();
        // A second activity is built from the captured Intent, so recreation can be driven through
        // its controller.
        ActivityController<CategoryMoreAtivity> controller = Robolectric.buildActivity(CategoryMoreAtivity.class, intent).setup();
        controller.recreate(); // as on a rotation
        runner.run(200);
        // Exactly one fragment may sit in more_framelayout after recreation; a restored fragment
        // plus a newly added one would count 2.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.more_framelayout).count());
    }
}
