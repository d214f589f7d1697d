/*
 * The contract VideoViewInternal drives, met by AndroidMediaPlayer and by the ExoPlayer-based
 * engine. Calls follow MediaPlayer's lifecycle: set a data source, attach a display, prepareAsync,
 * wait for OnPrepared, then start, seek or pause; release ends the object. Events come back
 * through the seven nested listener interfaces, and each one receives the IMediaPlayer, not the
 * engine beneath it.
 */
package com.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * A playback engine as VideoViewInternal drives it. Info codes follow the engines' numbering:
 * 701 buffering start, 702 buffering end, 10002 rendering start. Times are in milliseconds.
 */
public interface IMediaPlayer {

	/**
	 * A null holder detaches the picture; VideoViewInternal does this when its surface is
	 * destroyed.
	 */
	void setDisplay(SurfaceHolder surfaceholder);

	void setSurface(Surface surface);

	void setDataSource(Context context, Uri uri) throws IOException;

	void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

	void setDataSource(String path) throws IOException;

	void setDataSource(FileDescriptor fd) throws IOException;

	/**
	 * Returns at once. The outcome comes later, through OnPreparedListener or OnErrorListener.
	 */
	void prepareAsync();

	void start();

	void stop();

	void pause();

	void setScreenOnWhilePlaying(boolean screenOn);

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	/**
	 * A long position in ms; the MediaPlayer engine narrows it to int.
	 */
	void seekTo(long msec);

	long getCurrentPosition();

	long getDuration();

	void release();

	void reset();

	void setLooping(boolean looping);

	boolean isLooping();

	void setVolume(float leftVolume, float rightVolume);

	int getAudioSessionId();

	void setAudioStreamType(int streamtype);

	MediaPlayer.TrackInfo[] getTrackInfo();

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnVideoSizeChangedListener {
		/**
		 * sarNum/sarDen is the sample aspect ratio. For example, a 720x576 frame with 16/15 is
		 * shown 720*16/15 = 768 pixels wide, while 1/1 means square pixels.
		 */
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	/** @return true when the error was handled */
	interface OnErrorListener {
		/**
		 * what and extra are the engine's own error codes.
		 */
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	/** @return true when the info was handled */
	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
