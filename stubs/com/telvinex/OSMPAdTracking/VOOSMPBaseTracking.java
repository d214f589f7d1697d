// Stand-in for the player SDK's VOOSMPBaseTracking (com.telvinex.OSMPAdTracking, not served by any
// registry), the base of the project's ad trackers: it keeps the ad info the player hands over
// (periods, player, pod position) and answers the trackers' questions about it. Ad measurement is
// not rebuilt: the base itself reports nothing anywhere.
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPAdPodInfo;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLog;

import java.util.List;

public class VOOSMPBaseTracking {

    private static final String TAG = "@@@VOOSMPBaseTracking";
    /** Period type of content; 1 is an ad. */
    private static final int CONTENT = 0;
    private static final int AD = 1;

    protected final Context mContext;
    protected String mTrackingServer;
    protected VOOSMPAdInfo mADSInfo;
    /** Where the ad playing stands in its pod, as the player last told it. */
    protected VOOSMPAdPodInfo mPodInfo;
    /** Length of the content in ms, ads left out. */
    protected long mPlaybackTime;

    public VOOSMPBaseTracking(Context context) {
        mContext = context;
    }

    /** Forgets the ad info of the video before. */
    public VOOSMPType.VO_OSMP_RETURN_CODE notifyPlayNewVideo() {
        mADSInfo = null;
        mPodInfo = null;
        mPlaybackTime = 0;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackInfo(VOOSMPAdInfo adsInfo) {
        mADSInfo = adsInfo;
        mPlaybackTime = 0;
        for (VOOSMPAdPeriod period : periods()) {
            if (period.getPeriodType() == CONTENT) {
                mPlaybackTime += period.getEndTime() - period.getStartTime();
            }
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent event) {
        if (event != null) {
            voLog.i(GetTagString(), "[TRACKING] event " + event.getEventType() + " period "
                    + event.getPeriodID() + " value " + event.getEventValue());
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    protected String GetTagString() {
        return TAG;
    }

    /** The period with this id, or null. */
    protected VOOSMPAdPeriod getADSPeriod(int periodID) {
        for (VOOSMPAdPeriod period : periods()) {
            if (period.getID() == periodID) {
                return period;
            }
        }
        return null;
    }

    /** No ad-insertion engine stands behind this stand-in's streams, so none is an mDialog VOD. */
    protected boolean isMDialogVod() {
        return false;
    }

    protected boolean isLive() {
        for (VOOSMPAdPeriod period : periods()) {
            if (period.getStreamType() == VOOSMPType.VO_OSMP_AD_STREAM_TYPE.VO_ADS_STREAM_TYPE_LIVE) {
                return true;
            }
        }
        return false;
    }

    /** The ad info tells no DVR window, so no stream counts as DVR. */
    protected boolean isDvr() {
        return false;
    }

    /** The guid of the first content period that has one, or null. */
    protected String getVideoGuid() {
        for (VOOSMPAdPeriod period : periods()) {
            if (period.getPeriodType() == CONTENT && period.getVideoGuid() != null) {
                return period.getVideoGuid();
            }
        }
        return null;
    }

    /** The content title given when the stream was opened, or "". */
    protected String getContentName() {
        if (mADSInfo == null || mADSInfo.getOpenParam() == null
                || mADSInfo.getOpenParam().getAdContentInfo() == null
                || mADSInfo.getOpenParam().getAdContentInfo().getStrContentTitle() == null) {
            return "";
        }
        return mADSInfo.getOpenParam().getAdContentInfo().getStrContentTitle();
    }

    /** The event's position in the stream less the ad time played before it, in ms. */
    protected long getCurrentContentPosition(VOOSMPTrackingEvent event) {
        long position = event.getPlayingTime();
        long adTime = 0;
        for (VOOSMPAdPeriod period : periods()) {
            if (period.getPeriodType() == AD && position > period.getStartTime()) {
                adTime += Math.min(position, period.getEndTime()) - period.getStartTime();
            }
        }
        return position - adTime;
    }

    private List<VOOSMPAdPeriod> periods() {
        if (mADSInfo == null || mADSInfo.getPeriodList() == null) {
            return java.util.Collections.emptyList();
        }
        return mADSInfo.getPeriodList();
    }
}
