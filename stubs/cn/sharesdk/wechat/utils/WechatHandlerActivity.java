// Stand-in for ShareSDK's WeChat callback activity (not served by any registry). The WeChat app
// that would start it is not rebuilt; it reads WeChat's request from the intent that starts it in
// a plain form of its own: the string extra "request", "get" (get message) or "show" (show
// message), and, where the request carries an app message, the string extra "extInfo". It builds
// the WXMediaMessage (a WXAppExtendObject with that extInfo as its media object, where given),
// hands it to onGetMessageFromWXReq or onShowMessageFromWXReq, then closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage msg = new WXMediaMessage();
        if (getIntent().hasExtra("extInfo")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = getIntent().getStringExtra("extInfo");
            msg.mediaObject = obj;
        }
        String request = getIntent().getStringExtra("request");
        if ("get".equals(request)) {
            onGetMessageFromWXReq(msg);
        } else if ("show".equals(request)) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
