// Stand-in for Adobe's video heartbeat SDK (com.adobe.primetime, not served by any registry),
// as the project's Omniture heartbeat tracker uses it: the analytics plugin takes the metadata of
// the video, ad and chapter and, with debug logging on, logs it; it sends nothing.
package com.adobe.primetime.va.plugins.aa;

import android.util.Log;

import java.util.Map;

public class AdobeAnalyticsPlugin {

    private static final String TAG = "AdobeAnalyticsPlugin";

    private final AdobeAnalyticsPluginDelegate delegate;
    private AdobeAnalyticsPluginConfig config = new AdobeAnalyticsPluginConfig();

    public AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate delegate) {
        this.delegate = delegate;
    }

    public void configure(AdobeAnalyticsPluginConfig config) {
        this.config = config;
    }

    public void setVideoMetadata(Map<String, String> metadata) {
        log("video", metadata);
    }

    public void setAdMetadata(Map<String, String> metadata) {
        log("ad", metadata);
    }

    public void setChapterMetadata(Map<String, String> metadata) {
        log("chapter", metadata);
    }

    private void log(String what, Map<String, String> metadata) {
        if (config.debugLogging) {
            Log.d(TAG, "[" + config.channel + "] " + what + " metadata " + metadata);
        }
    }
}
