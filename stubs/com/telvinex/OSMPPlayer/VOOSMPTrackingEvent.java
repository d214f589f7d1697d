// Stand-in for the player SDK's VOOSMPTrackingEvent (com.telvinex.OSMPPlayer, not served by any
// registry): one event that the player hands to an ad tracker.
package com.telvinex.OSMPPlayer;

public class VOOSMPTrackingEvent {

    private final VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE eventType;
    private final int periodID;
    private final long eventValue;
    private final long playingTime;

    /**
     * @param periodID    the VOOSMPAdPeriod.getID() of the period playing
     * @param eventValue  what the event carries: the seek target in ms for a seek, 1 for a pause
     *                    that stops playback, else 0
     * @param playingTime position in the stream in ms, ads included
     */
    public VOOSMPTrackingEvent(VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE eventType, int periodID,
            long eventValue, long playingTime) {
        this.eventType = eventType;
        this.periodID = periodID;
        this.eventValue = eventValue;
        this.playingTime = playingTime;
    }

    public VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE getEventType() {
        return eventType;
    }

    public int getPeriodID() {
        return periodID;
    }

    public long getEventValue() {
        return eventValue;
    }

    public long getPlayingTime() {
        return playingTime;
    }
}
