package com.nornezo.promotion.player.PlayerSpecialFeatures;

/** The player's extra features; it is told the size of the video. */
public class CSpecialFeatures {
	private int mVideoWidth;
	private int mVideoHeight;

	public void setVideoWidth(int width) {
		mVideoWidth = width;
	}

	public void setVideoHeight(int height) {
		mVideoHeight = height;
	}
}
