// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker configures its player plugin.
package com.adobe.primetime.va.plugins.videoplayer;

public class VideoPlayerPluginConfig {
    public boolean debugLogging;
}
