// Stand-in for ShareSDK's QZone platform (not served by any registry): the name that
// ShareSDK.getPlatform takes for it.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
