package com.velbeno.alpha.ningxia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Disk side of DataCache: one file per key in the cache folder holding the expiry time (ms) and
 * the serialised value.
 */
public class CacheEntry {

    private final File dir;

    private CacheEntry(File dir) {
        this.dir = dir;
    }

    public static CacheEntry open(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new CacheEntry(dir);
    }

    public void put(String key, Serializable data, int expSeconds) {
        File file = new File(dir, String.valueOf(key.hashCode()));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(System.currentTimeMillis() + expSeconds * 1000L);
            out.writeObject(data);
        } catch (IOException e) {
            file.delete();
        }
    }
}
