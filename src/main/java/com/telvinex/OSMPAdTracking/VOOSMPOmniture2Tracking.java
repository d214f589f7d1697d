/*
 * Configures the Omniture base tracker with fixed event lists, and takes its live and DVR
 * detection directly from isLive and isDvr.
 */
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import java.util.HashMap;

public class VOOSMPOmniture2Tracking extends VOOSMPOmnitureBaseTracking {

	public VOOSMPOmniture2Tracking(Context context, String rsid, String trackingServer, String channel,
							String pageName, String events, String products, String trackingName, String playerName, HashMap<Object, Object> trackingOptions) {
		super(context, rsid, trackingServer, channel, pageName, events, products, trackingName, playerName, trackingOptions);
	}

	@Override
	protected boolean isLiveOM() {
		return isLive();
	}

	@Override
	protected boolean isDvrOM() {
		return isDvr();
	}

	@Override
	protected String getEvent60Text()	{
		return "event60,event65";
	}

	@Override
	protected String getEvent52Text(boolean isAdpostion) {
		// The flag is ignored, so ad and non-ad positions get the same event pair.
		return "event52,event59";
	}
}
