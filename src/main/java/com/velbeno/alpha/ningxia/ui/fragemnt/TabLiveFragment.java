/*
 * Shows the category whose type is zb under a title bar and hosts a CategoryFashionFragment for it
 * in live_framelayout. initView looks up the category, titles the bar with its name, and either
 * adds a new child fragment or hands the category to the one already held, then shows it.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.CategoryDO;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TabLiveFragment extends CategoryBaseFragment {
    @ViewInject(R.id.topView) TopView topView;

    private CategoryDO category;

    private CategoryFashionFragment fashionFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_live, null);
        ViewUtils.inject(this, view);

        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // The category's name becomes the title, so this lookup must return a category.
        category = AppState.findCategory("", "", "zb");
        topView.setCenterText(category.name);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // When the view is rebuilt the held fragment is reused and given the category again, so it
        // is not added a second time.
        if (fashionFragment == null) {
            fashionFragment = CategoryFashionFragment.newInstance(category);
            transaction.add(R.id.live_framelayout, fashionFragment);
        } else {
            fashionFragment.setCategory(category);
        }

        transaction.show(fashionFragment);
        // Committed allowing state loss, so it can still run after the host's state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }
}
