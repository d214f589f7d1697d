/*
 * Builds the home screen's tabs: a local featured entry followed by categories from AppState, each
 * shown as a child fragment in a ViewPager with a tab indicator. initView fills the shared
 * categories list before creating the pager adapter, which reads it for count, titles and
 * fragments. The logo jumps back to the first tab, the search icon opens page 13, and each page
 * selection is logged with its category. The nested adapter picks the child fragment class from
 * the category's type_name and can force all pages to be rebuilt after notifyDataSetChanged.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.buriedpoint.api.MobclickAgent;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.img_logo)
    ImageView logoView;
    @ViewInject(R.id.img_search)
    ImageView searchView;
    @ViewInject(R.id.main_page_indicator)
    TabPageIndicator pageIndicator;
    @ViewInject(R.id.main_activity_viewPager)
    ViewPager viewPager;

    /**
     * Tab list shared by initView, the page listener and HomePagerAdapter; index i is both the
     * pager position and the pageLevel given to that tab's fragment.
     */
    private List<CategoryDO> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_home, null);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_logo:
                //定位到精选
                viewPager.setCurrentItem(0);
                break;
            case R.id.img_search:
                //打开搜索页面
                PanelManager.getInstance().openPage(13, null);
                break;
            default:
                break;
        }
    }

    private void initView() {
        categories.clear();

        // The first tab is built locally with type_name jx and an empty cid, which getItem routes
        // to CategoryListFragmentPro.
        CategoryDO jingXuan = new CategoryDO();
        jingXuan.cid = "";
        jingXuan.type_name = "jx";
        jingXuan.name = "精选";

        categories.add(jingXuan);

        // Adds AppState categories in order, skipping type_name zb, until the list holds 9 tabs;
        // e.g. 12 categories with one zb among the first nine yield jx plus the first 8 non-zb
        // ones.
        for (int i = 0; i < AppState.categories.size(); i++) {
            if (categories.size() != 9) {
                if (!AppState.categories.get(i).type_name.equals("zb")) {
                    categories.add(AppState.categories.get(i));
                }
            } else {
                break;
            }
        }

        // The child fragment manager makes the tab fragments children of this fragment.
        viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        pageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        logoView.setOnClickListener(this);
        searchView.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                // Positions match categories indices, so the selected tab's cid and name are
                // logged.
                MobclickAgent.onFolderClick(context, categories.get(position).cid, categories.get(position).name);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class HomePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Number of upcoming getItemPosition calls that should answer POSITION_NONE; set to the
         * page count by notifyDataSetChanged.
         */
        private int refreshCount = 0;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Removes the fragment at once through its own manager, committing even after state is
         * saved, then still calls the base class so its own bookkeeping runs.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commitAllowingStateLoss();

            super.destroyItem(container, position, object);
        }

        @Override
        public void notifyDataSetChanged() {
            refreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one count; e.g. with 5 pages the first 5 calls after a notify
            // return POSITION_NONE and later ones defer to the base class.
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;

            // Ten type_name values, the local jx among them, get CategoryListFragmentPro built
            // from the whole category; any other type gets CategoryProgramsFragment built from its
            // cid alone. Both branches set position as pageLevel, an empty pageName and the
            // category name as pageExtra.
            if (categories.get(position).type_name.equals("dsj")
                    || categories.get(position).type_name.equals("jx")
                    || categories.get(position).type_name.equals("dy")
                    || categories.get(position).type_name.equals("zy")
                    || categories.get(position).type_name.equals("dm")
                    || categories.get(position).type_name.equals("xw")
                    || categories.get(position).type_name.equals("yx")
                    || categories.get(position).type_name.equals("cw")
                    || categories.get(position).type_name.equals("sr")
                    || categories.get(position).type_name.equals("yy")) {
                fragment = CategoryListFragmentPro.newInstance(categories.get(position));
                fragment.pageLevel = position;
                fragment.pageName = "";
                fragment.pageExtra = categories.get(position).name;
            } else {
                fragment = CategoryProgramsFragment.newInstance(categories.get(position).cid);
                fragment.pageLevel = position;
                fragment.pageName = "";
                fragment.pageExtra = categories.get(position).name;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle (int position) {
            return categories.get(position).name;
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }
}
