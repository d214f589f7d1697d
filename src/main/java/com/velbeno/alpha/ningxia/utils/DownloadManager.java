package com.velbeno.alpha.ningxia.utils;

import android.os.Environment;

import com.velbeno.alpha.ningxia.model.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	/**
	 * Evaluated once at class load from the external storage root. ImageUtils treats an empty
	 * value as unset.
	 */
	public static String downloadDir = Environment.getExternalStorageDirectory().toString() + "/download/";
	public static List<Download> downloadList = new ArrayList<Download>();
	/**
	 * Returns the first entry with mPause 0, the state resumeById sets, or null when there is
	 * none.
	 */
	public static Download getFirstWaiting() {
		Download res = null;
		for (Download download : downloadList) {
			if (download.mPause == 0) {
				res = download;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Returns the first entry with mPause 1, the state pauseById sets, or null.
	 */
	public static Download getFirstPaused() {
		Download res = null;
		for (Download download : downloadList) {
			if (download.mPause == 1) {
				res = download;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Picks the first entry with mPause 2, the state waitById sets. It clears isPause and sets
	 * mPause to 0 before resuming.
	 */
	public static void resumeFirstPaused() {
		for (Download download : downloadList) {
			if (download.mPause == 2) {
				download.isPause = false;
				download.mPause = 0;
				download.resumeDownloading();
				break;
			}
		}
	}
	/**
	 * Only the first entry with a matching id changes. mPause is set before calling into the
	 * Download. One that runs already (mPause 0) is not started a second time.
	 */
	public static void resumeById(String cmsId) {
		for (Download download : downloadList) {
			if (download.getId().equals(cmsId) && download.mPause != 0) {
				download.mPause = 0;
				download.resumeDownloading();
				break;
			}
		}
	}
	public static void pauseById(String cmsId) {
		for (Download download : downloadList) {
			if (download.getId().equals(cmsId)) {
				download.mPause = 1;
				download.pauseDownloading();
				break;
			}
		}
	}
	public static void waitById(String cmsId) {
		for (Download download : downloadList) {
			if (download.getId().equals(cmsId)) {
				download.mPause = 2;
				download.waitDownloading();
				break;
			}
		}
	}
	
	/**
	 * A directory can be deleted only once it is empty, so children go first. Stops at the first
	 * failure and returns false, leaving the remaining files in place.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        String[] children = fileOrDirectory.list();
	        for (int i = 0; i < children.length; i++)
	        {
	            if (!deleteRecursive(new File(fileOrDirectory, children[i])))
	            	return false;
	        }
	    }
	    return fileOrDirectory.delete();
	}
}
