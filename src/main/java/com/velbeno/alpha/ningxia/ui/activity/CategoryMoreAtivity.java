/*
 * Hosts one category fragment chosen from the launching Intent, under a top bar titled with the
 * category name. readArguments copies the extras into fields and swaps in the fragment at once.
 * initTopView runs after it because it reads the categoryName set in that step. isSecond picks a
 * CategoryProgramsFragment that also receives curFolderCode; otherwise a CategoryProgramFragment
 * is used.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryBaseFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryProgramFragment;
import com.velbeno.alpha.ningxia.ui.fragemnt.CategoryProgramsFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CategoryMoreAtivity extends RootFragmentActivity {
    @ViewInject(R.id.topView)
    TopView topView;

    /**
     * With no extras these defaults stay, no fragment is added and the title is empty. A present
     * bundle lacking a key overwrites the default with null, except for curFolderCode, which is
     * guarded by containsKey.
     */
    private String categoryCode = "";
    private String categoryName = "";
    private boolean isSecond = false;
    private String curFolderCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_more);
        ViewUtils.inject(this);
        readArguments(getIntent());
        initTopView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 12;
    }

    private void readArguments(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            categoryCode = bundle.getString("categoryCode");
            categoryName = bundle.getString("categoryName");
            isSecond = bundle.getBoolean("isSecond");

            if (bundle.containsKey("curFolderCode"))
                curFolderCode = bundle.getString("curFolderCode");
            showCategoryFragment();
        }
    }

    private void initTopView() {
        topView.setCenterText(categoryName);
        topView.setLeftClickListener(new TopView.LeftClickListener() {

            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
    }

    private void showCategoryFragment() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        CategoryBaseFragment fragment = null;
        if (isSecond) {
            fragment = CategoryProgramsFragment.newInstance(categoryCode, curFolderCode);
        } else {
            fragment = CategoryProgramFragment
                    .newInstance(categoryCode);
            // pageLevel -1 and the category name as pageExtra are set only on this branch. The
            // other fragment keeps whatever newInstance gave it.
            fragment.pageLevel = -1;
            fragment.pageExtra = categoryName;
        }

        // replace removes any fragment already in more_framelayout. commitAllowingStateLoss lets
        // the commit proceed even after state has been saved, though the change may then be lost
        // on restore.
        ft.replace(R.id.more_framelayout, fragment);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }
}
