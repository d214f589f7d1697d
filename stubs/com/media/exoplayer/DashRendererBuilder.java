// Stand-in for the DashRendererBuilder of ExoPlayer 1.x's demo application (not served): builds no
// renderer and acquires no licence; it reads the DASH manifest and tells DemoPlayer the length
// from its mediaPresentationDuration (unknown for a dynamic, live manifest).
package com.media.exoplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashRendererBuilder implements DemoPlayer.RendererBuilder {

    private static final Pattern DURATION = Pattern.compile(
            "mediaPresentationDuration\\s*=\\s*\"P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"");

    private final Context context;
    private final String userAgent;
    private final String url;
    private final PlayReadyMediaDrmCallback drmCallback;

    public DashRendererBuilder(Context context, String userAgent, String url,
            PlayReadyMediaDrmCallback drmCallback) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
    }

    @Override
    public long readDurationMs() throws IOException {
        String manifest = DemoPlayer.readText(context, userAgent, Uri.parse(url));
        if (!manifest.contains("<MPD")) {
            throw new IOException("not a DASH manifest: " + url);
        }
        if (manifest.matches("(?s).*<MPD[^>]*type\\s*=\\s*\"dynamic\".*")) {
            return DemoPlayer.UNKNOWN_TIME;
        }
        Matcher m = DURATION.matcher(manifest);
        if (!m.find()) {
            return DemoPlayer.UNKNOWN_TIME;
        }
        double seconds = number(m.group(1)) * 86400 + number(m.group(2)) * 3600
                + number(m.group(3)) * 60 + number(m.group(4));
        return Math.round(seconds * 1000);
    }

    private static double number(String group) {
        return group == null ? 0 : Double.parseDouble(group);
    }
}
