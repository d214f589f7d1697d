/*
 * Keeps one TextView per adapter page inside a LinearLayout, which is the scroll view's only
 * child. setViewPager rebuilds the tabs and listens for page changes. Each style setter and each
 * page change calls updateTabs, which recolours every tab and centres the current one. The tab
 * count is read only in setViewPager, so it must be called again after the adapter's count
 * changes.
 */
package com.velbeno.alpha.ningxia.ui.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

/**
 * A scrolling strip of tabs, one per page of a ViewPager, titled by the adapter's page titles.
 * Tapping a tab shows its page; the tab of the shown page takes the selected colour and
 * background and is scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private boolean weight;
    /**
     * Colours are resource ids, resolved with getColor on each update. The backgrounds start at 0,
     * which setBackgroundResource takes as no background.
     */
    private int selectedColor = R.color.core_tab_selected;
    private int unSelectedColor = R.color.core_tab_unselected;
    private int selectedBackground;
    private int unSelectedBackground;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every pager ever passed in keeps its listener. This check makes the listeners on
                // earlier pagers do nothing once another pager has been set.
                if (viewPager == pager) {
                    updateTabs();
                }
            }
        });
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each tab's listener keeps its own copy of the position, so a tap selects that tab's
            // page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 12 dp in pixels, for example 36 px at density 3.0.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabLayout.addView(tab);
        }
        applyWeight();
        updateTabs();
    }

    /**
     * True shares the width among the tabs; false lets each take its title's width.
     */
    public void setWeight(boolean weight) {
        this.weight = weight;
        applyWeight();
    }

    public void setSelectedColor(int colorRes) {
        selectedColor = colorRes;
        updateTabs();
    }

    public void setUnSelectedColor(int colorRes) {
        unSelectedColor = colorRes;
        updateTabs();
    }

    public void setSelectedBackground(int res) {
        selectedBackground = res;
        updateTabs();
    }

    public void setUnSelectedBackground(int res) {
        unSelectedBackground = res;
        updateTabs();
    }

    private void applyWeight() {
        // With weight on, fillViewport stretches the strip to the scroll view's width, and the 1f
        // weights split it evenly among tabs of zero base width. With weight off, the strip is as
        // wide as its titles and scrolls.
        setFillViewport(weight);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setLayoutParams(weight
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void updateTabs() {
        // The value is -1 before a pager is set, so no tab counts as selected and nothing scrolls.
        int current = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == current;
            tab.setTextColor(getResources().getColor(selected ? selectedColor : unSelectedColor));
            tab.setBackgroundResource(selected ? selectedBackground : unSelectedBackground);
        }
        if (current >= 0 && current < tabLayout.getChildCount()) {
            final View tab = tabLayout.getChildAt(current);
            // Posted so the scroll runs after layout, when getLeft and getWidth hold measured
            // values. For example, a 200 px tab at left 500 in a 400 px view scrolls to 500 − (400
            // − 200) / 2 = 400, which centres it. Targets below 0 or past the end are clamped by
            // smoothScrollTo.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
