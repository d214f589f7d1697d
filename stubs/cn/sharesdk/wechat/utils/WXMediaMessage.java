// Stand-in for ShareSDK's WeChat message type (not served by any registry): a message and the
// media object it carries.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
