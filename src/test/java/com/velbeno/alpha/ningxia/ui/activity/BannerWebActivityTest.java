package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.nornezo.sdk.models.userCenter.LoginReturn;
import com.nornezo.sdk.util.BeanConverter;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;

/** Campaign page (21): the banner's web page, whose script signs the user in and may alert. */
@RunWith(RobolectricTestRunner.class)
public class BannerWebActivityTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.start(80, 8090);
    }

    @After
    public void stopBackend() {
        StandInServer.stop();
    }

    @Test
    public void campaignPageSignsInThroughItsScriptAndAnswersItsAlerts() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        Bundle banner = new Bundle(); // as a banner with activity "1" opens it
        banner.putString("url", "http://portal.example/campaign.html");
        banner.putString("name", "春季活动");
        Activity page = runner.open(21, banner);

        assertTrue(AppRunner.texts(page).contains("春季活动"));
        WebView webView = page.findViewById(R.id.webv);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://portal.example/campaign.html", web.getLastLoadedUrl());

        ((BannerWebActivity.WebAppBridge) web.getJavascriptInterface("wasu_iphone")).getopenId("open-1", "13900000000");
        runner.run(200);
        LoginReturn saved = BeanConverter.fromJson(PlayerPreferences.getInstance().getString("UserInfo"), LoginReturn.class);
        assertEquals("open-1", saved.openId);
        assertEquals("13900000000", saved.phone);
        assertTrue(AppRunner.texts(main).contains("欢迎你,13900000000"));

        JsResult alert = new JsResult(result -> { });
        web.getWebChromeClient().onJsAlert(webView, "http://portal.example/campaign.html", "已报名", alert);
        assertTrue(alert.getResult());
    }
}
