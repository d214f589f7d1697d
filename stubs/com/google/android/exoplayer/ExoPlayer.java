// Stand-in for ExoPlayer 1.x's ExoPlayer (not served by any registry): only the playback state
// constants that com.media.exoplayer reads. No engine or renderer is rebuilt; the stand-in
// com.media.exoplayer.DemoPlayer moves through these states.
package com.google.android.exoplayer;

public interface ExoPlayer {
    /** Nothing prepared, or released. */
    int STATE_IDLE = 1;
    /** The media is being opened. */
    int STATE_PREPARING = 2;
    /** Waiting for data before it can play on. */
    int STATE_BUFFERING = 3;
    /** Can play at once when play-when-ready is set. */
    int STATE_READY = 4;
    /** Played to the end. */
    int STATE_ENDED = 5;
}
