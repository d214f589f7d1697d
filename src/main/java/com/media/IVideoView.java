package com.media;

import android.view.View;

import java.util.Map;

/**
 * A view that plays one video at a time. Times are in milliseconds.
 */
public interface IVideoView {

	/** The engine to create for the next video. */
	enum PreferPlayer {
		IJKPlayer, EXOPlayer, DEFAULT
	}

	/** fitXY stretches the picture over the whole view. */
	enum ScaleType {
		fitXY
	}

	View getView();

	void setPreferPlayer(PreferPlayer preferPlayer);

	void setScaleType(ScaleType scaleType);

	/** Opens the video; headers may be null. */
	void setVideoPath(String path, Map<String, String> headers);

	/** Plays now, or as soon as the video is prepared. */
	void start();

	void pause();

	boolean isPlaying();

	/** Seeks now, or as soon as the video is prepared. */
	void seekTo(int msec);

	/** Stops and releases the engine; the video is forgotten. */
	void stopPlayback();

	/** Releases the engine. */
	void suspend();

	int getDuration();

	int getCurrentPosition();

	void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

	void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

	void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

	void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

	void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);
}
