/*
 * Keeps objects in an LruCache whose limit is one fifth of the heap size at creation; with the
 * default sizeOf that limit counts entries, not bytes.
 */
package com.velbeno.alpha.ningxia.utils;

import android.support.v4.util.LruCache;

public class MemoryCache {
	private LruCache<String, Object> cache;
    private int memorySize = (int)Runtime.getRuntime().totalMemory();

    public MemoryCache(){
        initCache();
    }

    public void put(String key, Object value){
    	if (!StorageUtils.isEmpty(value)) {
			cache.put(key, value);
		}
    }

    private void initCache(){
        //创建内存缓存的大小
        int maxSizee = memorySize /5;
        cache = new LruCache<String, Object>(maxSizee);
    }
}
