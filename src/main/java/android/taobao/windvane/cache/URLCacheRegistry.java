/*
 * Holds process-wide static references to the URL cache handler, the security handler and the
 * process-event handler list; the cache handler is installed through setCacheHandler and read back
 * by callers through the getters.
 */
package android.taobao.windvane.cache;

import java.util.ArrayList;

/**
 * 离线资源缓存管理，负责注册和管理离线资源缓存
 */
public class URLCacheRegistry {

    // 离线资源缓存处理
    private static WVURLCacheInterface cacheHandler = null;

    // 安全事件处理
    private static WVURLSecurityHandler securityHandler = null;

    // 处理事件列表
    private static ArrayList<WVURLCacheProcessEventHandler> processEventHandlers;

    public static WVURLCacheInterface getCacheHandler() {
        return cacheHandler;
    }

    public static void setCacheHandler(WVURLCacheInterface handler) {
        cacheHandler = handler;
    }

    public static ArrayList<WVURLCacheProcessEventHandler> getProcessEventHandlers() {
        return processEventHandlers;
    }

    public static WVURLSecurityHandler getSecurityHandler() {
        return securityHandler;
    }
}
