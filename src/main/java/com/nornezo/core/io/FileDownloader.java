package com.nornezo.core.io;

import java.io.File;

/**
 * Prepares the folder that a download is written to.
 */
public class FileDownloader {

    /**
     * Makes dir/name the download folder: creates it and deletes everything else in dir, such as
     * the files of earlier downloads. A file already in dir/name is kept.
     *
     * @return true when dir/name exists afterwards
     */
    public boolean download(String name, String dir) {
        File target = new File(dir, name);
        File[] entries = new File(dir).listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (!entry.getName().equals(name)) {
                    delete(entry);
                }
            }
        }
        return target.isDirectory() || target.mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
