/*
 * Keeps one listener slot per event type, filled through the IMediaPlayer setters. Engine
 * subclasses call the final notifyOn* methods when their engine reports something. Those methods
 * always pass this wrapper, so a listener only ever sees the IMediaPlayer and never the engine's
 * own object. A listener is read at the moment of the event, so it can be set or replaced at any
 * time.
 */
package com.media;

/**
 * Holds the listeners of an engine; the engine reports its events through the notifyOn* methods,
 * which hand this player to the listener that is set (none is called when it is null).
 */
public abstract class AbsMediaPlayer implements IMediaPlayer {

	/**
	 * Each setter replaces the previous listener of its slot; passing null clears the slot.
	 */
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Final, so a subclass cannot skip the null check or pass an object other than this wrapper.
	 */
	protected final void notifyOnPrepared() {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	protected final void notifyOnCompletion() {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	protected final void notifyOnBufferingUpdate(int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	protected final void notifyOnSeekComplete() {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	/**
	 * sarNum and sarDen are passed on unchanged; the MediaPlayer engine always gives 1 and 1.
	 */
	protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
		}
	}

	/** @return the listener's answer, false without a listener */
	protected final boolean notifyOnError(int what, int extra) {
		// With no listener, the short-circuit skips the call and the result is false, meaning "not
		// handled".
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}

	/** @return the listener's answer, false without a listener */
	protected final boolean notifyOnInfo(int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}
}
