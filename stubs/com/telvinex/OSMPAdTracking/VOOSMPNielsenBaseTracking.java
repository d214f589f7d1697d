// Stand-in for the player SDK's VOOSMPNielsenBaseTracking (com.telvinex.OSMPAdTracking, not served
// by any registry), the base of the project's Nielsen trackers. The Nielsen measurement SDK behind
// it is not rebuilt either: AppSdk below is a plain stand-in session that logs what it is told
// (channel, metadata, playhead, ID3 payloads) and sends nothing.
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLog;

import java.util.HashMap;

public abstract class VOOSMPNielsenBaseTracking extends VOOSMPBaseTracking {

    private static final String TAG = "@@@VOOSMPNielsenBaseTracking";

    /** Stand-in for the Nielsen app SDK's measurement session: logs what it is told. */
    protected static class AppSdk {
        private final String appId;
        private int playheadPosition;

        AppSdk(String appId) {
            this.appId = appId;
        }

        public void play(String channelInfo) {
            voLog.i(TAG, "[NIELSEN " + appId + "] play " + channelInfo);
        }

        public void loadMetadata(String metadata) {
            voLog.i(TAG, "[NIELSEN " + appId + "] metadata " + metadata);
        }

        public void setPlayheadPosition(int seconds) {
            playheadPosition = seconds;
        }

        public void sendID3(String payload) {
            voLog.i(TAG, "[NIELSEN " + appId + "] ID3 " + payload);
        }

        public void stop() {
            voLog.i(TAG, "[NIELSEN " + appId + "] stop at " + playheadPosition + " s");
        }
    }

    /** One session for the process, as the measurement SDK allows. */
    protected static AppSdk sAppSdk;

    protected boolean needCreateAppSdk;
    protected boolean isAppSdkInitied;
    /** Set once an ID3 tag has come from the stream. */
    protected boolean bID3;
    protected VOCommonPlayer mPlayer;
    protected String channelName;
    protected String strEpisodeTitle;
    protected String strCategory;

    private final String appId;
    private final String assetId;
    private VOOSMPNielsenBaseTracking subClass;
    private VOOSMPTrackingEvent currentEvent;

    /**
     * adTrackingParam may hold "channelName", "episodeTitle" and "category" (values read with
     * toString); dcr_assetid is the content's asset id.
     */
    public VOOSMPNielsenBaseTracking(Context context, String dcr_appid, String dcr_assetid,
            String app_id, String app_name, HashMap<Object, Object> adTrackingParam) {
        super(context);
        appId = app_id != null && app_id.length() > 0 ? app_id : dcr_appid;
        assetId = dcr_assetid;
        channelName = param(adTrackingParam, "channelName", app_name);
        strEpisodeTitle = param(adTrackingParam, "episodeTitle", "");
        strCategory = param(adTrackingParam, "category", "");
    }

    private static String param(HashMap<Object, Object> params, String key, String otherwise) {
        Object value = params == null ? null : params.get(key);
        return value == null ? (otherwise == null ? "" : otherwise) : value.toString();
    }

    /** The tracker whose initConfig runs for the session. */
    protected void setSubClass(VOOSMPNielsenBaseTracking subClass) {
        this.subClass = subClass;
    }

    /** Makes the process's session when one is wanted and there is none yet. */
    protected void CreateAppSdk() {
        if (needCreateAppSdk && sAppSdk == null) {
            sAppSdk = new AppSdk(appId);
            voLog.i(subClass != null ? subClass.GetTagString() : GetTagString(), "AppSdk created");
        }
    }

    /** Tells the session about the period that now plays. */
    protected abstract void initConfig();

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackInfo(VOOSMPAdInfo adsInfo) {
        super.setPlaybackInfo(adsInfo);
        mPlayer = adsInfo != null ? adsInfo.getPlayer() : null;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent event) {
        currentEvent = event;
        return super.sendTrackingEvent(event);
    }

    /** The period of the last event, or null. */
    protected VOOSMPAdPeriod getAdInfoOfPeriod() {
        return currentEvent == null ? null : getADSPeriod(currentEvent.getPeriodID());
    }

    /** "content" or "ad" for the period with this id, "" when there is none. */
    protected String getVideoType(int periodID) {
        VOOSMPAdPeriod period = getADSPeriod(periodID);
        if (period == null) {
            return "";
        }
        return period.getPeriodType() == 0 ? "content" : "ad";
    }

    /** The asset id given for the content, or the "" literal when none was. */
    protected String getADCID(int periodID) {
        return assetId != null && assetId.length() > 0 ? assetId : "";
    }

    protected void sendID3(String payload) {
        if (sAppSdk != null) {
            sAppSdk.sendID3(payload);
        }
    }
}
