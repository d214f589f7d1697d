/*
 * Measures playback with a Nielsen SDK object that is fed by ID3 timed tags. setPlaybackInfo
 * installs the ID3 listener on the ad info when none is set. For each tag, the listener decodes
 * it, configures the SDK on first use and forwards a fixed-length slice that starts at the Nielsen
 * marker through sendID3. Tracking events stop the SDK on force-stop or on pause with value 1, and
 * create or reconfigure it on resume or playback start. isAppSdkInitied is set once initConfig has
 * called play and loaded the fixed metadata.
 */
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSTimedTag;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class VOOSMPNielsen_mTVR_Tracking extends VOOSMPNielsenBaseTracking{
	private static final String TAG = "@@@VOOSMPNielsen_mTVR_Tracking";

	public VOOSMPNielsen_mTVR_Tracking(Context context, String dcr_appid, String dcr_assetid, String app_id, String app_name, HashMap<Object, Object> adTrackingParam){
		super(context, dcr_appid, dcr_assetid, app_id, app_name, adTrackingParam);
		super.setSubClass(this);
		needCreateAppSdk = true;
		CreateAppSdk();
	}

	/**
	 * A tag arriving before any SDK exists is dropped without being read.
	 */
	protected VOOSMPAdInfo.IID3Infor id3InfoListener = new VOOSMPAdInfo.IID3Infor() 
	{
		@Override
		public VO_OSMP_RETURN_CODE onSetID3Infor(int nType, int nTimeStamp,
				Object anID3) {

			if (null == sAppSdk)
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

			// The payload must be a voOSTimedTag; any other object throws ClassCastException here.
			voOSTimedTag timeTag = (voOSTimedTag) anID3;
			String str;
			try {
				str = new String(timeTag.Data(), "utf-8");
				voLog.i(GetTagString(), "TimedTagList  timestamp is %d, %s length:%d", nTimeStamp, str, str.length());
				// bID3 is set for every decoded tag, including tags that carry no Nielsen marker.
				bID3 = true;

				// The first tag after creation configures the SDK; later tags skip this because
				// initConfig sets isAppSdkInitied.
				if (!isAppSdkInitied) {
					initConfig();
				}

				// Forward the fixed-length Nielsen payload found in the ID3 tag
				int stdLength = 249;
				if (str.length() >= stdLength) {
					String sSeq = "www.nielsen.com";
					int index = str.indexOf(sSeq);
					if (index != -1 && index + stdLength <= str.length()) {
						String c = str.substring(index, index + stdLength);
						voLog.i(GetTagString(), "ID3 tag sent, timestamp is %d, %s ", nTimeStamp, c);
						sendID3(c);
					}
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
	};
	@Override
	public VO_OSMP_RETURN_CODE setPlaybackInfo(VOOSMPAdInfo adinfo)
	{
		// The listener is installed on mADSInfo rather than on adinfo itself, and an already
		// installed listener is left in place.
		super.setPlaybackInfo(adinfo);
		if(adinfo!=null)
		{
			if (null == mADSInfo.getIID3Infor()) {
				mADSInfo.setIID3Infor(id3InfoListener);
			}

		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}


	@Override
	protected String GetTagString(){
		return TAG;
	}
	@Override
	public VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent eventCurrent) {
		super.sendTrackingEvent(eventCurrent);
		// The null check on the event comes first, so getEventType is never called on null. Player
		// initialization events may pass without ad info or a period list; all others return
		// VO_OSMP_ERR_UNKNOWN.
		if(eventCurrent==null || ((mADSInfo == null ||  mADSInfo.getPeriodList() == null) && eventCurrent.getEventType() != VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_INITIALIZATION))
		{
			voLog.e(GetTagString(), "[TRACKING] VOOSMPTrackingEvent or ADSInfo is null, don't sendTrackingEvent");
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		VOOSMPAdPeriod eventPeriod = getADSPeriod(eventCurrent.getPeriodID());
		// Events for unknown periods are ignored but still report success.
		if(eventPeriod==null)
		{
			voLog.e(GetTagString(), "[TRACKING] getADSPeriod(eventCurrent.getPeriodID()) return null");
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		// Ad periods under MDialog VOD are skipped entirely.
		if(1==eventPeriod.getPeriodType() &&  isMDialogVod())
		{
			voLog.i("@@@VOOSMPNielsen_mTVR_Tracking", "[TRACKING],  --- MDialog Engine, AD Tracking  not support. ---");
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		switch(eventCurrent.getEventType()) {
			case VO_OSMP_ADS_TRACKING_EVENT_PAUSE:
				if(null != sAppSdk ){
					if(eventCurrent.getEventValue()==1) {
						voLog.i(GetTagString(), "Stop Nielsen SDK.");
						sAppSdk.stop();
						return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
					}
				}else {
					return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
				}
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_FORCESTOP:
				if(null != sAppSdk ){
					voLog.i(GetTagString(), "Stop Nielsen SDK.");
					sAppSdk.stop();
				}
				// Unlike the DPR tracker, there is no playhead timer here to stop.
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			case VO_OSMP_ADS_TRACKING_EVENT_RESUME:
			case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART:
				break;
			default:
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		// This runs regardless of isAppSdkInitied, so each resume or playback start re-issues play
		// and metadata.
		if (null == sAppSdk) {
			CreateAppSdk();
		} else {
			voLog.i(GetTagString(), "sAppSdk initConfig.");
			initConfig();
		}

		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	protected void initConfig() {
		if(sAppSdk == null)
			return;

		String metadata = "";

			
				{
					// The returned period is not used.
					getAdInfoOfPeriod();

				String conf = "{\"channelName\":\""+ channelName+"\"}";
				voLog.i(GetTagString(), "initConfig play & loadMetadata");

				sAppSdk.play(conf);

				{
					// The metadata is fixed and carries no asset or duration fields.
					metadata = "{\"adModel\":\"1\"}";
					sAppSdk.loadMetadata(metadata);
					voLog.i(GetTagString(), "[TRACKING], Nielsen, loadMetadata %s ", metadata);

				}
				// Set only after play and loadMetadata, so the ID3 listener calls initConfig at
				// most once per instance unless this is reset elsewhere.
				isAppSdkInitied = true;
		}
	}
}
