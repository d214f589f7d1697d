package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.content.Context;

import com.media.IMediaPlayer;
import com.media.IVideoView;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.player.config.PlayerConfig;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPUtils.voSurfaceView;

/**
 * The app's player: plays the URL set with setPlayerURL on the view given to setPlayView, through
 * the main app's player layer (com.media.IVideoView with the ExoPlayer engine, which reads HLS),
 * and reports to its UI listener: buffering start and stop while the source opens, open finished,
 * play complete; errors go to the behaviour manager. Positions are in ms from the start of the
 * programme; seekTo takes a fraction of its length.
 */
public class CPlayer implements APPCommonPlayerAssetSelection {
	private static final int MEDIA_INFO_BUFFERING_START = 701;
	private static final int MEDIA_INFO_BUFFERING_END = 702;
	private static final String USER_AGENT = "wasu_android";

	public enum APP_UI_EVENT_ID {
		APP_UI_EVENT_OPEN_FINISHED,
		APP_UI_EVENT_PLAY_COMPLETE,
		APP_UI_EVENT_PLAYBACK_ERROR,
		APP_UI_EVENT_VIDEO_START_BUFFER,
		APP_UI_EVENT_VIDEO_STOP_BUFFER,
		APP_UI_EVENT_AUDIO_START_BUFFER,
		APP_UI_EVENT_AUDIO_STOP_BUFFER,
		APP_UI_EVENT_VIDEO_ASPECT_RATIO,
		APP_UI_EVENT_VIDEO_SIZE_CHANGED,
		APP_UI_EVENT_PD_DOWNLOAD_POSITION,
		APP_UI_EVENT_PD_BUFFERING_PERCENT,
		APP_UI_EVENT_PROGRAM_CHANGED,
		APP_UI_EVENT_PROGRAM_RESET,
		APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE,
		APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK;

		public int getValue() {
			return ordinal();
		}
	}

	public interface APPUIEventListener {
		VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj);

		VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID event, int nParam1, int nParam2, Object obj);
	}

	private AppBehaviorManager mBehavior;
	private APPUIEventListener mListener;
	private IVideoView mView;
	private String mUrl;
	/** Between createPlayer and destroyPlayer. */
	private boolean mCreated;
	/** The URL is open on the view (until stop). */
	private boolean mOpened;
	/** Open finished is still to be reported. */
	private boolean mOpening;
	/** Where suspend left the programme, -1 when not suspended. */
	private int mSuspendedAt = -1;

	public CPlayer(Context context) {
	}

	public void setBehavior(AppBehaviorManager behavior) {
		mBehavior = behavior;
	}

	public AppBehaviorManager getBehavior() {
		return mBehavior;
	}

	public void setUIListener(APPUIEventListener listener) {
		mListener = listener;
	}

	public void setPlayerURL(String url) {
		mUrl = url;
	}

	public String getPlayerURL() {
		return mUrl;
	}

	/**
	 * The view to play on; a new view has nothing open yet. Null (its surface is gone) keeps the
	 * view, which plays on without a picture.
	 */
	public void setPlayView(voSurfaceView view) {
		if (view == null || view == mView) {
			return;
		}
		mView = view;
		mOpened = false;
		mOpening = false;
		mSuspendedAt = -1;
		mView.setPreferPlayer(IVideoView.PreferPlayer.EXOPlayer);
		mView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				if (mOpening) {
					mOpening = false;
					report(APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED, 0, 0);
					report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, 0, 0);
				}
			}
		});
		mView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what == MEDIA_INFO_BUFFERING_START) {
					report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, extra, 0);
				} else if (what == MEDIA_INFO_BUFFERING_END) {
					report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, extra, 0);
				}
				return true;
			}
		});
		mView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				report(APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE, 0, 0);
			}
		});
		mView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				mOpened = false;
				mOpening = false;
				if (mBehavior != null) {
					mBehavior.processEvent(APP_UI_EVENT_ID.APP_UI_EVENT_PLAYBACK_ERROR.getValue(), what, extra, null);
				}
				return true;
			}
		});
	}

	private void report(APP_UI_EVENT_ID event, int param1, int param2) {
		if (mListener != null) {
			mListener.onEvent(event, param1, param2, null);
		}
	}

	/** Readies the layer: its requests carry the user agent the app's pages are read with. */
	public void createPlayer() {
		PlayerConfig.setValue("useAgent", USER_AGENT);
		mCreated = true;
	}

	/** Opens the URL (open finished follows) and plays; after pause it plays on. */
	public VO_OSMP_RETURN_CODE start() {
		if (!mCreated || mView == null || mUrl == null || mUrl.length() == 0) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		if (!mOpened) {
			mOpened = true;
			mOpening = true;
			mSuspendedAt = -1;
			report(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, 0, 0);
			mView.setVideoPath(mUrl, null);
		}
		mView.start();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void pause() {
		if (mView != null) {
			mView.pause();
		}
	}

	public void stop() {
		if (mView != null) {
			mView.stopPlayback();
		}
		mOpened = false;
		mOpening = false;
		mSuspendedAt = -1;
	}

	/** Lets the engine go while the screen is away; resume opens the programme again where it was. */
	public void suspend() {
		if (mView != null && mOpened && mSuspendedAt < 0) {
			mSuspendedAt = mView.getCurrentPosition();
			mView.suspend();
		}
	}

	public void resume(voSurfaceView view) {
		setPlayView(view);
		if (mView != null && mOpened && mSuspendedAt >= 0) {
			mView.setVideoPath(mUrl, null);
			mView.seekTo(mSuspendedAt);
			mSuspendedAt = -1;
		}
	}

	public void destroyPlayer() {
		stop();
		mCreated = false;
	}

	/** Seeks to the fraction (0..1) of the programme. */
	public void seekTo(float fraction) {
		if (mView != null) {
			mView.seekTo((int) (getLeftPosition() + fraction * (getRightPosition() - getLeftPosition())));
		}
	}

	public long getCurrentPosition() {
		return mView == null ? 0 : mView.getCurrentPosition();
	}

	/** Start of the seekable range: programmes start at 0. */
	public long getLeftPosition() {
		return 0;
	}

	/** End of the seekable range: the length, 0 or less while unknown (live). */
	public long getRightPosition() {
		return mView == null ? 0 : mView.getDuration();
	}

	/** Back to the default picture size: the layer draws the picture over the whole view. */
	public void updateToDefaultVideoSize(VO_OSMP_ASPECT_RATIO ratio) {
		if (mView != null) {
			mView.setScaleType(IVideoView.ScaleType.fitXY);
		}
	}

	/** The source opens after start returns: open finished tells when. */
	public VO_OSMP_SRC_FLAG getPlayerSourceFlag() {
		return VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
	}
}
