/*
 * Exercises the banner web page through the JavaScript interface registered under the name
 * wasu_iphone, calling its methods directly as the page's script would. The first test opens the
 * page from a Bundle carrying url and name, signs the user in through getopenId, and checks the
 * saved user info and the greeting on the main screen; it then answers a script alert. The share
 * tests go through openSheet, which opens the page once per test instance and asks the bridge to
 * share, and through tap, which clicks one cell of the share grid. A recorder listener swapped
 * into the sheet captures the parameters of each completed share.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.nornezo.sdk.models.userCenter.LoginReturn;
import com.nornezo.sdk.util.BeanConverter;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.ui.components.SharePopupWindow;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** Campaign page (21): the banner's web page, whose script signs the user in, may alert and shares. */
@RunWith(RobolectricTestRunner.class)
public class BannerWebActivityTest {

    /**
     * Topic address passed to specialShare; the expected text for position 2 is the title followed
     * by this value, and position 5 is expected to put this value on the clipboard.
     */
    private static final String LINK = "http://portal.example/topic/1.html";

    /**
     * Filled lazily by openSheet and read by tap, so one app run and one page serve every sheet
     * opened in a test; the first test uses its own local runner and leaves this field null.
     */
    private AppRunner runner;

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void campaignPageSignsInThroughItsScriptAndAnswersItsAlerts() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        Bundle banner = new Bundle(); // as a banner with activity "1" opens it
        banner.putString("url", "http://portal.example/campaign.html");
        banner.putString("name", "春季活动");
        // Opening page 21 directly with the bundle stands in for the banner tap; the name becomes
        // the page title checked next.
        Activity page = runner.open(21, banner);

        assertTrue(AppRunner.texts(page).contains("春季活动"));
        WebView webView = page.findViewById(R.id.webv);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://portal.example/campaign.html", web.getLastLoadedUrl());

        ((BannerWebActivity.WebAppBridge) web.getJavascriptInterface("wasu_iphone")).getopenId("open-1", "13900000000");
        // Gives the sign-in time to store UserInfo and refresh the main screen's greeting before
        // either is read.
        runner.run(200);
        // UserInfo is kept as JSON, so converting it back to LoginReturn lets both values passed
        // by the script be checked field by field.
        LoginReturn saved = BeanConverter.fromJson(PlayerPreferences.getInstance().getString("UserInfo"), LoginReturn.class);
        assertEquals("open-1", saved.openId);
        assertEquals("13900000000", saved.phone);
        assertTrue(AppRunner.texts(main).contains("欢迎你,13900000000"));

        // A JsResult whose callback does nothing; getResult turning true shows the chrome client
        // confirmed the alert rather than leaving it pending.
        JsResult alert = new JsResult(result -> { });
        web.getWebChromeClient().onJsAlert(webView, "http://portal.example/campaign.html", "已报名", alert);
        assertTrue(alert.getResult());
    }

    @Test
    public void thePageSharesToWechatAndIsToldItIsDone() throws Exception {
        PopupWindow sheet = openSheet();
        assertTrue(sheet.isShowing());

        // Position 0 is the first share target; a success toast and a dismissed sheet are
        // expected.
        tap(sheet, 0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void weiboGetsTheLinkInItsTextAndCopyLinkSharesNothing() throws Exception {
        List<HashMap<String, Object>> shared = new ArrayList<>();
        SharePopupWindow sheet = openSheet();
        // Swapping in the recorder sends completed shares into the list, so their parameters can
        // be inspected.
        sheet.setActionListener(recorder(shared));
        tap(sheet, 2);
        assertEquals(1, shared.size());
        // For position 2 the link travels inside the text, directly after the title, and no
        // separate url key is set.
        assertEquals("专题" + LINK, shared.get(0).get("text"));
        assertFalse(shared.get(0).containsKey("url"));

        // A second sheet on the same page; the list is kept, so a size still at 1 after position 5
        // shows that copying the link completed no share.
        sheet = openSheet();
        sheet.setActionListener(recorder(shared));
        tap(sheet, 5);
        assertEquals(1, shared.size());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getText().toString());
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the portal page, whose script asks to share the topic. */
    private SharePopupWindow openSheet() throws Exception {
        // Only the first call in a test starts the app and opens the page; later calls reuse the
        // activity on top.
        if (runner == null) {
            runner = new AppRunner();
            runner.startMain();
            Bundle params = new Bundle();
            params.putString("name", "专题");
            params.putString("url", LINK);
            runner.open(21, params);
        }
        // Expects the banner page still on top; if an earlier tap had left another activity there,
        // this cast would throw ClassCastException.
        BannerWebActivity page = (BannerWebActivity) runner.top();
        Object bridge = shadowOf(page.webView).getJavascriptInterface("wasu_iphone");
        ((BannerWebActivity.WebAppBridge) bridge).specialShare("专题", LINK, "http://img.example/topic.jpg");
        runner.run(100);
        // The sheet is found as the application's latest popup window, so it must be the last
        // popup shown.
        return (SharePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void tap(PopupWindow sheet, int position) throws Exception {
        GridView grid = sheet.getContentView().findViewById(R.id.share_gridview);
        // Builds a cell view for the position and clicks it through the GridView, so the grid's
        // item click listener receives the same position; the 100 ms run then lets the share's
        // result post back.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        runner.run(100);
    }

    /**
     * Only onComplete records; an error or a cancel leaves the list unchanged and so shows up as a
     * missing entry.
     */
    private static PlatformActionListener recorder(List<HashMap<String, Object>> shared) {
        return new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> params) {
                shared.add(params);
            }

            public void onError(Platform platform, int action, Throwable error) {
            }

            public void onCancel(Platform platform, int action) {
            }
        };
    }
}
