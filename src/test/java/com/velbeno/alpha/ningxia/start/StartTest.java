/*
 * Tests the start from the manifest's launcher activity, with the Backend rule running
 * StandInServer on ports 80 and 8090 for each test. A fresh AppRunner per test launches the app
 * and follows each activity it starts. classes() turns the runner's visited list into classes so
 * the order of pages can be compared. A first run passes through the guide, while startMain()
 * stores isFirstIn as "FALSE" beforehand so the guide is skipped.
 */
package com.velbeno.alpha.ningxia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.activity.ActivityMain;
import com.velbeno.alpha.ningxia.ui.activity.GuideActivity;
import com.velbeno.alpha.ningxia.ui.activity.WelcomeActivity;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabCategoryFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabHomeFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabLiveFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.TabUserFragment;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The program's start from its launcher, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void firstRunGoesThroughTheGuideToTheMainPage() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.runUntil(ActivityMain.class, 20000);

        assertEquals(Arrays.<Class<?>>asList(WelcomeActivity.class, GuideActivity.class, ActivityMain.class), classes(runner.visited));
        // The guide leaves this flag so that the next start skips it.
        assertEquals("FALSE", PlayerPreferences.getInstance().getString("isFirstIn"));
    }

    @Test
    public void laterRunGoesStraightToTheMainPageWithItsHomeTabFromTheCatalog() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        List<String> home = Arrays.asList("精选", "电视剧", "远山来信", "新闻频道");
        // runUntil gives up after 10 s without failing; the assertion below does the failing and
        // prints the texts it found.
        runner.runUntil(() -> AppRunner.texts(main).containsAll(home), 10000);

        assertEquals(Arrays.<Class<?>>asList(WelcomeActivity.class, ActivityMain.class), classes(runner.visited));
        List<String> texts = AppRunner.texts(main);
        assertTrue(texts.toString(), texts.containsAll(home));
    }

    @Test
    public void mainPageSwitchesToEachOfItsFourTabs() throws Exception {
        AppRunner runner = new AppRunner();
        FragmentActivity main = (FragmentActivity) runner.startMain();
        // These arrays run in parallel: clicking tabs[i] must leave only shown[i] visible and
        // tabs[i] selected. The Home tab comes last, after the others have been shown.
        int[] tabs = {R.id.tab_tv_category, R.id.tab_tv_live, R.id.tab_tv_user, R.id.tab_tv_main};
        Class<?>[] shown = {TabCategoryFragment.class, TabLiveFragment.class, TabUserFragment.class, TabHomeFragment.class};

        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            runner.run(200);
            List<Class<?>> visible = new ArrayList<Class<?>>();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Fragments of other classes are ignored, and of the four tab fragments only those
                // added and not hidden count.
                if (Arrays.asList(shown).contains(fragment.getClass()) && fragment.isAdded() && !fragment.isHidden()) {
                    visible.add(fragment.getClass());
                }
            }
            // The expected list holds one class, so two visible tabs also fail here.
            assertEquals(Arrays.<Class<?>>asList(shown[i]), visible);
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }

    /**
     * Keeps the order of visited, which the assertions compare.
     */
    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> out = new ArrayList<Class<?>>();
        for (Activity activity : activities) {
            out.add(activity.getClass());
        }
        return out;
    }
}
