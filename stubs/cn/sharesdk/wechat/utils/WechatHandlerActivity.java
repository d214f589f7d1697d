// Stand-in for ShareSDK's WeChat callback activity (not served by any registry). The WeChat app
// that would start it and send it messages is not rebuilt: the two handlers do nothing unless a
// subclass overrides them.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
