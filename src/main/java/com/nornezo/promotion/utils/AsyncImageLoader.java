package com.nornezo.promotion.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a picture of the network in a view, loaded off the main thread by the image loader
 * (set up by ImageConfig).
 */
public class AsyncImageLoader {

	private static final AsyncImageLoader instance = new AsyncImageLoader();

	public static AsyncImageLoader getInstance() {
		return instance;
	}

	public void loadDrawable(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, ImageConfig.getSimpleImageOptions());
	}
}
