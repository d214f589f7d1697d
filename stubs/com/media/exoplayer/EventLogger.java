// Stand-in for the EventLogger of ExoPlayer 1.x's demo application (not served): logs the stand-in
// DemoPlayer's states, errors and loads with the time since the session started.
package com.media.exoplayer;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    private long sessionStartMs;

    public void startSession() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + sessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + sessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + sessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onLoadCompleted(long durationMs) {
        Log.d(TAG, "loadCompleted [" + sessionTime() + ", duration " + durationMs + "]");
    }

    @Override
    public void onLoadError(IOException e) {
        Log.e(TAG, "loadError [" + sessionTime() + "]", e);
    }

    private String sessionTime() {
        return String.valueOf(SystemClock.elapsedRealtime() - sessionStartMs);
    }
}
