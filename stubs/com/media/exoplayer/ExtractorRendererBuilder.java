// Stand-in for the ExtractorRendererBuilder of ExoPlayer 1.x's demo application (not served):
// builds no renderer; Android's MediaMetadataRetriever reads the length of the progressive file
// for DemoPlayer (unknown when it cannot tell).
package com.media.exoplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public long readDurationMs() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                retriever.setDataSource(uri.toString(), headers);
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? DemoPlayer.UNKNOWN_TIME : Long.parseLong(duration);
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + uri, e);
        } finally {
            retriever.release();
        }
    }
}
