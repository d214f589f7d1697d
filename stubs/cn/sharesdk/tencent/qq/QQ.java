// Stand-in for ShareSDK's QQ platform (not served by any registry): the name that
// ShareSDK.getPlatform takes for it.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
