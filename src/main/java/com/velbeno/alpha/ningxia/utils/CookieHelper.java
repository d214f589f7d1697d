/*
 * Writes a phoneNum cookie for the host of a URL into the WebView cookie store, after enabling
 * cookies and removing the existing session cookies.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URL;

public class CookieHelper {

    /**
     * 同步手机号到本地Cookie
     */
    public static void syncPhoneCookie(Context ctx,String url,String phoneStr) {
        CookieSyncManager.createInstance(ctx);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // 清除原来的会话Cookie
        cookieManager.removeSessionCookie();
        try {
            URL u = new URL(url);
            String domain = u.getHost();

            // For host h and phone 123 this builds "phoneNum=123;domain=h;path="; a null phone
            // gives an empty value.
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("phoneNum=%s", phoneStr == null?"" : phoneStr))
                    .append(String.format(";domain=%s", domain))
                    .append(String.format(";path=%s", ""));
            cookieManager.setCookie(url, sb.toString());
            CookieSyncManager.getInstance().sync();
        } catch (Exception ignored) {
        }
    }
}
