/*
 * Both halves go through fold, which squeezes or stretches the view only across its width over 300
 * ms, so the page narrows to a vertical line and widens back. The height stays at scale 1. The
 * view keeps its final scale once the animation ends. Passing a null listener is allowed.
 */
package com.nornezo.promotion.anim;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The page turn between two screens in two halves: the old page folds to the screen's vertical
 * middle (animationOut), then unfolds from it (animationIn); each half tells its listener when done.
 */
public class ActivitySwitcher {

	private static final int DURATION = 300;

	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	public static void animationIn(View container, WindowManager windowManager, AnimationFinishedListener listener) {
		fold(container, windowManager, 0f, 1f, listener);
	}

	public static void animationOut(View container, WindowManager windowManager, AnimationFinishedListener listener) {
		fold(container, windowManager, 1f, 0f, listener);
	}

	private static void fold(View container, WindowManager windowManager, float from, float to,
			final AnimationFinishedListener listener) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Pivot coordinates are measured from the view's own top-left corner, so this is the
		// view's centre only when the view covers the whole screen; on a 1080x1920 screen the
		// pivot is (540, 960).
		Animation animation = new ScaleAnimation(from, to, 1f, 1f, dm.widthPixels / 2f, dm.heightPixels / 2f);
		animation.setDuration(DURATION);
		// Without fill-after, a folded view would snap back to full width as soon as animationOut
		// ended.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onAnimationFinished();
				}
			}
		});
		container.startAnimation(animation);
	}
}
