/*
 * Reports whether primary external storage is mounted with read-write access; read-only mounts
 * count as absent.
 */
package com.velbeno.alpha.ningxia.utils;

import android.os.Environment;

public class SdCardUtils {
	/***
     * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }
}
