// Stand-in for the PlayReadyMediaDrmCallback of ExoPlayer 1.x's demo application (not served):
// the DRM licence server's URL and token, which WasuExoPlayer hands to DashRendererBuilder. No
// licence is acquired: nothing is decrypted or played.
package com.media.exoplayer;

public class PlayReadyMediaDrmCallback {

    private final String licenseUrl;
    private final String token;

    public PlayReadyMediaDrmCallback(String licenseUrl, String token) {
        this.licenseUrl = licenseUrl;
        this.token = token;
    }
}
