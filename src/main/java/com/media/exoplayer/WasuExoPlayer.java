/*
 * Adapts an ExoPlayer-based DemoPlayer to the AbsMediaPlayer interface. setDataSource only picks a
 * renderer builder from the URI text. prepareAsync then creates the DemoPlayer with that builder,
 * attaches the listener and logger, applies any surface set earlier, and prepares it paused. start
 * and pause toggle play-when-ready, and the inner DemoPlayerListener turns playback-state changes
 * into prepared, buffering, completion, error and size callbacks. reset releases the player and
 * clears the source, surface and size so that setDataSource and prepareAsync can run again.
 */
package com.media.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.media.AbsMediaPlayer;

import java.io.FileDescriptor;
import java.util.Map;

public class WasuExoPlayer extends AbsMediaPlayer {
	/**
	 * Created only in prepareAsync and set to null by reset; the control methods check it and do
	 * nothing, or return 0, while it is null.
	 */
	private DemoPlayer mInternalPlayer;
	/**
	 * Set by the last setDataSource call and read by prepareAsync.
	 */
	private DemoPlayer.RendererBuilder mRendererBuilder;
	private EventLogger mEventLogger;
	private DemoPlayerListener mDemoListener;

	private Context mAppContext;

	/**
	 * Updated by DemoPlayerListener.onVideoSizeChanged; it is 0 until the first size report and
	 * again after reset.
	 */
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Created on the constructing thread, so the delayed seek-complete notification runs on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler();

	private boolean mScreenOnWhilePlaying;

	private SurfaceHolder mSurfaceHolder;
	private String mDataSource;
    private Surface mSurface;

	public static final int TYPE_DASH = 0;
	public static final int TYPE_SS = 1;
	public static final int TYPE_HLS = 2;
	public static final int TYPE_OTHER = 3;

	/**
	 * PlayReady license URL and token, read only when a DASH source is chosen, so setDrmInfo must
	 * be called before setDataSource to take effect.
	 */
	private String DrmLaUrl = "";
	private String DrmToken = "";

	public WasuExoPlayer(Context context) {
		mAppContext = context.getApplicationContext();
		mDemoListener = new DemoPlayerListener();
		mEventLogger = new EventLogger();
		// The logging session opened here is ended only in release.
		mEventLogger.startSession();
		Log.d("wasu", "==========using exoplayer==========");
	}

	public void setDrmInfo(String laUrl,String token)
	{
		DrmLaUrl = laUrl;
		DrmToken = token;
	}

	@Override
	public void setDisplay(SurfaceHolder surfaceholder) {
		mSurfaceHolder = surfaceholder;
		// A null holder clears the surface, which also detaches it from a live player.
		if (surfaceholder == null) {
			setSurface(null);
		} else {
			setSurface(surfaceholder.getSurface());
		}
	}

	@Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        // With no player yet, the surface is only kept and is applied later by prepareAsync.
        if (mInternalPlayer != null) {
            mInternalPlayer.setSurface(surface);
        }
    }

	@Override
	public void setDataSource(Context context, Uri uri) {
		mDataSource = uri.toString().trim();
		HlsRendererBuilder mHlsRenderBuilder;
		DashRendererBuilder mDashRenderBuilder;

		if (mDataSource.contains("m3u8")) {		
			mHlsRenderBuilder = new HlsRendererBuilder(context,
					getUserAgent(), mDataSource);
			mRendererBuilder = mHlsRenderBuilder;
		} else if (mDataSource.contains("mpd")) {		
			mDashRenderBuilder = new DashRendererBuilder(context,
					getUserAgent(), mDataSource, new PlayReadyMediaDrmCallback(
							DrmLaUrl, DrmToken));
			mRendererBuilder = mDashRenderBuilder;
		} else {
			mRendererBuilder = new ExtractorRendererBuilder(context,
					getUserAgent(), uri);
		}

	}

	@Override
	public void setDataSource(Context context, Uri uri,
			Map<String, String> headers) {
		// The headers are dropped; only the URI is used.
		setDataSource(context, uri);
	}

	@Override
	public void setDataSource(String path) {
		// The path is parsed as a URI and resolved with the application context.
		Uri uri = Uri.parse(path);
		setDataSource(mAppContext, uri);
	}

	@Override
	public void setDataSource(FileDescriptor fd) {
		throw new UnsupportedOperationException("no support");
	}

	@Override
	public void prepareAsync() {
		// A second prepare without an intervening reset is rejected.
		if (mInternalPlayer != null) {
			throw new IllegalStateException("can't prepare a prepared player");
		}
		// mRendererBuilder must already have been set by setDataSource.
		mInternalPlayer = new DemoPlayer(mRendererBuilder);
        mInternalPlayer.addListener(mDemoListener);
        mInternalPlayer.addListener(mEventLogger);
        mInternalPlayer.setInfoListener(mEventLogger);
        mInternalPlayer.setInternalErrorListener(mEventLogger);

        if (mSurface != null) {
            mInternalPlayer.setSurface(mSurface);
        }
		// Playback stays paused after prepare until start sets play-when-ready.
		mInternalPlayer.prepare();
		mInternalPlayer.setPlayWhenReady(false);
	}

	@Override
	public void start() {
		if (mInternalPlayer != null) {
			mInternalPlayer.setPlayWhenReady(true);
		}
	}

	@Override
	public void stop() {
		if (mInternalPlayer != null) {
			mInternalPlayer.release();
		}
	}

	@Override
	public void pause() {
		if (mInternalPlayer != null) {
			mInternalPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// Only a change is applied, and it reaches only the holder from setDisplay; a surface
		// given through setSurface alone is left untouched.
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
		}
	}

	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	@Override
	public boolean isPlaying() {
		boolean result = false;
		if (mInternalPlayer != null) {
			// Counts as playing while buffering or ready with play-when-ready set. For example, a
			// ready but paused player returns false, and a player buffering after start returns
			// true.
			switch (mInternalPlayer.getPlaybackState()) {
			case ExoPlayer.STATE_BUFFERING:
			case ExoPlayer.STATE_READY:
				result = mInternalPlayer.getPlayWhenReady();
				break;
			default:
				break;
			}
		}

		return result;
	}

	@Override
	public void seekTo(long msec) {
		if (mInternalPlayer != null) {
			// The callback below fires 500 ms after this call, measured from the request and not
			// from the player finishing the seek.
			mInternalPlayer.seekTo(msec);
			// Seek completion is reported after a fixed delay.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {					
					notifyOnSeekComplete();
				}
			}, 500);
		}
	}

	@Override
	public long getCurrentPosition() {
		// Returns 0 when there is no player.
		return mInternalPlayer == null ? 0 : (int) mInternalPlayer
				.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mInternalPlayer == null ? 0 : (int) mInternalPlayer.getDuration();
	}

	@Override
	public void reset() {
		// The player is released before its listeners are detached and the reference cleared.
		if (mInternalPlayer != null) {
			mInternalPlayer.release();
            mInternalPlayer.removeListener(mDemoListener);
            mInternalPlayer.removeListener(mEventLogger);
            mInternalPlayer.setInfoListener(null);
            mInternalPlayer.setInternalErrorListener(null);
			mInternalPlayer = null;
		}
        // The surface is cleared too, so a new one must be given before the next prepareAsync to
        // show video.
        mSurface=null;
        mDataSource=null;
        mVideoWidth = 0;
        mVideoHeight = 0;
	}

	@Override
	public void setLooping(boolean looping) {
		throw new UnsupportedOperationException("no support");
	}

	@Override
	public boolean isLooping() {
		return false;
	}

	/**
	 * Volume and stream type are accepted and ignored.
	 */
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void setAudioStreamType(int streamtype) {
	}

	@Override
	public void release() {
		// Cleanup runs only when a player exists: reset releases it, then the listener is dropped
		// and the logger session is ended.
		if (mInternalPlayer != null) {
			reset();
			mDemoListener = null;
			mEventLogger.endSession();
			mEventLogger = null;
		}
		mInternalPlayer = null;
	}

	private String getUserAgent() {
        // The same user agent, built from the application context and a fixed name, is given to
        // all three renderer builders.
        return Util.getUserAgent(mAppContext, "wasuExoPlayer");
    }

	/**
	 * Turns DemoPlayer state changes into AbsMediaPlayer notifications, using two flags so that
	 * the buffering-end and prepared callbacks fire once, on the first ready state after buffering
	 * or preparing.
	 */
	private class DemoPlayerListener implements DemoPlayer.Listener {
		private boolean mIsPrepareing = false;
		private boolean mIsBuffering = false;
	
		
		@Override
		public void onStateChanged(boolean playWhenReady, int playbackState) {
			// Buffering ends on the next ready or ended state, reported as info 702 with the
			// buffered percentage.
			if(mIsBuffering){
				switch (playbackState) {
				
				case ExoPlayer.STATE_READY:
				case ExoPlayer.STATE_ENDED:
					notifyOnInfo(702, mInternalPlayer.getBufferedPercentage());
					mIsBuffering=false;
					break;
				
				default:
					break;
				}
			}
			
			// Example trace: preparing, then buffering, then ready sends 701 on buffering, then
			// 702 and onPrepared on ready.
			if(mIsPrepareing){
				switch (playbackState) {
				case ExoPlayer.STATE_READY:
					mIsPrepareing=false;
					notifyOnPrepared();
					break;
				case ExoPlayer.STATE_BUFFERING:
				case ExoPlayer.STATE_ENDED:
				case ExoPlayer.STATE_IDLE:
				default:
					break;
				}
			}
			
			switch (playbackState) {
			// Both the idle and the ended state report completion.
			case ExoPlayer.STATE_IDLE:
				notifyOnCompletion();
				break;
			case ExoPlayer.STATE_BUFFERING:
				notifyOnInfo(701, mInternalPlayer.getBufferedPercentage());
				mIsBuffering=true;
				break;
			case ExoPlayer.STATE_ENDED:
				notifyOnCompletion();
				break;
			case ExoPlayer.STATE_PREPARING:
				mIsPrepareing = true;
				break;
			case ExoPlayer.STATE_READY:
			default:
				break;
			}		
		}

		@Override
		public void onError(Exception e) {
			// Every exception is reported as error 1 with extra 0.
			notifyOnError(1, 0);
		}

		@Override
		public void onVideoSizeChanged(int width, int height,
				int unappliedRotationDegrees, float pixelWidthHeightRatio) {
			mVideoWidth = width;
			mVideoHeight = height;
			// Only width and height are forwarded; the rotation and pixel ratio are replaced by 0.
			notifyOnVideoSizeChanged(mVideoWidth, mVideoHeight, 0, 0);
		}

	}
	
	
	public int getBufferedPercentage(){
		return mInternalPlayer==null?0:mInternalPlayer.getBufferedPercentage();
	}
	
	
	@Override
	public MediaPlayer.TrackInfo[] getTrackInfo() {
		// This player reports no track info.
		return null;
	}

}
