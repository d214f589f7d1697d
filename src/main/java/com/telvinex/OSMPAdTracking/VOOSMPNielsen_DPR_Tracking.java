/*
 * Drives a Nielsen measurement SDK object (sAppSdk) from player tracking events and reports the
 * content playhead on a timer. Pause with value 1 and force-stop stop the SDK. Resume, playback
 * start and other pause values either stop measurement in an ad period or create or reconfigure
 * the SDK for content. For content, initConfig calls play, loads metadata with the asset id and
 * duration, and starts the playhead timer. monitorHeadTimer is the shared state:
 * appMonitorPlayHead builds a timer only when none is held, and stopMonitorPlayHead cancels it and
 * clears it.
 */
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VOOSMPNielsen_DPR_Tracking extends VOOSMPNielsenBaseTracking{
	private static final String TAG = "@@@VOOSMPNielsen_DPR_Tracking";
	/**
	 * Non-null only while playhead reporting is scheduled; cleared again by stopMonitorPlayHead.
	 */
	private Timer monitorHeadTimer = null;
	private TimerTask monitorHeadPos;
	/**
	 * needCreateAppSdk is set before CreateAppSdk runs, so the flag is already in place during
	 * that call.
	 */
	public VOOSMPNielsen_DPR_Tracking(Context context, String dcr_appid, String dcr_assetid, String app_id, String app_name, HashMap<Object, Object> adTrackingParam){
		super(context, dcr_appid, dcr_assetid, app_id, app_name,adTrackingParam);
		super.setSubClass(this);
		needCreateAppSdk = true;
		CreateAppSdk();
	}
	@Override
	protected String GetTagString(){
		return TAG;
	}
	@Override
	public VOOSMPType.VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent eventCurrent) {
		// The base class sees every event first; every path below returns VO_OSMP_ERR_NONE.
		super.sendTrackingEvent(eventCurrent);

		switch(eventCurrent.getEventType()) {
			case VO_OSMP_ADS_TRACKING_EVENT_PAUSE:
				if(null != sAppSdk ){
					// Only a pause value of 1 stops the SDK; any other value breaks out and takes
					// the same period check as resume.
					if(eventCurrent.getEventValue()==1) {
						voLog.i(GetTagString(), "8888888888888888888Stop Nielsen SDK.");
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
				// The playhead timer is cancelled even when no SDK object exists.
				stopMonitorPlayHead();
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			case VO_OSMP_ADS_TRACKING_EVENT_RESUME:
			case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART:
				break;
			default:
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		// Stop measuring during ad periods, otherwise (re)start content measurement
		VOOSMPAdPeriod rtPeriod =  getADSPeriod(eventCurrent.getPeriodID());
		// Period type 1 is treated as an ad; a null period (unknown id) falls to the content
		// branch.
		if(rtPeriod!=null && rtPeriod.getPeriodType() == 1){
			voLog.i(GetTagString(), "appsdk stop here because is ad");
			stopMonitorPlayHead();
			if(null != sAppSdk){
				sAppSdk.stop();
			}
		}else {
			// A missing SDK is created instead of configured; an existing one has play and
			// metadata issued again through initConfig.
			if (null == sAppSdk) {
				CreateAppSdk();
			} else {
				voLog.i(GetTagString(), "sAppSdk initConfig.");
				initConfig();
			}
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}


	/**
	 * Passes the id of the current period to getVideoType, or -1 when there is no current period.
	 */
	private String playedType() {
		int type = -1;
		VOOSMPAdPeriod period = getAdInfoOfPeriod();
		if(period != null)
			type = period.getID();
			
		return getVideoType(type);
	}

	@Override
	protected void initConfig() {
		if(sAppSdk == null)
			return;

		String metadata = "";
		long duration = 0;
		if(mPlayer!=null) {
			
			duration = mPlayer.getDuration();
			// Integer division truncates, so a duration of 125400 becomes 125.
			duration = duration/1000;
		}
		String assetid = "";
		// Play, metadata and the playhead timer are issued only when playedType reports content;
		// otherwise nothing is sent.
		if("content".equals(playedType())) {
			{

				String conf = "{\"channelName\":\""+ channelName+"\"}";
				voLog.i(GetTagString(), "initConfig play & loadMetadata & appMonitorPlayHead");
				// The asset id comes from getADCID for the current period, with getVideoGuid as
				// the fallback.
				assetid = getADCID(getAdInfoOfPeriod().getID());
				if (assetid == "") {
					voLog.i(GetTagString(), "get assetid from cid is empty, so get guid instead");
					assetid = getVideoGuid();
				}
				sAppSdk.play(conf);

				// The length field carries the truncated duration as text, and tv is always
				// "true".
				metadata = "{\"dataSrc\":\"cms\",\"type\":\"content\",\"assetid\":\""
						+ assetid + "\",\"tv\":\"" + "true" + "\",\"title\":\""
						+ strEpisodeTitle + "\",\"category\":\""
						+ strCategory + "\",\"length\":\""
						+ Long.toString(duration) + "\"}";
				sAppSdk.loadMetadata(metadata);

				// Starts after metadata is loaded; a repeated initConfig reuses the running timer.
				appMonitorPlayHead();
				voLog.i(GetTagString(), "[TRACKING], Nielsen, loadMetadata %s ", metadata);
			}
		}

	}

	protected void appMonitorPlayHead() {
		// Only one timer runs at a time, so repeated initConfig calls do not add reporters.
		if (monitorHeadTimer == null) {
			monitorHeadTimer = new Timer();
			monitorHeadPos = new TimerTask() {
				@Override
				public void run() {
					if (null != mPlayer
							&& mPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
						mPlayer.getDuration();

						long position = mPlayer.getPosition();
						// Truncated to whole units and later cast to int, so 61999 is reported as
						// 61.
						position = position / 1000;

						long playheadPosition = position;

						sAppSdk.setPlayheadPosition((int) playheadPosition);
						voLog.i(GetTagString(), "[TRACKING], Nielsen, setPlayheadPosition %d ", playheadPosition);
					}
				}

			};
			// The first run is immediate (delay 0), then every 2000 ms on the Timer's own
			// background thread.
			monitorHeadTimer.scheduleAtFixedRate(monitorHeadPos, 0, 2000);
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so the fields are cleared to let the next
	 * appMonitorPlayHead build a new one.
	 */
	private void stopMonitorPlayHead() {
		if (monitorHeadTimer != null) {
			monitorHeadTimer.cancel();
			monitorHeadTimer = null;
			monitorHeadPos = null;
		}
	}
}
