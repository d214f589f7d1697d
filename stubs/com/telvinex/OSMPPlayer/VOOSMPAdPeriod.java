// Stand-in for the player SDK's VOOSMPAdPeriod (com.telvinex.OSMPPlayer, not served by any
// registry): one period of an ad-tracked stream, content (type 0) or an ad (type 1).
package com.telvinex.OSMPPlayer;

public class VOOSMPAdPeriod {

    private final int id;
    private final int periodType;
    private final VOOSMPType.VO_OSMP_AD_STREAM_TYPE streamType;
    private final String periodID;
    private final String periodTitle;
    private final String periodURL;
    private final String videoGuid;
    private final boolean episode;
    private final long startTime;
    private final long endTime;

    /**
     * @param id        the number tracking events name the period by
     * @param periodID  the ad server's id of the period
     * @param startTime start in the stream, ms
     * @param endTime   end in the stream, ms
     */
    public VOOSMPAdPeriod(int id, int periodType, VOOSMPType.VO_OSMP_AD_STREAM_TYPE streamType,
            String periodID, String periodTitle, String periodURL, String videoGuid,
            boolean episode, long startTime, long endTime) {
        this.id = id;
        this.periodType = periodType;
        this.streamType = streamType;
        this.periodID = periodID;
        this.periodTitle = periodTitle;
        this.periodURL = periodURL;
        this.videoGuid = videoGuid;
        this.episode = episode;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getID() {
        return id;
    }

    /** 0 content, 1 ad. */
    public int getPeriodType() {
        return periodType;
    }

    public VOOSMPType.VO_OSMP_AD_STREAM_TYPE getStreamType() {
        return streamType;
    }

    public String getPeriodID() {
        return periodID;
    }

    public String getPeriodTitle() {
        return periodTitle;
    }

    public String getPeriodURL() {
        return periodURL;
    }

    public String getVideoGuid() {
        return videoGuid;
    }

    public boolean isEpisode() {
        return episode;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
