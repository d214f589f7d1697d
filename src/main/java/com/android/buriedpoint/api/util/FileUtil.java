package com.android.buriedpoint.api.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's folder (the log files go there): "buriedpoint" in the app's external files, else its
 * internal files. Before init, with no context, it is "buriedpoint" on the external storage.
 */
public class FileUtil {

    private static File baseDir;

    public static void init(Context context) {
        baseDir = getBaseDir(context);
    }

    public static File getBaseDir(Context context) {
        if (context == null) {
            return (baseDir != null) ? baseDir : new File(Environment.getExternalStorageDirectory(), "buriedpoint");
        }
        File dir = context.getExternalFilesDir("buriedpoint");
        return (dir != null) ? dir : new File(context.getFilesDir(), "buriedpoint");
    }

    public static boolean hasStorage(Context context) {
        return makeDir(getBaseDir(context).getPath()).isDirectory();
    }

    public static File makeDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }
}
