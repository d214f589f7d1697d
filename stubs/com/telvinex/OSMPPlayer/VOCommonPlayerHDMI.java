// Stand-in for the player SDK's VOCommonPlayerHDMI (com.telvinex.OSMPPlayer, not served by any
// registry): HDMI output detection. This machine has no HDMI output, so no connection status is
// ever reported (the status enum names none).
package com.telvinex.OSMPPlayer;

import android.content.Context;

public interface VOCommonPlayerHDMI {

    enum VO_OSMP_HDMI_CONNECTION_STATUS {
    }

    interface onHDMIConnectionChangeListener {
        VOOSMPType.VO_OSMP_RETURN_CODE onHDMIStateChangeEvent(VO_OSMP_HDMI_CONNECTION_STATUS status);
    }

    VOOSMPType.VO_OSMP_RETURN_CODE enableHDMIDetection(Context context, boolean enable);
}
