// Stand-in for the player SDK's VOOSMPAdPodInfo (com.telvinex.OSMPPlayer, not served by any
// registry): where the ad playing stands in its pod.
package com.telvinex.OSMPPlayer;

public class VOOSMPAdPodInfo {

    public enum AD_POSITION_TYPE {
        AD_POS
    }

    public AD_POSITION_TYPE mPosType;
    /** Set on the pod's last ad. */
    public boolean mIsEnd;
}
