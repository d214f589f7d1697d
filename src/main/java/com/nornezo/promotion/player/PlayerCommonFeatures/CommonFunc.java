/*
 * Holds static state for the player screens: one CPlayer and one CDownloader, stored by their
 * setters and null until set, plus the preferences. copyfile streams an asset into the folder that
 * getUserPath names. formatTime converts seconds to milliseconds before handing off to TimeUtils.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velbeno.alpha.ningxia.utils.TimeUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** What the player's screens share: the one player and downloader, the app's files folder, time text. */
public class CommonFunc {
	private static final String TAG = "CommonFunc";

	private static CPlayer sPlayer;
	private static CDownloader sDownloader;
	private static SharedPreferences sPreferences;

	/** Copies the asset into the app's files folder under the given name. */
	public static void copyfile(Context context, String assetName, String fileName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(getUserPath(context) + "/" + fileName);
			try {
				byte[] buffer = new byte[8192];
				// The copy loop runs until read returns -1 and writes only the n bytes read,
				// because the last chunk is usually partial; a 20000-byte asset is written as
				// 8192, 8192 and 3616 bytes.
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// Failures are only logged, so the caller cannot tell that the copy failed, and a
			// partly written file may remain.
			Log.e(TAG, "copyfile " + assetName + ": " + e);
		}
	}

	public static String getUserPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static void setApplicationSharedPreference(SharedPreferences preferences) {
		sPreferences = preferences;
	}

	public static CPlayer getCPlayer() {
		return sPlayer;
	}

	public static void setCPlayer(CPlayer player) {
		sPlayer = player;
	}

	public static CDownloader getCDownloader() {
		return sDownloader;
	}

	public static void setCDownloader(CDownloader downloader) {
		sDownloader = downloader;
	}

	/** Seconds as HH:MM:SS. */
	public static String formatTime(long seconds) {
		// For example, 3725 seconds becomes 3725000 ms.
		return TimeUtils.formatDurationLong(seconds * 1000);
	}
}
