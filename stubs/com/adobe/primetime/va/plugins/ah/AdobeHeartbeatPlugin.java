// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker uses it: holds the server it would send heartbeats
// to; the stand-in sends none.
package com.adobe.primetime.va.plugins.ah;

public class AdobeHeartbeatPlugin {

    private final AdobeHeartbeatPluginDelegate delegate;
    private AdobeHeartbeatPluginConfig config;

    public AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate delegate) {
        this.delegate = delegate;
    }

    public void configure(AdobeHeartbeatPluginConfig config) {
        this.config = config;
    }
}
