// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// through which the player plugin asks the player what is playing.
package com.adobe.primetime.va.plugins.videoplayer;

public abstract class VideoPlayerPluginDelegate {
    public abstract VideoInfo getVideoInfo();

    public abstract AdBreakInfo getAdBreakInfo();

    public abstract AdInfo getAdInfo();

    public abstract ChapterInfo getChapterInfo();
}
