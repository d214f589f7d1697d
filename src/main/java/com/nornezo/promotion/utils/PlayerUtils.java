package com.nornezo.promotion.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/** Helpers of the player screen. */
public class PlayerUtils {

	/** A URL or path that can be opened: not empty. */
	public static boolean isInputTextValid(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** The file behind a file or media-store URI; other URIs as they are. */
	public static String uriToFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return uri.toString();
	}

	public static void showToast(Context context, String text, boolean longTime) {
		Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
