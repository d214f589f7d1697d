// Stand-in for the DemoPlayer of ExoPlayer 1.x's demo application, which WasuExoPlayer expects in
// this package (ExoPlayer 1.x is not served by any registry). No renderer is rebuilt and nothing
// is decoded or drawn: the renderer builder only reads what the media tells of its length, and
// this player keeps a play clock and reports the states the caller waits for: PREPARING, then
// READY once the media has been read, then ENDED when the clock reaches the length (a media of
// unknown length, such as a live stream, plays until it is stopped).
package com.media.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {

    /** A length that the media does not tell. */
    static final long UNKNOWN_TIME = -1;

    /** Reads from the media what the player needs before it is ready. */
    public interface RendererBuilder {
        /** The length of the media in ms, or UNKNOWN_TIME; runs off the caller's thread. */
        long readDurationMs() throws IOException;
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);
    }

    public interface InfoListener {
        void onLoadCompleted(long durationMs);
    }

    public interface InternalErrorListener {
        void onLoadError(IOException e);
    }

    private final RendererBuilder rendererBuilder;
    private final Handler handler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private Surface surface;

    private int playbackState = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** Position when the clock last stopped or was set. */
    private long positionMs;
    /** Uptime at which the clock last started, or -1 while it stands. */
    private long clockStartedAt = -1;
    /** Counts prepare and release calls, so a late load result of an earlier one is dropped. */
    private int generation;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            stopClock();
            positionMs = durationMs;
            setState(ExoPlayer.STATE_ENDED);
        }
    };

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /** Kept only: nothing is drawn. */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Reports PREPARING at once, then READY (or an error and IDLE) once the media is read. */
    public void prepare() {
        if (playbackState != ExoPlayer.STATE_IDLE) {
            throw new IllegalStateException("prepare in state " + playbackState);
        }
        final int load = ++generation;
        setState(ExoPlayer.STATE_PREPARING);
        new Thread("DemoPlayer:load") {
            @Override
            public void run() {
                long duration = UNKNOWN_TIME;
                IOException error = null;
                try {
                    duration = rendererBuilder.readDurationMs();
                } catch (IOException e) {
                    error = e;
                }
                final long readDuration = duration;
                final IOException readError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == generation) {
                            onLoaded(readDuration, readError);
                        }
                    }
                });
            }
        }.start();
    }

    private void onLoaded(long duration, IOException error) {
        if (error != null) {
            if (internalErrorListener != null) {
                internalErrorListener.onLoadError(error);
            }
            for (Listener listener : listeners) {
                listener.onError(error);
            }
            setState(ExoPlayer.STATE_IDLE);
            return;
        }
        durationMs = duration;
        if (infoListener != null) {
            infoListener.onLoadCompleted(duration);
        }
        positionMs = clamp(positionMs);
        setState(ExoPlayer.STATE_READY);
        updateClock();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        updateClock();
        report();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Moves the clock; a seek back from the end makes the player READY again. */
    public void seekTo(long positionMs) {
        stopClock();
        this.positionMs = clamp(positionMs);
        if (playbackState == ExoPlayer.STATE_ENDED && this.positionMs < durationMs) {
            setState(ExoPlayer.STATE_READY);
        }
        updateClock();
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartedAt >= 0) {
            position += SystemClock.uptimeMillis() - clockStartedAt;
        }
        return clamp(position);
    }

    /** The length in ms, or -1 when the media does not tell it. */
    public long getDuration() {
        return durationMs;
    }

    /** Nothing is loaded ahead: all of the media counts as buffered once it has been read. */
    public int getBufferedPercentage() {
        return playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_ENDED
                ? 100 : 0;
    }

    /** Stops the clock and forgets the media without reporting to the listeners. */
    public void release() {
        generation++;
        stopClock();
        playbackState = ExoPlayer.STATE_IDLE;
        positionMs = 0;
        durationMs = UNKNOWN_TIME;
        surface = null;
    }

    private void setState(int state) {
        playbackState = state;
        report();
    }

    private void report() {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    /** The clock runs while READY with play-when-ready set; the end is posted when the length is known. */
    private void updateClock() {
        boolean run = playWhenReady && playbackState == ExoPlayer.STATE_READY;
        if (!run) {
            stopClock();
        } else if (clockStartedAt < 0) {
            clockStartedAt = SystemClock.uptimeMillis();
            if (durationMs != UNKNOWN_TIME) {
                handler.postDelayed(endReached, durationMs - positionMs);
            }
        }
    }

    private void stopClock() {
        handler.removeCallbacks(endReached);
        if (clockStartedAt >= 0) {
            positionMs = getCurrentPosition();
            clockStartedAt = -1;
        }
    }

    private long clamp(long position) {
        if (position < 0) {
            return 0;
        }
        return durationMs != UNKNOWN_TIME && position > durationMs ? durationMs : position;
    }

    /** The text of an http(s), file or content URI, or of a plain path. */
    static String readText(Context context, String userAgent, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** A reference found in a playlist, resolved against the playlist's own URI. */
    static Uri resolve(Uri base, String reference) {
        if (Uri.parse(reference).getScheme() != null) {
            return Uri.parse(reference);
        }
        if (base.getScheme() == null || "file".equals(base.getScheme())) {
            File file = reference.startsWith("/") ? new File(reference)
                    : new File(new File(base.getPath()).getParentFile(), reference);
            return Uri.fromFile(file);
        }
        return Uri.parse(URI.create(base.toString()).resolve(reference).toString());
    }
}
