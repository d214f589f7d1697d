// Stand-in for the player SDK's VOOSMPAdobeHeartbeatPluginDelegate (com.telvinex.OSMPAdTracking, not served by any
// registry): the delegate of the stand-in heartbeat plugin, which reports nothing to it.
package com.telvinex.OSMPAdTracking;

import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate;

public class VOOSMPAdobeHeartbeatPluginDelegate extends AdobeHeartbeatPluginDelegate {
}
