/*
 * Looks up a resource in CacheStore and decides how a WebView request for it is answered. HTML
 * always gets a background update, and is returned from the cache only on a hit. Other resources
 * are returned on a hit, or downloaded synchronously on a miss unless no-image mode is on without
 * Wi-Fi. Cache hits are reported to the performance monitor as status 200. The result is null when
 * nothing usable is found, and DefaultURLCache.getCache then returns no response.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.connect.NetworkService;
import android.taobao.windvane.monitor.MonitorManager;
import android.taobao.windvane.util.LogUtil;
import android.taobao.windvane.util.NetworkUtil;
import android.taobao.windvane.util.UrlUtil;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.InputStream;

/**
 * Wrap模式下的文件信息
 */
public class WrapFileInfo extends FileInfo {

    private static String logTag = "WVWrapFileInfo";

    // 返回接口为流格式
    public InputStream stream;

    /**
     * DefaultURLCache.getCache compares this with zero; only a positive value makes it report a
     * cache hit.
     */
    public long cacheTime;


    /**
     * Copies the FileInfo metadata fields; stream and cacheTime keep their defaults, and a null
     * base gives an empty object, not null.
     */
    public static WrapFileInfo fromBaseInfo(FileInfo base) {
        WrapFileInfo wrapInfo = new WrapFileInfo();
        if (base != null) {
            wrapInfo.eTag = base.eTag;
            wrapInfo.size = base.size;
            wrapInfo.lastModified = base.lastModified;
            wrapInfo.url = base.url;
            wrapInfo.mimeType = base.mimeType;
            wrapInfo.encoding = base.encoding;
        }

        return wrapInfo;
    }

    public static WrapFileInfo fetchResource(WebView webview, String url, String refer) {
        WrapFileInfo responseInfo = null;

        WrapFileInfo info = CacheStore.getInstance().getWrapInfo(url);

        // In the HTML branch even a hit starts the background update, so the cached copy is served
        // at once while the update runs alongside it.
        if (UrlUtil.isHtml(url)) {
            if (LogUtil.isLogEnabled()) {
                LogUtil.debug(logTag,
                    "debuginfo Wrap response is html, check and update in background. url: "
                            + url);
            }
            // 异步更新
            CacheStore.getInstance().updateInBackground(url, info, refer);
            if (info != null) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.debug(logTag,
                        "debuginfo Wrap response is html, hit cache. url: " + url);
                }
                if (MonitorManager.getPerformanceMonitor() != null) {
                    // cache-hit for main-page.
                    if (url.equals(refer)) {
                        MonitorManager.getPerformanceMonitor().didGetPageStatusCode(url, 200,
                            2, "", null, null);
                    } else {
                        MonitorManager.getPerformanceMonitor().didGetResourceStatusCode(url, 200,
                            2, null, null, 0);
                    }
                }
                responseInfo = info;
            }
        } else {
            // 非html文件
            if (info == null) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.debug(logTag,
                        "debuginfo Wrap response cache not exist or expired, sync from network. url: "
                                + url);
                }

                // Downloading is skipped only when no-image mode is on and the device is not on
                // Wi-Fi; e.g. with no-image mode on over Wi-Fi the download still happens.
                boolean allowImage = !CacheStore.getInstance().isNoImageMode() || NetworkUtil.isWifi();
                // The synchronous fetch casts webview to WVWebView to pass its handler, so this
                // branch needs a webview of that type.
                if (allowImage) {
                    // 资源不在缓存中，同步下载
                    info = CacheStore.getInstance().syncFetch(url, info,
                        refer, ((WVWebView) webview).getWVHandler());

                    // A download with no mime type is not returned, so the caller builds no
                    // response from it.
                    if (info != null && !TextUtils.isEmpty(info.mimeType)) {
                        // 同步下载完成，得到资源文件
                        responseInfo = info;
                    }
                }
            } else {
                // 资源cache中命中
                if (LogUtil.isLogEnabled()) {
                    LogUtil.debug(logTag,
                        "debuginfo Wrap response hit cache. url: " + url);
                }
                if (MonitorManager.getPerformanceMonitor() != null) {
                    MonitorManager.getPerformanceMonitor().didGetResourceStatusCode(url, 200,
                        2, null, null, 0);
                }

                // 重置统计
                if (NetworkService.getInstance().getNetworkAdapter() != null) {
                    // On a hit, the network adapter's statistics for this URL are reset, because
                    // this request does not go to the network.
                    NetworkService.getInstance().getNetworkAdapter().resetStat(url);
                }

                responseInfo = info;
            }
        }

        return responseInfo;
    }

}
