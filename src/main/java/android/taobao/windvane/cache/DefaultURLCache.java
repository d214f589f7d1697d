/*
 * Decides which WebView URLs are served from the offline resource cache, and serves them. Cache
 * rules are loaded lazily from ConfigStorage in the "WVURLCacheDefault" store, or replaced by
 * rules downloaded from cacheRuleUrl in updateCacheRule. That method also stores the raw JSON and
 * a timestamp, which isNeedupdateCacheRule later checks. isCacheEnabled matches a URL against
 * those rules. getCache turns the WrapFileInfo from WrapFileInfo.fetchResource into a
 * WebResourceResponse, or returns null when nothing is available.
 */
package android.taobao.windvane.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.taobao.windvane.WVCacheInitializer;
import android.taobao.windvane.config.CacheSwitch;
import android.taobao.windvane.config.UpdateChecker;
import android.taobao.windvane.connect.ConfigUrlBuilder;
import android.taobao.windvane.connect.HttpConnectListener;
import android.taobao.windvane.connect.HttpConnectManager;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.connect.api.ConfigDataParser;
import android.taobao.windvane.monitor.MonitorManager;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.EnvUtil;
import android.taobao.windvane.util.LogUtil;
import android.taobao.windvane.util.UrlUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 默认离线资源缓存接口实现
 */
public class DefaultURLCache implements WVURLCacheInterface {

    private String logTag = DefaultURLCache.class.getSimpleName();

    /**
     * Set from EnvUtil in the constructor; when false, UrlUtil.isFiltered is ignored and any URL
     * that matches a rule is cached.
     */
    private boolean filterEnabled = true;

    /**
     * Keeps updateCacheRule to one rule download at a time; it is set before the request and
     * cleared on every exit path of the callback.
     */
    boolean updating = false;

    // 离线包规则配置路径
    private String cacheRuleUrl = ConfigUrlBuilder
        .buildUrl("cacheRule.json", "2");

    private String storeName = "WVURLCacheDefault";

    // 离线包规则
    private Map<String, CacheRule> cacheRules;

    /**
     * Setting up the underlying cache is delegated to WVCacheInitializer with the given context,
     * store name and source.
     */
    public DefaultURLCache(Context context, String storeName, int initSource) {
        this.filterEnabled = EnvUtil.isFilterEnabled();

        WVCacheInitializer.init(context, storeName, initSource);
    }

    /**
     * 是否启用离线包缓存
     */
    @Override
    public boolean isCacheEnabled(String url) {
        // True only when rules exist, a rule matches, and the URL passes the filter check; e.g. a
        // matching URL that UrlUtil.isFiltered flags gives false while filterEnabled is true, and
        // true once it is false.
        boolean enabled = false;
        if (getCacheRule() != null) {
            CacheRule rule = CacheRuleParser.matchRule(url, getCacheRule());
            // 过滤器关闭或url未被过滤，且命中规则时启用离线资源
            if (!filterEnabled || !UrlUtil.isFiltered(url)) {
                enabled = rule != null;
            }
        }

        return enabled;
    }

    @Override
    public boolean isOpenURLCache() {
        return CacheSwitch.openURLCache;
    }

    /**
     * 更新离线资源缓存规则
     */
    @Override
    public void updateCacheRule() {
        // A second call while a download is pending returns without doing anything.
        if (!updating) {
            updating = true;
            HttpConnectManager.getInstance().connect(cacheRuleUrl, new HttpConnectListener() {
                @Override
                public void onFinish(Object o, int i) {
                    handleResult((HttpResponse) o, i);
                }

                public void handleResult(HttpResponse response, int status) {
                    // With no data the flag is cleared so a later call can retry, and the current
                    // rules stay in use.
                    if (response == null || response.getData() == null) {
                        updating = false;
                        return;
                    }

                    try {
                        //更新规则
                        String content = new String(response.getData(), "utf-8");

                        if (LogUtil.isLogEnabled()) {
                            LogUtil.debug(logTag, "callback: Download config successfully.\n"
                                                        + "class = " + getClass().getName()
                                                        + "\n" + "content=" + content);
                        }

                        // Rules are replaced only when the envelope parses as a success and yields
                        // at least one rule; otherwise the in-memory rules, stored JSON and
                        // timestamp are unchanged, so the next staleness check still sees the old
                        // time.
                        if (new ConfigDataParser().parse(content).success) {
                            Map<String, CacheRule> rules = CacheRuleParser.parse(content);
                            if (rules != null && !rules.isEmpty()) {
                                // Both keys use the empty prefix from getStorageKeyPrefix, so they
                                // are stored as plain "wv-time" and "wv-data".
                                ConfigStorage.putLongVal(storeName, getStorageKeyPrefix()
                                                          + "wv-time", System.currentTimeMillis());
                                ConfigStorage.putStringVal(storeName, getStorageKeyPrefix()
                                                          + "wv-data", content);
                                cacheRules = rules;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.error(logTag, "config encoding error. " + e.getMessage());
                    } finally {
                        // Runs after an encoding error too, so the guard cannot stay set.
                        updating = false;
                    }
                }
            });
        }
    }

    /**
     * 获取离线资源，返回WebResourceResponse，相当于拦截资源请求。
     */
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse getCache(WebView webview, String url, String referer) {
        WebResourceResponse response = null;
        WrapFileInfo info = WrapFileInfo.fetchResource(webview, url, referer);
        if (info != null) {
            // Only entries with a positive cacheTime are reported to the performance monitor as a
            // 200; the others are still returned.
            if (info.cacheTime > 0) {
                if (MonitorManager.getPerformanceMonitor() != null) {
                    MonitorManager.getPerformanceMonitor().didGetResourceStatusCode(url, 200,
                        2, null, null, 0);
                }
            }
            if (LogUtil.isLogEnabled()) {
                LogUtil.debug(logTag, "debuginfo WebResourceResponse url ： " + url + " mimetype: " + info.mimeType
                                          + "  info.encoding:" + info.encoding);
            }
            // Mime type and encoding come from the cached metadata, and the body is the entry's
            // stream.
            response = new WebResourceResponse(info.mimeType, info.encoding, info.stream);
        }
        return response;
    }

    /**
     * return：已保存的缓存规则数据
     */
    protected String getStoredRuleJson() {
        return ConfigStorage.getStringVal(storeName, getStorageKeyPrefix() + "wv-data");
    }

    /**
     * 获取离线资源缓存包缓存规则
     */
    @Override
    public Map<String, CacheRule> getCacheRule() {
        // On the first call the stored JSON is parsed; if that yields null, cacheRules stays null
        // and parsing repeats on every later call.
        if (cacheRules == null) {
            cacheRules = CacheRuleParser.parse(getStoredRuleJson());
        }

        return cacheRules;
    }

    private String getStorageKeyPrefix() {
        return "";
    }

    @Override
    public boolean isNeedupdateCacheRule(boolean diffDate) {
        // UpdateChecker judges staleness from the "wv-time" value that a successful
        // updateCacheRule writes.
        return UpdateChecker.needUpdate(diffDate, storeName, getStorageKeyPrefix());
    }

}
