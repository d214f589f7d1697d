// Stand-in for ShareSDK's WeChat friends platform (not served by any registry): the name that
// ShareSDK.getPlatform takes for it.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
