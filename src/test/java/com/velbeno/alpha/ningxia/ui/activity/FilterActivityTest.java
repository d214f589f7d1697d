/*
 * Drives the filter page through the real app under Robolectric. openFilter starts the main
 * activity, taps a "more" entry on the home page, waits for FilterActivity and its first list,
 * then calls settle so every network call finishes. The tests read the shown titles back through
 * names and tap filter chips in the filter2 and filter3 rows, checking that each change reloads
 * the list. openFilter sets the runner field that settle uses, so settle works only after
 * openFilter has run.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.PullRecyclerView;
import com.nornezo.okhttp.OkHttpUtils;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dispatcher;

/** The filter page (3), opened from the "more" of a section of the Home tab's featured page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FilterActivityTest {

    @Rule
    public final Backend backend = new Backend();

    private AppRunner runner;

    private View openFilter(String more) throws Exception {
        runner = new AppRunner();
        View home = runner.startMain().getWindow().getDecorView();
        // The home page's sections arrive asynchronously, so the "more" text can take seconds to
        // appear; the tap then goes to its parent view.
        runner.runUntil(() -> AppRunner.find(home, more) != null, 10000);
        ((View) AppRunner.find(home, more).getParent()).performClick();
        Activity filter = runner.runUntil(FilterActivity.class, 3000);
        View page = filter.getWindow().getDecorView();
        runner.runUntil(() -> !names(page).isEmpty(), 10000);
        // the page asks for its first list twice (onCreate and the list's first refresh): a late reply would overwrite a filter's
        settle();
        return page;
    }

    /** Waits until no request is in flight, as a user waits for a list to finish loading. */
    private void settle() throws Exception {
        // Counting queued calls as well as running ones keeps settle waiting for a request that
        // has not yet got a connection.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        runner.runUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0, 10000);
        // The extra 200 ms lets the main thread hand the last reply to the list after the
        // dispatcher has emptied.
        runner.run(200);
    }

    @Test
    public void seriesFilterListsTheSeriesLibraryWithSeriesTypes() throws Exception {
        View page = openFilter("更多热剧");

        assertEquals("电视剧", ((TextView) page.findViewById(R.id.topCenterText)).getText().toString());
        // The series library answers with exactly these two titles in this order; an extra or
        // reordered row fails here.
        assertEquals(Arrays.asList("长河", "城南旧事录"), names(page));
        assertNotNull(AppRunner.find(page.findViewById(R.id.filter2), "古装"));
    }

    @Test
    public void changingAFilterReloadsTheFilmLibrary() throws Exception {
        View page = openFilter("更多大片");
        assertEquals(Arrays.asList("远山来信", "北极星航线"), names(page));
        // Unlike the series page above, the film page offers no "古装" type.
        assertNull(AppRunner.find(page.findViewById(R.id.filter2), "古装"));

        AppRunner.find(page.findViewById(R.id.filter3), "欧美").performClick();
        // Picking the "欧美" region narrows the two films to one.
        runner.runUntil(() -> names(page).size() == 1, 10000);
        assertEquals(Arrays.asList("北极星航线"), names(page));

        AppRunner.find(page.findViewById(R.id.filter2), "爱情").performClick();
        // An empty result can't be awaited like a shorter list, since the list could read as empty
        // before the reply lands; settle waits for the request itself.
        settle();
        assertEquals(Arrays.asList(), names(page));
        AppRunner.find(page.findViewById(R.id.filter3), "全部地区").performClick();
        // Filters combine: with "爱情" still picked, "欧美" gave no film, while resetting the region
        // to "全部地区" gives "远山来信".
        runner.runUntil(() -> !names(page).isEmpty(), 10000);
        assertEquals(Arrays.asList("远山来信"), names(page));
    }

    private static List<String> names(View page) {
        RecyclerView list = ((PullRecyclerView<?>) page.findViewById(R.id.pullrecyclerview)).getRecyclerView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            // Only rows the RecyclerView has laid out are its children, which is why the class
            // asks for a 2400dp-tall screen; a hidden list counts as empty even if it still holds
            // rows.
            if (name != null && list.getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
