// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker uses it. An analytics service is not rebuilt: the
// player plugin asks its delegate what plays when playback, a chapter or an ad starts and, with
// debug logging on, logs each call; it sends nothing.
package com.adobe.primetime.va.plugins.videoplayer;

import android.util.Log;

import com.adobe.primetime.core.ICallback;

public class VideoPlayerPlugin {

    private static final String TAG = "VideoPlayerPlugin";

    private final VideoPlayerPluginDelegate delegate;
    private VideoPlayerPluginConfig config = new VideoPlayerPluginConfig();

    public VideoPlayerPlugin(VideoPlayerPluginDelegate delegate) {
        this.delegate = delegate;
    }

    public void configure(VideoPlayerPluginConfig config) {
        this.config = config;
    }

    public void trackVideoLoad() {
        log("videoLoad");
    }

    public void trackVideoUnload() {
        log("videoUnload");
    }

    public void trackPlay() {
        VideoInfo video = delegate.getVideoInfo();
        log("play " + video.id + " at " + video.playhead + " s");
    }

    public void trackPause() {
        log("pause");
    }

    public void trackBufferStart() {
        log("bufferStart");
    }

    public void trackBufferComplete() {
        log("bufferComplete");
    }

    public void trackSeekStart() {
        log("seekStart");
    }

    public void trackSeekComplete() {
        log("seekComplete");
    }

    public void trackChapterStart() {
        ChapterInfo chapter = delegate.getChapterInfo();
        log("chapterStart " + (chapter == null ? "?" : chapter.position + " at " + chapter.startTime + " s"));
    }

    public void trackChapterComplete() {
        log("chapterComplete");
    }

    public void trackAdStart() {
        AdBreakInfo adBreak = delegate.getAdBreakInfo();
        AdInfo ad = delegate.getAdInfo();
        log("adStart break " + adBreak.position + " ad " + (ad == null ? "?" : ad.id + " " + ad.position));
    }

    public void trackAdComplete() {
        log("adComplete");
    }

    /** The whole session is over: the callback is called with null. */
    public void trackComplete(ICallback onComplete) {
        log("complete");
        if (onComplete != null) {
            onComplete.call(null);
        }
    }

    private void log(String message) {
        if (config.debugLogging) {
            Log.d(TAG, message);
        }
    }
}
