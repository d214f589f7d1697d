// Stand-in for the player SDK's VOOSMPHeartbeatDelegate (com.telvinex.OSMPAdTracking, not served by any
// registry): the delegate of the stand-in heartbeat, which reports nothing to it.
package com.telvinex.OSMPAdTracking;

import com.adobe.primetime.va.HeartbeatDelegate;

public class VOOSMPHeartbeatDelegate extends HeartbeatDelegate {
}
