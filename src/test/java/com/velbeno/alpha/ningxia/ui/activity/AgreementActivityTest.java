/*
 * Drives the app from the main screen through the user tab and the login page to the agreement
 * page, as a user would, by clicking views and letting the runner process the work each click
 * posts. The test checks three things that can each fail on its own: the page shows its title, its
 * WebView was pointed at the bundled asset, and that asset holds the matching heading.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Agreement page (7), opened from the login page. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void loginPageLinkShowsTheAgreementFromTheAppsAssets() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        main.findViewById(R.id.tab_tv_user).performClick();
        // The 200 ms run lets the tab switch finish before the user image, which lives on that
        // tab, is clicked.
        runner.run(200);
        main.findViewById(R.id.img_user).performClick();
        Activity login = runner.runUntil(LoginActivity.class, 5000);
        login.findViewById(R.id.tv_agreement).performClick();
        Activity agreement = runner.runUntil(AgreementActivity.class, 5000);

        assertTrue(AppRunner.texts(agreement).contains("用户协议"));
        // ShadowWebView does not render anything; it only remembers the last URL given to it, so
        // the page's content is checked by reading the asset itself below.
        assertEquals("file:///android_asset/agreement.html", shadowOf((WebView) agreement.findViewById(R.id.webv)).getLastLoadedUrl());
        // try-with-resources closes the asset stream even when the assertion inside fails.
        try (InputStream page = agreement.getAssets().open("agreement.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>用户协议</h1>"));
        }
    }
}
