/*
 * Builds one Fresco ImagePipelineConfig with a bitmap memory cache capped at a quarter of the heap
 * limit and two size-limited disk caches, one for main images and one for small images.
 * getPipelineConfig builds the config on its first call and returns that same object afterwards,
 * so the Context passed on later calls is not used. The memory limit comes from the static fields,
 * computed once when the class loads.
 */
package com.velbeno.alpha.ningxia.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public class ImagePipelineHelper {

    //取出最大内存的1/4作为缓存图片的内存缓存大小
    private final static int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * For example, a 256 MiB heap limit gives a 64 MiB bitmap cache.
     */
    public final static int memoryCacheSize = maxMemory / 4;

    private static ImagePipelineConfig pipelineConfig;

    public static ImagePipelineConfig getPipelineConfig(Context context) {
        if (pipelineConfig == null) {
            pipelineConfig = buildPipelineConfig(context);
        }

        return pipelineConfig;
    }

    private static ImagePipelineConfig buildPipelineConfig(Context context) {
        // Only the two byte limits constrain this cache; the count limits and the single-image
        // limit are all Integer.MAX_VALUE.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                memoryCacheSize,    // 内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                     // 内存缓存中图片的最大数量。
                memoryCacheSize,    // 内存缓存中准备清除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                     // 内存缓存中准备清除的总图片的最大数量。
                Integer.MAX_VALUE);                    // 内存缓存中单个图片的最大大小。

        // The supplier hands Fresco the same params object on every call, so the limits stay fixed
        // for the life of the process.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams =
                        new Supplier<MemoryCacheParams>() {
                            @Override
                            public MemoryCacheParams get() {
                                return getMemoryCacheParams();
                            }

                            public MemoryCacheParams getMemoryCacheParams() {
                                return memoryCacheParams;
                            }
                        };

        // The main disk cache lives in the internal cache directory and may grow to 50 MiB,
        // shrinking to 10 MiB when disk space is low and 5 MiB when it is very low.
        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
        		.setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(50 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(10 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(5 * 1024 * 1024)
                .build();

        // Uses the same directory name but under the external cache dir (or a subfolder of the
        // internal cache dir when external storage is absent), so the two caches do not
        // share files. Values are 50, 30 and 10 MiB.
        File smallImageCacheDir = context.getApplicationContext().getExternalCacheDir();
        if (smallImageCacheDir == null) {
            smallImageCacheDir = new File(context.getApplicationContext().getCacheDir(), "small_image");
        }
        DiskCacheConfig smallImageDiskCacheConfig = DiskCacheConfig.newBuilder(context)
        		.setBaseDirectoryPath(smallImageCacheDir)
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(50 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(30 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * 1024 * 1024)
                .build();

        // Both disk configs and the memory supplier must be set on the builder before build, since
        // the returned config is what callers hand to Fresco.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setSmallImageDiskCacheConfig(smallImageDiskCacheConfig)    // 外部缓存目录的磁盘缓存配置
                .setMainDiskCacheConfig(mainDiskCacheConfig)          // 内部缓存目录的磁盘缓存配置
                .build();

        return config;
    }

}
