/*
 * Shows the user agreement from an HTML file bundled with the app, in a WebView under a titled top
 * bar whose left button closes the page through PanelManager. onCreate must inject the views
 * before it touches topView or webView. It then sets the WebView's settings before calling
 * loadUrl, so the page renders with JavaScript on and UTF-8 as its default encoding.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AgreementActivity extends RootActivity{
    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.webv)
    WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ViewUtils.inject(this);
        topView.setCenterText("用户协议");
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
            }
        });
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/agreement.html");
    }
    
    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 7;
    }
}
