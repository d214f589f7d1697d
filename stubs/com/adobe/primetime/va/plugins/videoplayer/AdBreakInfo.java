// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker fills it: the ad break playing.
package com.adobe.primetime.va.plugins.videoplayer;

public class AdBreakInfo {
    public String playerName;
    public String name;
    public long position;
}
