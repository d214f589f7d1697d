// Stand-in for the player SDK's VOOSMPVideoPlayerPluginDelegate (com.telvinex.OSMPAdTracking, not
// served by any registry): answers the heartbeat player plugin from the Omniture heartbeat tracker.
package com.telvinex.OSMPAdTracking;

import com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo;
import com.adobe.primetime.va.plugins.videoplayer.AdInfo;
import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate;

public class VOOSMPVideoPlayerPluginDelegate extends VideoPlayerPluginDelegate {

    private final VOOSMPOmnitureHBTracking tracking;

    public VOOSMPVideoPlayerPluginDelegate(VOOSMPOmnitureHBTracking tracking) {
        this.tracking = tracking;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return tracking.getVideoInfo();
    }

    @Override
    public AdBreakInfo getAdBreakInfo() {
        return tracking.getAdBreakInfo();
    }

    @Override
    public AdInfo getAdInfo() {
        return tracking.getAdInfo();
    }

    @Override
    public ChapterInfo getChapterInfo() {
        return tracking.getChapterInfo();
    }
}
