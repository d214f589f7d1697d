/*
 * Shows one http or https page, taken from the "url" extra, in a WebView with JavaScript and DOM
 * storage on, caching off and file-URL access locked down. PageViewClient keeps every link inside
 * the view, shows loading between page start and finish, and blanks the view on error.
 * ChromeViewClient answers alerts at once. onDestroy deletes the WebView's databases.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbeno.alpha.ningxia.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebActivity extends RootActivity {
    @ViewInject(R.id.root_layout)
    View rootLayout = null;
    @ViewInject(R.id.webv)
    WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        ViewUtils.inject(this);
        // The root layout starts hidden and nothing in this class shows it again.
        rootLayout.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        // These setters exist from API 16. They stop file: pages from reading other files or other
        // origins.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        // Replaces the whole user agent with a fixed string, so servers see only this value.
        settings.setUserAgentString("acme_android");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        // LOAD_NO_CACHE fetches every page from the network and ignores any cached copies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBuiltInZoomControls(true);
        settings.setSavePassword(false);
        webView.setWebChromeClient(new ChromeViewClient());
        webView.setWebViewClient(new PageViewClient());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                String url = bundle.getString("url");
                // Only http or https is loaded. A null URL, file:, javascript: or any other scheme
                // leaves the view empty.
                if (isWebUrl(url)) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Shared by the first load and by link handling, so both accept the same schemes.
     */
    private static boolean isWebUrl(String url) {
        return url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getId() {
        return 20;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removes the WebView's stored databases before the activity is torn down.
        // Context.deleteDatabase just returns false when a file does not exist.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    private class ChromeViewClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms the alert without showing a dialog, so the page's script carries on at
            // once.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Build.VERSION.SDK is a string. On API 10 and below, the view asks for focus on every
            // progress update.
            if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
                view.requestFocus();
            }
        }
    }

    private class PageViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never navigates by itself. http and https links
            // are loaded in this view and other links are dropped.
            if (isWebUrl(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Stops the failed load and clears the view, so the WebView's own error page is not
            // left on screen.
            view.stopLoading();
            view.clearView();
        }
    }
}
