// Stand-in for the player SDK's VOCommonPlayerHDMIImpl (com.telvinex.OSMPPlayerImpl, not served
// by any registry): a device part, not rebuilt. It keeps whether detection is on; with no HDMI
// output on this machine there is nothing to detect.
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOCommonPlayerHDMI;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public class VOCommonPlayerHDMIImpl implements VOCommonPlayerHDMI {

    private boolean detecting;

    @Override
    public VO_OSMP_RETURN_CODE enableHDMIDetection(Context context, boolean enable) {
        detecting = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
