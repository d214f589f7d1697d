/*
 * Handles WeChat callbacks through the ShareSDK base class. An incoming message relaunches this
 * app's own launch activity. A show request carrying an app-extend object shows its extInfo in a
 * short toast.
 */
package com.velbeno.alpha.anhui.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity
{
    @Override // cn.sharesdk.wechat.utils.WechatHandlerActivity
    public void onGetMessageFromWXReq(WXMediaMessage message) {
        if (message != null) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
    }

    @Override // cn.sharesdk.wechat.utils.WechatHandlerActivity
    public void onShowMessageFromWXReq(WXMediaMessage message) {
        // A null message, a null media object or any other media type is ignored.
        if (message != null && message.mediaObject != null && (message.mediaObject instanceof WXAppExtendObject)) {
            Toast.makeText(this, ((WXAppExtendObject)message.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
