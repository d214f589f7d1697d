// Stand-in for the HlsRendererBuilder of ExoPlayer 1.x's demo application (not served): builds no
// renderer; it reads the HLS playlist (following a master playlist to its first variant) and
// tells DemoPlayer the length, the sum of the segment durations, or unknown for a live playlist.
package com.media.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {

    private static final int MAX_MASTER_LEVELS = 3;

    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public long readDurationMs() throws IOException {
        Uri uri = Uri.parse(url);
        String playlist = DemoPlayer.readText(context, userAgent, uri);
        for (int level = 0; level < MAX_MASTER_LEVELS && playlist.contains("#EXT-X-STREAM-INF"); level++) {
            String variant = firstVariant(playlist);
            if (variant == null) {
                throw new IOException("master playlist without a variant: " + url);
            }
            uri = DemoPlayer.resolve(uri, variant);
            playlist = DemoPlayer.readText(context, userAgent, uri);
        }
        if (!playlist.contains("#EXTM3U")) {
            throw new IOException("not an HLS playlist: " + uri);
        }
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return DemoPlayer.UNKNOWN_TIME;
        }
        double seconds = 0;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("bad segment duration: " + line);
                }
            }
        }
        return Math.round(seconds * 1000);
    }

    /** The URI line that follows the first #EXT-X-STREAM-INF tag. */
    private static String firstVariant(String playlist) {
        boolean afterTag = false;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                afterTag = true;
            } else if (afterTag && line.length() > 0 && !line.startsWith("#")) {
                return line;
            }
        }
        return null;
    }
}
