/*
 * Hosts a category browsing panel with a title bar, a collapsible four-column category grid, and
 * one content fragment chosen by the current category's type_name. onCreate and onNewIntent both
 * send the intent through parseIntent, which reads the extras, sets up the views and swaps in a
 * new fragment. When opened with isCategory set, tapping the title toggles the grid, and picking a
 * different category updates the title and highlight, reports the click and replaces the fragment.
 * The current fragment is saved with the activity state and restored in onCreate before the intent
 * is parsed, so showCategoryFragment can remove it before adding the new one.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryBaseFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryFashionFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryListFragmentPro;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryProgramFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryProgramsFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目浏览页
 */
public class GategoryActivity extends RootFragmentActivity implements View.OnClickListener {

    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.grid_view)
    RecyclerView categoryGrid;
    private Context context;
    /**
     * Holds the fragment now in the frame; showCategoryFragment removes it before adding the
     * replacement, and onSaveInstanceState saves it.
     */
    private CategoryBaseFragment currentFragment;//当前页面使用的Fragment
    private BaseRecyclerViewAdapter<CategoryDO> categoryAdapter;
    /**
     * Set from the "category" extra or a grid pick; when null, the fragment is built from
     * categoryCode instead.
     */
    private CategoryDO currentCategory = null;//当前栏目
    private String categoryCode = "";
    private String categoryName = "";
    /**
     * When true, the next toggleCategoryGrid hides the grid and sets this to false; when false, it
     * shows the grid and sets this to true.
     */
    private boolean isCollapsed = true;
    private boolean isCategory = false;//是否栏目
    /**
     * Grid data, rebuilt from AppState.categories on each initViews with type_name "zb" left out.
     */
    private List<CategoryDO> categories = new ArrayList<CategoryDO>();

    /**
     * 页面初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ViewUtils.inject(this);
        context = this;
        // On recreation the saved fragment is restored first, so the swap that parseIntent
        // triggers removes it rather than leaving it beside the new one.
        if (savedInstanceState != null) {
            //如果不是第一次进入这个页面，就恢复他
            currentFragment = (CategoryBaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "categoryFragment");
        }
        parseIntent(getIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //当Activity被系统回收的时候，保存当前界面中的CategoryFragment实例
        if (getSupportFragmentManager().getFragments().contains(currentFragment)) {
            getSupportFragmentManager().putFragment(outState, "categoryFragment", currentFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Activity被重新调用时响应的方法，与onCreate在同一UI线程，
     * 所以不需要使用同步机制
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public void onClick(View view) {
        // Reports the clicked view's resource name before acting on the click.
        reportPage(getResources().getResourceName(view.getId()));
        switch (view.getId()) {
            case R.id.tv_filter:
                //跳转到筛选页面
                Bundle bundle = new Bundle();
                // Sends the current category to panel 3; it is null when the page was opened with
                // a categoryCode only.
                bundle.putSerializable("category", currentCategory);
                PanelManager.getInstance().openPage(3, bundle);
                break;
            default:
                break;
        }
    }

    private void parseIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is built: neither initViews nor showCategoryFragment runs.
        if (bundle != null) {
            if (bundle.containsKey("isCategory")) {
                this.isCategory = bundle.getBoolean("isCategory");
            }
            if (bundle.containsKey("category")) {
                this.currentCategory = (CategoryDO) bundle.getSerializable("category");
            }
            if (bundle.containsKey("categoryCode")) {
                this.categoryCode = bundle.getString("categoryCode");
                // categoryName is read only when categoryCode is present.
                this.categoryName = bundle.getString("categoryName");
            }
            initViews();
            showCategoryFragment();
        }
    }

    /**
     * 初始化标题栏与栏目网格
     */
    private void initViews() {
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View view) {
                PanelManager.getInstance().closePage(null);
            }
        });
        // Category mode uses currentCategory's name for the title, so it needs the "category"
        // extra as well.
        if (isCategory) {
            topView.setCenterText(currentCategory.name);
            topView.setCenterClickListener(new TopView.CenterClickListener() {
                @Override
                public void onClick(View view) {
                    //展开或收起栏目网格
                    toggleCategoryGrid();
                }
            });
            topView.setRightClickListener(new TopView.RightClickListener() {
                @Override
                public void onClick(View view) {
                    PanelManager.getInstance().openPage(13, null);
                }
            });
            categoryGrid.setLayoutManager(new GridLayoutManager(this, 4));
            categories.clear();
            for (CategoryDO categoryDO : AppState.categories) {
                if (!categoryDO.type_name.equals("zb")) {//不加载直播
                    categories.add(categoryDO);
                }
            }
            createCategoryAdapter();
            // Forcing true and then toggling leaves the grid hidden with the down icon and the
            // flag false, so the first title tap opens it.
            isCollapsed = true;
            toggleCategoryGrid();
        } else {
            topView.setCenterText(categoryName);
        }
    }

    /**
     * 根据不同类型栏目，添加相应的fragment到页面
     */
    private void showCategoryFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //移除原来添加的
        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }
        if (currentCategory != null) {
            // These eleven types get CategoryListFragmentPro with the whole category; the later
            // branches pass only cid, except the "fs"/"zb" branch, which passes the whole
            // category.
            if (currentCategory.type_name.equals("dsj") || currentCategory.type_name.equals("dy") ||
                    currentCategory.type_name.equals("zy") || currentCategory.type_name.equals("dm") || currentCategory.type_name.equals("xw")
                    || currentCategory.type_name.equals("yx") || currentCategory.type_name.equals("ty") || currentCategory.type_name.equals("vr")
                    || currentCategory.type_name.equals("cw") || currentCategory.type_name.equals("sr") || currentCategory.type_name.equals("yy")) {
                //普通FragmentList页面，包括电视剧，电影等
                currentFragment = CategoryListFragmentPro.newInstance(currentCategory);
                transaction.add(R.id.category_framelayout, currentFragment);
            } else if (currentCategory.type_name.equals("jy") || currentCategory.type_name.equals("jlp") || currentCategory.type_name.equals("yl")) {
                currentFragment = CategoryProgramsFragment.newInstance(currentCategory.cid);
                transaction.add(R.id.category_framelayout, currentFragment);
            } else if (currentCategory.type_name.equals("eg") || currentCategory.type_name.equals("yc") || currentCategory.type_name.equals("mn") || currentCategory.type_name.equals("4k")) {
                //普通Program加载
                currentFragment = CategoryProgramFragment.newInstance(currentCategory.cid);
                transaction.add(R.id.category_framelayout, currentFragment);
            } else if (currentCategory.type_name.equals("fs") || currentCategory.type_name.equals("zb")) {
                currentFragment = CategoryFashionFragment.newInstance(currentCategory);
                transaction.add(R.id.category_framelayout, currentFragment);
            } else {
                // Any type not listed above falls back to CategoryProgramsFragment by cid.
                currentFragment = CategoryProgramsFragment.newInstance(currentCategory.cid);
                transaction.add(R.id.category_framelayout, currentFragment);
            }
        } else {
            // With no category at all, the fragment is built from the categoryCode extra.
            currentFragment = CategoryProgramsFragment.newInstance(categoryCode);
            transaction.add(R.id.category_framelayout, currentFragment);
        }
        transaction.show(currentFragment);
        // commitAllowingStateLoss lets the swap go through even after the state has been saved, at
        // the risk that the change is missing from that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void toggleCategoryGrid() {
        if (isCollapsed) {
            topView.setCenterDrandwables(R.drawable.ico_down);
            hideCategoryGrid();
        } else {
            topView.setCenterDrandwables(R.drawable.ico_up);
            showCategoryGrid();
        }
        isCollapsed = !isCollapsed;
    }

    private void showCategoryGrid() {
        // Slides down from one full height above its own position (Y from -1 to 0) over 200 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        categoryGrid.setAnimation(animation);
        categoryGrid.setVisibility(View.VISIBLE);
    }

    private void hideCategoryGrid() {
        // Slides up by its own height (Y from 0 to -1) over 200 ms while being set to GONE.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(200);
        categoryGrid.setAnimation(animation);
        categoryGrid.setVisibility(View.GONE);
    }

    private void createCategoryAdapter() {

        categoryAdapter = new BaseRecyclerViewAdapter<CategoryDO>(categories, createCategoryClickListener(), R.layout.item_grid_category) {
            @Override
            public ArrayList<Integer> onBindItem(VH holder, int position) {
                CategoryDO categoryDO = dataList.get(position);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(dataList.get(position).name);
                // Marks the current category's cell as selected by matching cid; this needs
                // currentCategory to be set.
                if (categoryDO.cid.equals(currentCategory.cid)) {
                    tvName.setSelected(true);
                } else {
                    tvName.setSelected(false);
                }
                ArrayList clicks = new ArrayList();
                clicks.add(R.id.tv_name);
                return clicks;
            }
        };
        categoryGrid.setAdapter(categoryAdapter);

    }

    private BaseRecyclerViewAdapter.OnItemClickListener<CategoryDO> createCategoryClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<CategoryDO>() {
            @Override
            public void onItemClick(View view, int position, CategoryDO categoryDO) {
                // Tapping the current category again only closes the grid; a new pick updates the
                // title and highlight, reports the click and swaps the fragment.
                if (!categoryDO.cid.equals(currentCategory.cid)) {
                    currentCategory = categoryDO;
                    topView.setCenterText(currentCategory.name);
                    categoryAdapter.notifyDataSetChanged();
                    MobclickAgent.onFolderClick(context, categoryDO.cid, categoryDO.name);
                    showCategoryFragment();
                }
                // Runs for every tap, so a pick always closes the open grid.
                toggleCategoryGrid();
            }
        };

    }
}
