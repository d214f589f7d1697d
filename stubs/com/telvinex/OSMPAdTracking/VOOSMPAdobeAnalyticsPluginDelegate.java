// Stand-in for the player SDK's VOOSMPAdobeAnalyticsPluginDelegate (com.telvinex.OSMPAdTracking, not served by any
// registry): the delegate of the stand-in analytics plugin, which reports nothing to it.
package com.telvinex.OSMPAdTracking;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate;

public class VOOSMPAdobeAnalyticsPluginDelegate extends AdobeAnalyticsPluginDelegate {
}
