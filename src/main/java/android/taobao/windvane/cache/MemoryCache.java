/*
 * Keeps WrapFileInfo entries in an LRU map keyed by string, shared through a lazily created
 * singleton. put marks each entry's stream so get can rewind it before handing back the same
 * stored object. On SDK 11 and below no map is created, so every method does nothing or returns
 * null and isAvailable reports false.
 */
package android.taobao.windvane.cache;

import android.os.Build;
import android.taobao.windvane.util.TaoLog;
import android.util.LruCache;

import java.io.IOException;

/**
 * 内存缓存
 * 
 */
public class MemoryCache {
	private static MemoryCache instance;

	public static synchronized MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	private LruCache<String, WrapFileInfo> cache;

	public MemoryCache() {
		// maxMemory / 10240 is a tenth of the heap counted in units of 1024; a 268435456-byte heap
		// gives 26214.
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 10240L);
		// 容量是系统最大容量的 1/10
		if (Build.VERSION.SDK_INT > 11) {
			cache = new LruCache<String, WrapFileInfo>(memClass) {
				@Override
				protected int sizeOf(String key, WrapFileInfo value) {
					return entrySize(key, value);
				}

				protected int entrySize(String key, WrapFileInfo fileInfo) {
					// The cast binds before the division, so cacheTime is truncated to int and
					// then divided by 1024; values under 1024 weigh 0 against the capacity.
					return (int) fileInfo.cacheTime / 1024;
				}
			};
		}
	}

	public WrapFileInfo get(String uniqueKey) {
		if (cache != null && uniqueKey != null) {
			WrapFileInfo fileInfo = cache.get(uniqueKey);
			if (fileInfo != null) {
				if (TaoLog.isEnabled()) {
					TaoLog.verbose("WVMemoryCache", "get from cache, " + uniqueKey + " size:" + fileInfo.cacheTime
							+ " total:" + cache.size());
				}
				try {
					// Rewinds to the mark set in put so each hit reads from the start; all hits
					// share this one stream, and a failed reset is only printed while the entry is
					// still returned.
					fileInfo.stream.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return fileInfo;
			}
		}
		return null;
	}

	public void put(String uniqueKey, WrapFileInfo fileInfo) {
		if (cache != null && uniqueKey != null && fileInfo != null) {
			// Integer.MAX_VALUE as the read limit keeps the mark valid however far the stream is
			// read.
			fileInfo.stream.mark(Integer.MAX_VALUE);
			cache.put(uniqueKey, fileInfo);
			if (TaoLog.isEnabled()) {
				TaoLog.verbose("WVMemoryCache", "put cache, " + uniqueKey + " size:" + fileInfo.cacheTime + " total:"
						+ cache.size());
			}
		}
	}

	public void remove(String uniqueKey) {
		if (cache != null && uniqueKey != null) {
			cache.remove(uniqueKey);
			if (TaoLog.isEnabled()) {
				TaoLog.verbose("WVMemoryCache", "remove cache, " + uniqueKey);
			}
		}
	}

	public void clear() {
		if (cache != null) {
			cache.evictAll();
		}
	}

	public boolean isAvailable() {
		return (cache != null);
	}
}
