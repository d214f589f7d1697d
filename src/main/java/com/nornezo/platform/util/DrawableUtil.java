package com.nornezo.platform.util;

import android.content.Context;

public class DrawableUtil {

	/** Density-independent pixels to pixels on this screen, rounded. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
