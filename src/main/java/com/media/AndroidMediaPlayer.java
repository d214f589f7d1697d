/*
 * Wraps one android.media.MediaPlayer, made together with the wrapper. The constructor installs
 * all seven of its callbacks once; each forwards to the matching notifyOn* method, which reads
 * whatever listener is set at that moment. Every other method is a one-to-one delegation to that
 * player, so MediaPlayer's state rules apply unchanged.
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
 * The engine on Android's MediaPlayer. Its events are reported through AbsMediaPlayer; the start of
 * video rendering is reported as 10002, the rendering start that the callers of the layer wait for.
 */
public class AndroidMediaPlayer extends AbsMediaPlayer {
	/**
	 * The same value IMediaPlayer uses for rendering start, so callers see one code whichever
	 * engine plays.
	 */
	private static final int MEDIA_INFO_RENDERING_START = 10002;

	/**
	 * After release() this player cannot be used again; VideoViewInternal makes a new wrapper for
	 * each video.
	 */
	private final MediaPlayer mInternalPlayer = new MediaPlayer();

	public AndroidMediaPlayer() {
		// These internal listeners are set only here. Listeners set on the wrapper later still
		// receive events, because notifyOn* looks them up at event time.
		mInternalPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				notifyOnPrepared();
			}
		});
		mInternalPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyOnCompletion();
			}
		});
		mInternalPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				notifyOnBufferingUpdate(percent);
			}
		});
		mInternalPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				notifyOnSeekComplete();
			}
		});
		mInternalPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// MediaPlayer reports no sample aspect ratio, so 1/1 (square pixels) is passed.
				notifyOnVideoSizeChanged(width, height, 1, 1);
			}
		});
		mInternalPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// If this returns false, because there is no listener or the listener declines,
				// MediaPlayer goes on to call its completion listener, so notifyOnCompletion
				// follows the error.
				return notifyOnError(what, extra);
			}
		});
		mInternalPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Android's own rendering-start code is translated to 10002. Other codes pass
				// through unchanged; Android's buffering start and end are already 701 and 702.
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					what = MEDIA_INFO_RENDERING_START;
				}
				return notifyOnInfo(what, extra);
			}
		});
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceholder) {
		mInternalPlayer.setDisplay(surfaceholder);
	}

	@Override
	public void setSurface(Surface surface) {
		mInternalPlayer.setSurface(surface);
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		mInternalPlayer.setDataSource(context, uri);
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
		mInternalPlayer.setDataSource(context, uri, headers);
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mInternalPlayer.setDataSource(path);
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IOException {
		mInternalPlayer.setDataSource(fd);
	}

	@Override
	public void prepareAsync() {
		mInternalPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mInternalPlayer.start();
	}

	@Override
	public void stop() {
		mInternalPlayer.stop();
	}

	@Override
	public void pause() {
		mInternalPlayer.pause();
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mInternalPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getVideoWidth() {
		return mInternalPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mInternalPlayer.getVideoHeight();
	}

	@Override
	public boolean isPlaying() {
		return mInternalPlayer.isPlaying();
	}

	@Override
	public void seekTo(long msec) {
		// The long is narrowed to int, so positions above 2147483647 ms (about 24.8 days) wrap
		// around.
		mInternalPlayer.seekTo((int) msec);
	}

	@Override
	public long getCurrentPosition() {
		// MediaPlayer gives an int, which is widened to long here; getDuration works the same way.
		return mInternalPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mInternalPlayer.getDuration();
	}

	@Override
	public void release() {
		// Ends this player for good, unlike reset, which returns it to idle so a new data source
		// can be set.
		mInternalPlayer.release();
	}

	@Override
	public void reset() {
		mInternalPlayer.reset();
	}

	@Override
	public void setLooping(boolean looping) {
		mInternalPlayer.setLooping(looping);
	}

	@Override
	public boolean isLooping() {
		return mInternalPlayer.isLooping();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mInternalPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public int getAudioSessionId() {
		return mInternalPlayer.getAudioSessionId();
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		mInternalPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public MediaPlayer.TrackInfo[] getTrackInfo() {
		// MediaPlayer answers this only once it is prepared; in other states it throws
		// IllegalStateException.
		return mInternalPlayer.getTrackInfo();
	}
}
