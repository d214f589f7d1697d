package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        runner.runUntil(() -> AppRunner.find(home, "最火") != null, 10000);
        ((View) AppRunner.find(home, "最火").getParent()).findViewById(R.id.more_layout).performClick();
        Activity more = runner.runUntil(CategoryMoreAtivity.class, 3000);
        View page = more.getWindow().getDecorView();
        runner.runUntil(() -> AppRunner.find(page, "周末厨房") != null, 10000);

        assertEquals("综艺", ((TextView) page.findViewById(R.id.topCenterText)).getText().toString());
        ViewPager tabs = (ViewPager) page.findViewById(R.id.program_viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("综艺库", tabs.getAdapter().getPageTitle(tabs.getCurrentItem()));
        assertNotNull(AppRunner.find(page.findViewById(R.id.program_indicator), "综艺头条"));
    }
}
