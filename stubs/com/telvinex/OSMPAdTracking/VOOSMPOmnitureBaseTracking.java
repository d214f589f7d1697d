// Stand-in for the player SDK's VOOSMPOmnitureBaseTracking (com.telvinex.OSMPAdTracking, not
// served by any registry), the base of the project's Omniture tracker. The analytics service is
// not rebuilt: the stand-in logs, for each start and completion of a period, the report it stands
// for (report suite, page, channel, the subclass's event list, live and DVR flags) and sends
// nothing.
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLog;

import java.util.HashMap;

public abstract class VOOSMPOmnitureBaseTracking extends VOOSMPBaseTracking {

    private static final String TAG = "@@@VOOSMPOmnitureBaseTracking";

    private final String rsid;
    private final String channel;
    private final String pageName;
    private final String playerName;

    public VOOSMPOmnitureBaseTracking(Context context, String rsid, String trackingServer,
            String channel, String pageName, String events, String products, String trackingName,
            String playerName, HashMap<Object, Object> trackingOptions) {
        super(context);
        mTrackingServer = trackingServer;
        this.rsid = rsid;
        this.channel = channel;
        this.pageName = pageName;
        this.playerName = playerName;
    }

    protected abstract boolean isLiveOM();

    protected abstract boolean isDvrOM();

    /** Events reported when a period completes. */
    protected abstract String getEvent60Text();

    /** Events reported when a period starts. */
    protected abstract String getEvent52Text(boolean isAdpostion);

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent event) {
        super.sendTrackingEvent(event);
        if (event == null) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
        }
        VOOSMPAdPeriod period = getADSPeriod(event.getPeriodID());
        String events;
        switch (event.getEventType()) {
            case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART:
                events = getEvent52Text(period != null && period.getPeriodType() == 1);
                break;
            case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKCOMPLETE:
                events = getEvent60Text();
                break;
            default:
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        voLog.i(TAG, "[TRACKING] Omniture " + mTrackingServer + " rsid=" + rsid + " pageName="
                + pageName + " channel=" + channel + " player=" + playerName + " events=" + events
                + " live=" + isLiveOM() + " dvr=" + isDvrOM() + " medtime="
                + getCurrentContentPosition(event) / 1000L);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
