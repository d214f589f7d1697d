// Stand-in for the player SDK's VOOSMPAdInfo (com.telvinex.OSMPPlayer, not served by any
// registry): what the player hands an ad tracker about the stream: its URL, periods, the open
// parameters, the player itself, and where ID3 tags found in the stream go.
package com.telvinex.OSMPPlayer;

import java.util.List;

public class VOOSMPAdInfo {

    /** Receives each ID3 tag (a com.telvinex.OSMPUtils.voOSTimedTag) found in the stream. */
    public interface IID3Infor {
        VOOSMPType.VO_OSMP_RETURN_CODE onSetID3Infor(int nType, int nTimeStamp, Object anID3);
    }

    public static class AdContentInfo {
        private final String strContentTitle;

        public AdContentInfo(String strContentTitle) {
            this.strContentTitle = strContentTitle;
        }

        public String getStrContentTitle() {
            return strContentTitle;
        }
    }

    public static class OpenParam {
        private final AdContentInfo adContentInfo;

        public OpenParam(AdContentInfo adContentInfo) {
            this.adContentInfo = adContentInfo;
        }

        public AdContentInfo getAdContentInfo() {
            return adContentInfo;
        }
    }

    private final String streamUrl;
    private final List<VOOSMPAdPeriod> periodList;
    private final OpenParam openParam;
    private final VOCommonPlayer player;
    private IID3Infor iid3Infor;

    public VOOSMPAdInfo(String streamUrl, List<VOOSMPAdPeriod> periodList, OpenParam openParam,
            VOCommonPlayer player) {
        this.streamUrl = streamUrl;
        this.periodList = periodList;
        this.openParam = openParam;
        this.player = player;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public List<VOOSMPAdPeriod> getPeriodList() {
        return periodList;
    }

    public OpenParam getOpenParam() {
        return openParam;
    }

    public VOCommonPlayer getPlayer() {
        return player;
    }

    public IID3Infor getIID3Infor() {
        return iid3Infor;
    }

    public void setIID3Infor(IID3Infor iid3Infor) {
        this.iid3Infor = iid3Infor;
    }
}
