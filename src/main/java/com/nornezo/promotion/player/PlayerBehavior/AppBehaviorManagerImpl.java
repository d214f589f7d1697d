/*
 * loadCfgFile fills mOptions with each option's ordinal mapped to its select value, and
 * getOptionItemByID reads from that map. processReturnCode and processEvent both end in stop,
 * which logs the reason, tells the delegate to stop playback and returns 1. Until setDelegate is
 * called, stop only logs. The constructor ignores its context.
 */
package com.nornezo.promotion.player.PlayerBehavior;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.nornezo.promotion.player.PlayerCommonFeatures.CPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Behaviour from the file appcfg.xml: elements option with the attributes id (an OPTION_ID name)
 * and select (1 on, 0 off). A failed call or a playback error stops playback.
 */
public class AppBehaviorManagerImpl implements AppBehaviorManager {
	private static final String TAG = "AppBehaviorManager";

	public enum OPTION_ID {
		/** Play through the streaming downloader. */
		OPTION_DOWNLOAD_ID,
		/** Keep the player open at the end of the programme. */
		OPTION_LOOP_ID;

		public int getValue() {
			return ordinal();
		}
	}

	private final Map<Integer, Integer> mOptions = new HashMap<Integer, Integer>();
	private AppBehaviorManagerDelegate mDelegate;

	public AppBehaviorManagerImpl(Context context) {
	}

	@Override
	public void loadCfgFile(String filePath) {
		// Clearing first means a reload does not keep options from an earlier file; if parsing
		// fails partway, the options read before the bad element stay.
		mOptions.clear();
		try {
			InputStream in = new FileInputStream(filePath);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "option".equals(parser.getName())) {
						// An unknown or missing id makes valueOf throw, which ends the whole
						// parse; for example, "OPTION_LOOP_ID" is stored under 1.
						int id = OPTION_ID.valueOf(parser.getAttributeValue(null, "id")).getValue();
						// A select value that is not a number also throws and ends the parse.
						mOptions.put(id, Integer.parseInt(parser.getAttributeValue(null, "select")));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "loadCfgFile " + filePath + ": " + e);
		}
	}

	@Override
	public void setDelegate(AppBehaviorManagerDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public OptionItem getOptionItemByID(int id) {
		Integer select = mOptions.get(id);
		// An option the file did not list reads as 0, which means off.
		return new OptionItem(select == null ? 0 : select);
	}

	@Override
	public int processReturnCode(String description, int returnCode) {
		// Only VO_OSMP_ERR_NONE counts as success; every other code stops playback.
		if (returnCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
			return 0;
		}
		return stop(description + " failed: " + returnCode);
	}

	@Override
	public int processEvent(int eventId, int param1, int param2, Object obj) {
		// Only playback errors stop playback; all other events return 0 with no effect.
		if (eventId == CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_PLAYBACK_ERROR.getValue()) {
			return stop("playback error " + param1 + "/" + param2);
		}
		return 0;
	}

	private int stop(String reason) {
		Log.e(TAG, reason);
		if (mDelegate != null) {
			mDelegate.handleBehaviorEvent(APP_BEHAVIOR_EVENT_ID.APP_BEHAVIOR_STOP_PLAY, reason);
		}
		return 1;
	}
}
