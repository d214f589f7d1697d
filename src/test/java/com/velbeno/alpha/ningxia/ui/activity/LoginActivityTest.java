/*
 * Walks the login page through sending an SMS code and signing in, and checks the rejections for a
 * bad phone number or an empty code. The first test enters from the sign-in prompt the main page
 * shows at start, then reads back what the app kept: the stored user info JSON, the AppState
 * fields and the greeting on the user tab. The second opens the login page directly by its number
 * and confirms that neither rejection signs anyone in or closes the page.
 */
package com.velbeno.alpha.ningxia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.start.AppRunner;
import com.velbeno.alpha.ningxia.start.Backend;
import com.velbeno.alpha.ningxia.sys.AppState;
import com.velbeno.alpha.ningxia.utils.PlayerPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login page (5): phone and SMS code, checked by the stand-in user centre. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void signingInFromTheStartPromptKeepsTheUserAndGreetsThemOnTheUserTab() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = runner.startMain();
        // clickInDialog reports whether a dialog button with this text was found and tapped, so a
        // missing prompt fails here.
        assertTrue(AppRunner.clickInDialog("去登录"));
        Activity login = runner.runUntil(LoginActivity.class, 2000);

        ((EditText) login.findViewById(R.id.et_phone)).setText("13800001111");
        login.findViewById(R.id.tv_get_code).performClick();
        // The code is typed only after the toast confirms that it was sent.
        runner.runUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000);
        ((EditText) login.findViewById(R.id.et_code)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        // The page finishes itself once sign-in succeeds, so this waits for the whole round trip.
        runner.runUntil(login::isFinishing, 5000);

        // the user centre's answer is kept and the pages are told (Sentinel): the user tab greets the user
        assertTrue(login.isFinishing());
        assertEquals("{\"openId\":\"open1\",\"phone\":\"13800001111\"}", PlayerPreferences.getInstance().getString("UserInfo"));
        assertEquals("13800001111", AppState.userPhone);
        assertEquals("open1", AppState.openId);
        assertFalse(AppState.notLoggedIn);
        main.findViewById(R.id.tab_tv_user).performClick();
        runner.run(200);
        assertTrue(AppRunner.texts(main).contains("欢迎你,13800001111"));
    }

    @Test
    public void aWrongPhoneNumberOrAnEmptyCodeSignsNobodyIn() throws Exception {
        AppRunner runner = new AppRunner();
        runner.startMain();
        Activity login = runner.open(5, null);
        EditText phone = (EditText) login.findViewById(R.id.et_phone);

        // Ten digits, one short of the eleven-digit number used elsewhere, are refused before any
        // code is asked for.
        phone.setText("1380000111");
        login.findViewById(R.id.tv_get_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800001111");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The extra second gives any late reply time to land before checking that nobody got
        // signed in.
        runner.run(1000);
        assertTrue(AppState.notLoggedIn);
        assertFalse(login.isFinishing());
    }
}
