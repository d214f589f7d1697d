package com.nornezo.promotion.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The image loader's set-up: memory and disk caches; a later init is ignored by the loader.
 */
public class ImageConfig {

	public static void initImageConfig(Context context) {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}

	/** Pictures of list rows: kept in memory and on disk. */
	public static DisplayImageOptions getSimpleImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
