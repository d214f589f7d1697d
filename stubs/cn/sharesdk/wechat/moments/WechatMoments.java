// Stand-in for ShareSDK's WeChat moments platform (not served by any registry): the name that
// ShareSDK.getPlatform takes for it.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
