/*
 * Shows the user's orders in OrderFragment. A signed-out user is sent on to page 5, and this page
 * closes before any layout is set. The fragment is added only on a fresh create, because after
 * recreation the fragment manager restores it itself, and adding it again would stack a second
 * copy.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.ui.fragemnt.OrderFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 订单界面: hosts OrderFragment. Orders belong to a signed-in user, so a signed-out user is sent to
 * the login page instead.
 */
public class OrderActivity extends RootFragmentActivity {
    @ViewInject(R.id.topView)
    TopView topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.notLoggedIn) {
            // The window never attaches, so what onDetachedFromWindow undoes is undone here.
            EventBus.getDefault().unregister(this);
            PanelManager.getInstance().openPage(5, null);
            PanelManager.getInstance().closePage(null);
            // Returning before setContentView and inject leaves topView null, so none of the setup
            // below may run on this path.
            return;
        }
        setContentView(R.layout.activity_order);
        ViewUtils.inject(this);
        topView.setCenterText("订购");
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.order_container, OrderFragment.newInstance()).commit();
        }
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 8;
    }
}
