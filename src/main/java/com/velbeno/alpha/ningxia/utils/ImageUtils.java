/*
 * Saves a bitmap as a JPEG launch image and opens HTTP GET streams for URLs.
 */
package com.velbeno.alpha.ningxia.utils;

import android.graphics.Bitmap;

import com.velbeno.alpha.ningxia.sys.MyApplication;
import com.nornezo.sdk.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {
    public static String saveWelcomeImage(Bitmap bitmap) {
    	if (bitmap != null) {
    		String dir;
    		// A non-empty download directory is used first. Otherwise the app's external files
    		// directory is used when the SD card is mounted, and the internal files directory if
    		// not; each path ends with a slash before the file name is appended.
    		if (DownloadManager.downloadDir.length() > 0) {
    			dir = DownloadManager.downloadDir;
    			Logger.logInfo("## Dir for launch image (>0) ## " + DownloadManager.downloadDir);
    		} else if (SdCardUtils.isSdCardMounted()) {
    			dir = MyApplication.instance.getExternalFilesDir(null).toString() + "/";
    			Logger.logInfo("## Dir for launch image (sd)## " + DownloadManager.downloadDir);
    		} else {
    			dir = MyApplication.instance.getFilesDir().getAbsolutePath() + "/";
    			Logger.logInfo("## Dir for launch image (no)## " + DownloadManager.downloadDir);
    		}
    		// If the directory cannot be created, opening the stream below fails and the method
    		// returns an empty string.
    		new File(dir).mkdirs();
    		String fileName = dir + "wasu_player_welcome_downloaded.jpg";
    		Logger.logError("fileName", fileName);
    		FileOutputStream outFile = null;
    		try {
    			outFile = new FileOutputStream(fileName);
    			// 100 is the highest quality value Bitmap.compress accepts for JPEG.
    			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    			fileName = "";
    		} finally {
    			try {
    				if (outFile != null) {
    					outFile.flush();
    					outFile.close();
    				}
    			} catch (IOException e) {
    				e.printStackTrace();
    				// A failure while flushing or closing also yields an empty string, so callers
    				// should treat any empty result as no saved file.
    				return "";
    			}
    		}
    		return fileName;
    	} else {
            return "";
        }
    }
    
    public static InputStream openUrlStream(String urlPath) throws IOException{
    		HttpURLConnection conn = (HttpURLConnection)new URL(urlPath).openConnection();
    		conn.setConnectTimeout(8000);
    		conn.setRequestMethod("GET");
    		// Only status 200 returns the stream, which the caller must close. Any other status
    		// disconnects and returns null. The connect timeout is 8000 ms.
    		if(conn.getResponseCode() == 200){
    			return conn.getInputStream();
    		}
    		else{
    			conn.disconnect();
    			return null;
    		}
    }
}
