/*
 * Shows all categories from AppState in a three-column grid under a fixed title and opens a
 * category page when a cell is tapped. The list is copied from AppState.categories each time the
 * view is created, so later changes there appear only after the view is rebuilt. A tap opens page
 * 2 with the category and an isCategory flag, then logs the click through MobclickAgent and
 * reportPageLevel.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.buriedpoint.api.MobclickAgent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.components.recyclerrefreshlayout.BaseRecyclerViewAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TabCategoryFragment extends BaseFragment {
    @ViewInject(R.id.topView) TopView topView;
    @ViewInject(R.id.listview) RecyclerView categoryList;

    private BaseRecyclerViewAdapter<CategoryDO> categoryAdapter;
    private List<CategoryDO> categories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_category, null);
        ViewUtils.inject(this, view);

        initView();
        return view;
    }

    private void initView() {
        topView.setCenterText("所有频道");

        //网格状表格
        categoryList.setHasFixedSize(false);
        categoryList.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Cleared first so a recreated view does not duplicate the earlier copy.
        categories.clear();
        categories.addAll(AppState.categories);
        setupAdapter();
    }

    private void setupAdapter() {
        // Binds each cell from the same categories list the adapter was given; ico is used
        // directly as an image resource id, and root_layout is the one view id returned per cell.
        categoryAdapter = new BaseRecyclerViewAdapter<CategoryDO>(categories, createItemClickListener(), R.layout.item_category) {
            @Override
            public ArrayList<Integer> onBindItem(BaseRecyclerViewAdapter.VH holder, int position) {
                //绑定控件数据
                CategoryDO category = categories.get(position);

                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.img_ico);
                TextView nameTxt = (TextView) holder.getView(R.id.tv_name);

                imageView.setImageResource(category.ico);
                nameTxt.setText(category.name);

                ArrayList<Integer> integers = new ArrayList<>();
                integers.add(R.id.root_layout);
                return integers;
            }
        };

        categoryList.setAdapter(categoryAdapter);
    }

    public BaseRecyclerViewAdapter.OnItemClickListener<CategoryDO> createItemClickListener() {
        return new BaseRecyclerViewAdapter.OnItemClickListener<CategoryDO>() {
            @Override
            public void onItemClick(View view, int position, CategoryDO category) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCategory", true);
                bundle.putSerializable("category", category);

                PanelManager.getInstance().openPage(2, bundle);

                // Logging runs after the page is opened, with the category's cid and name.
                MobclickAgent.onFolderClick(context, category.cid, category.name);
                reportPageLevel(position, category.cid, category.name);

            }
        };
    }
}
