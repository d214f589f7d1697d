/*
 * Tracks two states: mCurrentState is where the engine is, and mTargetState is what the caller
 * last asked for. Because start and pause record their target even while the video is still
 * preparing, the internal prepared callback can carry that request out later, together with any
 * pending seek. Each setVideoPath releases the old engine and builds a new one of the preferred
 * kind. The surface callbacks attach or detach the display independently of the engine's lifetime.
 * Any error moves both states to STATE_ERROR, and from there only a new setVideoPath plays again.
 */
package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.media.exoplayer.WasuExoPlayer;
import com.player.config.PlayerConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A surface that plays a video through the engine setPreferPlayer selects: EXOPlayer plays through
 * WasuExoPlayer; IJKPlayer (no IJK engine is in the build) and DEFAULT through Android's
 * MediaPlayer. Start and seek asked before the video is prepared are applied once it is. Every
 * request carries the User-Agent that PlayerConfig holds under "useAgent".
 */
public class VideoViewInternal extends SurfaceView implements IVideoView, SurfaceHolder.Callback {
	/**
	 * These states mirror MediaPlayer's lifecycle; prepared, playing, paused and completed all
	 * count as ready for engine calls.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Read only when a video is opened, so a change takes effect at the next setVideoPath.
	 */
	private PreferPlayer mPreferPlayer = PreferPlayer.DEFAULT;
	private IMediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	/**
	 * A pending seek in ms. 0 means none is pending, so a seek to 0 asked for before preparation
	 * is not replayed.
	 */
	private int mSeekWhenPrepared;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	public VideoViewInternal(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public VideoViewInternal(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setPreferPlayer(PreferPlayer preferPlayer) {
		mPreferPlayer = preferPlayer;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// fitXY, the only type, is what the surface does: the picture fills the whole view.
	}

	@Override
	public void setVideoPath(String path, Map<String, String> headers) {
		// A copy, so the caller's map is left untouched; the User-Agent put below overrides any
		// the caller gave.
		Map<String, String> requestHeaders = new HashMap<String, String>();
		if (headers != null) {
			requestHeaders.putAll(headers);
		}
		requestHeaders.put("User-Agent", PlayerConfig.getString("useAgent"));
		// Drops a seek left over from the previous video. A seekTo made after this, while the new
		// video prepares, is still queued.
		mSeekWhenPrepared = 0;
		openVideo(Uri.parse(path), requestHeaders);
	}

	private void openVideo(Uri uri, Map<String, String> headers) {
		// Passing false keeps mTargetState, so a start() made before setVideoPath still plays the
		// new video once it is prepared.
		release(false);
		mMediaPlayer = mPreferPlayer == PreferPlayer.EXOPlayer
				? new WasuExoPlayer(getContext()) : new AndroidMediaPlayer();
		// The internal listeners update the states first and then forward to the caller's
		// listeners, which are read at event time.
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
		try {
			mMediaPlayer.setDataSource(getContext(), uri, headers);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// Set only after prepareAsync returns; if anything before it throws, the catch below
			// sets the error state instead.
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException e) {
			// Calls the internal error listener directly, so the state becomes STATE_ERROR and the
			// caller's listener hears MEDIA_ERROR_UNKNOWN with extra 0, as if the engine had
			// reported it.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// Set even when the engine is not ready, so the prepared callback starts playback later.
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// Before preparation this only records the target, which keeps the prepared callback from
		// starting playback.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			// A seek passed straight to the engine also cancels any queued one.
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public void stopPlayback() {
		// stop is only sent to an engine that has been prepared; release(true) then clears the
		// target so nothing starts on its own.
		if (isInPlaybackState()) {
			mMediaPlayer.stop();
		}
		release(true);
	}

	@Override
	public void suspend() {
		// Keeps mTargetState; a video opened later starts by itself if playing was the last
		// request.
		release(false);
	}

	private void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	/** The length in ms, 0 while no video is prepared. */
	@Override
	public int getDuration() {
		// The engine's long is narrowed to int.
		return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// The engine may have been made before the surface existed; it gets the display now.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/** Playback goes on without a picture until a surface is created again. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// The state is set before the caller's listener runs, so start or seekTo called from
			// inside it act at once. After that the queued seek and the recorded target are
			// applied.
			mCurrentState = STATE_PREPARED;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			// The target changes too, so playback does not resume by itself afterwards.
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/** Always handled, so an engine reports no completion after an error. */
	private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			// The caller's listener's answer is ignored.
			return true;
		}
	};

	private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// Returns false when no listener is set or when the listener declines.
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	private final IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};
}
