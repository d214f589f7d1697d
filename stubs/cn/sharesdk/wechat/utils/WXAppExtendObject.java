// Stand-in for ShareSDK's WeChat app-extension media object (not served by any registry): the
// extra text an app message carries.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
