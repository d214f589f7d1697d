/*
 * Shows search results for a keyword as five tabbed pages in a ViewPager. Each page is a
 * SearchResultProgramFragment built with the keyword and a fixed type string for its position.
 * onActivityCreated reads the keyword and sets up the tabs and pager. refreshFragments passes a
 * new keyword to the pages that currently exist, and it stores the keyword so pages created later
 * use it too. SearchPagerAdapter tracks the live pages in a SparseArray keyed by position.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.ui.components.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {
    @ViewInject(R.id.search_indicator)
    TabPageIndicator tabIndicator;
    @ViewInject(R.id.search_viewPager)
    ViewPager viewPager;

    private String keyWord = "";
    private List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_search_result, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            keyWord = getArguments().getString("keyWord");
            // The views are set up only when arguments are present, so without a keyword the pager
            // has no adapter.
            initViews();
        }
    }

    private void initViews() {
        tabIndicator.setPadding(0, getResources().getDimensionPixelSize(R.dimen.VDP_10),
                0, getResources().getDimensionPixelSize(R.dimen.VDP_10));
        tabIndicator.setSelectedColor(R.color.white);
        tabIndicator.setUnSelectedColor(R.color.text_666666);
        tabIndicator.setSelectedBackground(R.color.text_FF9800);
        tabIndicator.setUnSelectedBackground(R.color.line_d7d8d9);

        // The five titles set both the tab labels and getCount, and the position of each title
        // must match the branch order in getItem.
        titles.clear();
        titles.add("全部");
        titles.add("电视剧");
        titles.add("电影");
        titles.add("电视栏目");
        titles.add("短视频");

        // The adapter is created after titles is filled, because its SparseArray field is sized by
        // getCount at construction.
        viewPager.setAdapter(new SearchPagerAdapter(getChildFragmentManager()));
        tabIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);
    }

    public void refreshFragments(String currentWord) {
        // Stored first so that pages created after this call get the new word through getItem.
        keyWord = currentWord;
        SearchPagerAdapter adapter = (SearchPagerAdapter) viewPager.getAdapter();

        // This returns early when initViews has not run yet.
        if (adapter == null || adapter.getFragments() == null) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            // SparseArray.get returns null for positions whose page was never created or has been
            // destroyed; those pages are skipped.
            SearchResultProgramFragment fragment = adapter.getFragments().get(i);
            if (null != fragment) {
                fragment.setKeyWord(currentWord);
            }
        }
    }

    public static SearchResultFragment newInstance(String keyWord) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putString("keyWord", keyWord);
        fragment.setArguments(arguments);
        return fragment;
    }

    class SearchPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds only pages currently created: getItem adds each one, and destroyItem removes it.
         */
        private SparseArray<SearchResultProgramFragment> fragments = new SparseArray<>(getCount());

        private int pendingRefreshCount = 0;

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public SparseArray<SearchResultProgramFragment> getFragments() {
            return fragments;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from its own FragmentManager, allowing state loss, before the
            // adapter's own destroy logic runs.
            FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commitAllowingStateLoss();
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms the counter with the page count so that the next calls to getItemPosition
            // report each page as gone.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // While the counter is positive, each call returns POSITION_NONE, which makes the
            // ViewPager drop that page and build a new one through getItem. For example, after a
            // notify with 5 pages, the next five calls return POSITION_NONE and later calls use
            // the default.
            if (pendingRefreshCount > 0) {
                --pendingRefreshCount;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Fragment getItem(int position) {
            SearchResultProgramFragment fragment = null;
            // Each position gets its own type string, with position 0 using the empty string.
            if (position == 0) {
                fragment = SearchResultProgramFragment.newInstance(keyWord, "");
            } else if (position == 1) {
                fragment = SearchResultProgramFragment.newInstance(keyWord, "2");
            } else if (position == 2) {
                fragment = SearchResultProgramFragment.newInstance(keyWord, "1");
            } else if (position == 3) {
                fragment = SearchResultProgramFragment.newInstance(keyWord, "4");
            } else if (position == 4) {
                fragment = SearchResultProgramFragment.newInstance(keyWord, "6");
            }

            // The page is tagged with its position as pageLevel and its tab title as pageExtra.
            fragment.pageLevel = position;
            fragment.pageName = "";
            fragment.pageExtra = titles.get(position);

            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }
    }
}
