/*
 * A single shared cache that stores each entry in memory and, when the data is not null, also on
 * disk in a cache opened from the directory given on first use.
 */
package com.velbeno.alpha.ningxia.utils;

import java.io.File;
import java.io.Serializable;

/**
 * 本地缓存
 */
public class DataCache {
    private CacheEntry diskCache;
    private MemoryCache memoryCache;
    private static DataCache INSTANCE;

    private DataCache(File cacheDir) {
        this.diskCache = CacheEntry.open(cacheDir);
        memoryCache = new MemoryCache();
    }

    public static DataCache getInstance(File f) {
        // Only the first call creates the instance; the File passed on later calls is ignored.
        if (INSTANCE == null)
            INSTANCE = new DataCache(f);
        return INSTANCE;
    }

    /**
     * The memory cache receives the value even when it is null, while the disk write is skipped
     * for null.
     */
    public void put(String key, Serializable data, int expSeconds) {
        memoryCache.put(key, data);
        this.putIfNotNull(key, data, expSeconds);
    }

    public void putIfNotNull(String key, Serializable data, int expSeconds) {
        if (data != null) {
            this.putToDisk(key, data, expSeconds);
        }
    }

    public void putToDisk(String key, Serializable data, int expSeconds) {
        this.diskCache.put(key, data, expSeconds);
    }
}
