/*
 * Static storage helpers: free external space, byte-count formatting, choosing an app cache
 * directory, and emptiness checks for common value types. getAvailableStorageSize and
 * getAppCacheDir depend on the external storage state, returning an empty string or an internal
 * directory when it is not mounted.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class StorageUtils {
    /**
     * 获取SD卡内存
     */
    public static String getAvailableStorageSize() {
        String size = "";
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // Free bytes are divided by 10^8 with truncation, giving tenths of a decimal gigabyte;
            // 12,345,678,901 bytes gives 123 and the string 12.3. An unmounted card returns the
            // empty string.
            int mg = (int) (availCount * blockSize / 1000 / 1000 / 100);
            size = String.valueOf(mg / 10) + "." + String.valueOf(mg % 10);
        }

        return size;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long length) {
        String result = null;
        BigDecimal bigDecimal = new BigDecimal(length);
        BigDecimal megaByte = new BigDecimal(1024 * 1024);
        // Both divisions keep two decimals, rounding away from zero. 1,572,864 gives 1.5MB;
        // exactly 1 MB is not over 1 and shows as 1024.0KB, and one byte rounds up to 0.01KB.
        float returnValue = bigDecimal.divide(megaByte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            result = (returnValue + "MB");
        else {
            BigDecimal kiloByte = new BigDecimal(1024);
            returnValue = bigDecimal.divide(kiloByte, 2,
                    BigDecimal.ROUND_UP).floatValue();
            result = (returnValue + "KB");
        }
        return result;
    }


    /**
     * Get the external app cache directory.
     */
    public static File getAppCacheDir(Context context, String name) {
        File appCacheDir = null;
        if (!isExternalStorageMounted()) {
            // Without external storage the directory is the private internal one from getDir, mode
            // 0, which Android creates if needed.
            appCacheDir = context.getDir(name, 0);
        } else {
            if (context.getExternalCacheDir() == null) {
                // Used when getExternalCacheDir returns null; this path lies directly under the
                // package's data folder rather than its cache folder.
                appCacheDir = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/Android/data/" + context.getPackageName(), name);
            } else {
                appCacheDir = new File(context.getExternalCacheDir(), name);
            }

            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
        }
        return appCacheDir;
    }

    /**
     * Check if external storage is mounted.
     *
     * @return True if external storage is mounted, false otherwise.
     */

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 判断一个对象是否为空
     * 如果此对象是一个{@link Collection}或{@link Map},会判断其内部是否有元素
     * 如果是String、String[]、Integer[]、Long[]不为null且长度不为零 ，为不为空
     * 其他情况下 obj 不为null，即为不为空
     *
     * @param obj object
     * @return 是否为空
     */
    @SuppressWarnings("rawtypes")
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof Collection) {
            return ((Collection) obj).isEmpty();
        } else if (obj instanceof Map) {
            return ((Map) obj).isEmpty();
        } else if (obj instanceof String) {
            return ((String) obj).length() == 0;
        } else if (obj instanceof String[]) {
            return ((String[]) obj).length == 0;
        } else if (obj instanceof Integer[]) {
            return ((Integer[]) obj).length == 0;
        } else if (obj instanceof Long[]) {
            return ((Long[]) obj).length == 0;
        } else {
            // Other types, including arrays such as int[] or Object[], count as non-empty even at
            // length zero.
            return false;
        }
    }
}
