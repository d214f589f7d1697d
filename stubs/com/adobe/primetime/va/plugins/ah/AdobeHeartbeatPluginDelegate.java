// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// to which the heartbeat plugin would report its failures; the stand-in never fails, so it
// tells its delegate nothing.
package com.adobe.primetime.va.plugins.ah;

public abstract class AdobeHeartbeatPluginDelegate {
}
