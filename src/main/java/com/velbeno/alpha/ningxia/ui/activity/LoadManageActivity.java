/*
 * Hosts a single PlayDownLoadFragment under a titled top bar and feeds it the content detail,
 * series, folder code and folder name from the launching intent. onCreate reads the extras into
 * fields, makes the back button close the page through PanelManager, and then adds the fragment.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.fragemnt.PlayDownLoadFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.catalog.ContentDetail;

public class LoadManageActivity extends RootFragmentActivity {

    @ViewInject(R.id.topView) TopView topView;

    private ContentDetail contentDetail;
    private String curSeries;
    private String folderCode;
    private String folderName;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaddown_manage);
        // Fills topView, which initTopView needs.
        ViewUtils.inject(this);

        // Must run before addDownloadFragment, which hands the fields set here to the fragment.
        readExtras();
        initTopView();
        addDownloadFragment();
    }

    @Override protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override public int getId() {
        return 6;
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, all four fields stay null and the fragment is built from nulls.
        if (bundle != null) {
            contentDetail = (ContentDetail) bundle.getSerializable("contentDetail");
            curSeries = bundle.getString("curSeries");
            folderCode = bundle.getString("folder_code");
            folderName = bundle.getString("folder_name");
        }
    }

    private void initTopView() {
        topView.setCenterText("下载管理");
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
    }

    private void addDownloadFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // If the container already holds a fragment, as after the activity is recreated with its
        // fragments restored, nothing is added, so a second copy never stacks on top.
        if (manager.findFragmentById(R.id.loaddown_framelayout) != null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        PlayDownLoadFragment fragment =
            PlayDownLoadFragment.newInstance(contentDetail, curSeries, folderCode, folderName);
        transaction.add(R.id.loaddown_framelayout, fragment);
        transaction.show(fragment);
        // Commits even after the activity state has been saved, accepting that this transaction
        // can be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
