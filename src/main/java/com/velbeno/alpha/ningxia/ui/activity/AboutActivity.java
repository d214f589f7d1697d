/*
 * Shows a fixed about page. onCreate inflates the layout, lets ViewUtils fill the annotated
 * topView field, and then sets the title and the back action. That order matters because
 * initTopView uses topView, which is null until injection has run. The top bar's left button
 * closes the page through PanelManager with a null argument, as the other pages here do.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AboutActivity extends RootActivity{
    @ViewInject(R.id.topView)
    TopView topView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.inject(this);
        initTopView();
    }
    
    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 10;
    }
    private void initTopView(){
        topView.setCenterText("关于我们");
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
    }
}
