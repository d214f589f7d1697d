/*
 * Hosts a web page named in the launching Intent, with a JavaScript bridge that pages can call to
 * set the login state or open a share popup. onCreate sets up the WebView (settings, the bridge,
 * the chrome and view clients) before loadIntentUrl syncs a phone cookie and loads the URL, so the
 * bridge and clients are in place for the first page. currentUrl and pageHost are shared between
 * the loading code and the bridge: getopenId acts only while currentUrl's host equals pageHost,
 * which the view client resets each time a page starts. onDestroy clears cookies and WebView
 * databases and destroys the view.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.model.ShareModel;
import com.velbeno.alpha.ningxia.navigation.PanelManager;
import com.velbeno.alpha.ningxia.state.Sentinel;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.ui.components.SharePopupWindow;
import com.velbeno.alpha.ningxia.ui.components.TopView;
import com.velbeno.alpha.ningxia.utils.CookieHelper;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;
import com.velbeno.alpha.ningxia.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nornezo.sdk.models.userCenter.LoginReturn;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import shared.local.data.AppConfig;

public class BannerWebActivity extends RootActivity{
    @ViewInject(R.id.topView)
    TopView topView;
    @ViewInject(R.id.webv)
    WebView webView;
    /**
     * Set from the Intent's url extra. It is reloaded after an OK activity result and used for the
     * phone cookie. Links followed inside the WebView never change it.
     */
    private String currentUrl;
    private SharePopupWindow sharePopup;
    /**
     * Host of the page the WebView last started loading. It is volatile because onPageStarted
     * writes it on the UI thread while bridge methods read it on the WebView's JavaScript thread.
     */
    private volatile String pageHost;

    /**
     * Compares the two hosts ignoring case and returns false when currentUrl is null or has no
     * host. Example: if currentUrl's host is A and the WebView navigates to host B, onPageStarted
     * sets pageHost to B and this returns false until a page on host A starts again.
     */
    private boolean isTrustedPage() {
        String host = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
        return host != null && host.equalsIgnoreCase(pageHost);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        ViewUtils.inject(this);
        
        topView.setLeftClickListener(new TopView.LeftClickListener() {
            
            @Override
            public void onClick(View v) {
                PanelManager.getInstance().closePage(null);
                
            }
        });
        initWebView();
        loadIntentUrl();
    }
    
    /**
     * Any result of RESULT_OK, whatever its request code, rebuilds the phone cookie from the
     * current AppState.userPhone and reloads currentUrl. That way the page sees a changed phone
     * value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            CookieHelper.syncPhoneCookie(this,currentUrl,AppState.userPhone);
            webView.loadUrl(currentUrl);
        }
    }

    @SuppressWarnings("deprecation")
    private void initWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setDomStorageEnabled(true);
        // The user agent is replaced outright rather than appended to, so servers see only this
        // string.
        webSettings.setUserAgentString("wasu_android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false); 
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE sends each load to the network instead of serving it from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // Page scripts reach WebAppBridge's annotated methods through a global JavaScript object
        // with this name.
        webView.addJavascriptInterface(new WebAppBridge(), "wasu_iphone");
        webSettings.setSavePassword(false);
        webView.setWebChromeClient(new BannerWebChromeClient());
        webView.setWebViewClient(new BannerWebViewClient());
        
    }
    
    /**
     * Finishes the activity when the Intent has no extras at all. If the url extra is missing,
     * nothing loads and the page stays blank. currentUrl and pageHost are set together before the
     * load, so isTrustedPage already holds while the first page is loading.
     */
    private void loadIntentUrl() {
        Bundle data = getIntent().getExtras();
        if (data == null) {
            finish();
            return;
        }
        
        if (data.containsKey("name")) {
            topView.setCenterText(data.getString("name"));
        }

        if (data.containsKey("url")) {
            currentUrl = data.getString("url");
            pageHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
            CookieHelper.syncPhoneCookie(this,currentUrl,AppState.userPhone);
            webView.loadUrl(currentUrl);
        }
    }
    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public int getId() {
        return 21;
    }
    /**
     * Cookies and the WebView databases are cleared on every exit, so a cookie set by
     * syncPhoneCookie does not carry over into the next visit.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebData();
        if (webView !=null){
            webView.destroy();
        }
    }
    /**
     * Builds and shows a PopupWindow, so it must run on the UI thread; specialShare posts it
     * there. The name fills both title and text, and content becomes the share URL. Each call
     * creates a new popup and replaces sharePopup with it.
     */
    private void showShareWindow(String name , String content,String imageUrl){
        ShareSDK.initSDK(this);
        sharePopup = new SharePopupWindow(this);
        sharePopup.setActionListener(
                new SharePlatformListener());
        ShareModel shareModel =new ShareModel();
        shareModel.setImageUrl(imageUrl);
        shareModel.setText(name);
        shareModel.setTitle(name);
        shareModel.setUrl(content);
        sharePopup.setShareModel(shareModel);
        sharePopup.showPopup();
        // webView only supplies the window. The popup is placed at the bottom centre of that
        // window with no offset.
        sharePopup.showAtLocation(webView,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Each callback moves to the UI thread before showing its toast and dismissing sharePopup,
     * because views may only be touched on that thread.
     */
    private class SharePlatformListener implements PlatformActionListener{
        @Override
        public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ToastUtils.showToast("分享成功");
                    if (sharePopup !=null ){
                        sharePopup.dismiss();
                    }
                }
            });
            
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ToastUtils.showToast("分享失败");
                    if (sharePopup !=null ){
                        sharePopup.dismiss();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ToastUtils.showToast("分享取消");
                    if (sharePopup !=null ){
                        sharePopup.dismiss();
                    }
                }
            });
            
        }
        
    }
    final class WebAppBridge {
        /**
         * Does nothing unless isTrustedPage passes and both arguments are non-empty. It then sets
         * the login fields in AppState, stores the LoginReturn as JSON under UserInfo in
         * PlayerPreferences, and passes the phone as three of AppConfig.setUserInfo's arguments.
         * Last, it posts a Sentinel on the EventBus for any subscribers.
         */
        @JavascriptInterface
        public void getopenId(String openId, String phone) {
            if (!isTrustedPage()) {
                return;
            }
            if (!TextUtils.isEmpty(openId) && (!TextUtils.isEmpty(phone))) {
                LoginReturn ret = new LoginReturn();
                ret.phone = phone;
                ret.openId = openId;
                AppState.userPhone = phone;
                AppState.openId =openId;
                AppState.notLoggedIn = false;
                PlayerPreferences.getInstance().putValue("UserInfo", new Gson().toJson(ret));
                ToastUtils.showToast("登录成功");
                AppConfig.setUserInfo(null, null, phone, phone, phone, 1);
                EventBus.getDefault().post(new Sentinel());
            }
        }
        @JavascriptInterface
        public void specialShare(final String name , final String content, final String imageUrl){
            // Called on the WebView's JavaScript thread; the popup is built on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareWindow(name, content, imageUrl);
                }
            });
        }
    }
    private class BannerWebViewClient extends WebViewClient {

        /**
         * Loads every link inside this same WebView and returns true, so the system does not hand
         * the link to another app. Each such load fires onPageStarted and so resets pageHost.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageHost = url == null ? null : Uri.parse(url).getHost();
            BannerWebActivity.this.showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BannerWebActivity.this.hideLoading();
            super.onPageFinished(view, url);
        }

        /**
         * Stops the failed load and clears what the WebView was showing.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            view.stopLoading();
            view.clearView();
        }
    }

    final class BannerWebChromeClient extends WebChromeClient {

        /**
         * Confirms every alert at once and returns true, so page alert() calls return without any
         * dialog appearing.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        /**
         * On API level 10 or lower, the WebView asks for focus again on each progress update.
         * Newer levels skip this.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
                view.requestFocus();
            }
        }
    }
    /**
     * Any exception raised while clearing is printed and swallowed, so onDestroy still finishes.
     */
    public void clearWebData(){
        try {
            clearCookies();
            deleteDatabase("webview.db");  
            deleteDatabase("webviewCache.db"); 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void clearCookies(){
        // The sync manager instance is created before CookieManager is used. removeAllCookie then
        // drops every cookie in the app's WebView store, not only this page's.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        //清除网页访问留下的cookie
        cookieManager.removeAllCookie();
    } 
}
