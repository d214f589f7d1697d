package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.content.Context;

import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * The streaming downloader the player can play through (option OPTION_DOWNLOAD_ID). It keeps no
 * local copy: opening reports open complete, then hands the source's manifest to the player
 * (manifest OK with the URL to play). No stream of this build carries DRM keys.
 */
public class CDownloader implements APPCommonPlayerAssetSelection {
	private AppBehaviorManager mBehavior;
	private CPlayer.APPUIEventListener mListener;
	private String mUrl;

	public CDownloader(Context context) {
	}

	public void setBehavior(AppBehaviorManager behavior) {
		mBehavior = behavior;
	}

	public void setUIListener(CPlayer.APPUIEventListener listener) {
		mListener = listener;
	}

	public VO_OSMP_RETURN_CODE open(String url, int flag, String localDir) {
		if (url == null || url.length() == 0) {
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		mUrl = url;
		if (mListener != null) {
			mListener.onDownloadEvent(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, 0, 0, null);
			mListener.onDownloadEvent(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK, 0, 0, mUrl);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
		return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NO;
	}

	public void stop() {
		mUrl = null;
	}

	public void close() {
		mUrl = null;
	}

	public void destroy() {
		mUrl = null;
		mListener = null;
	}
}
