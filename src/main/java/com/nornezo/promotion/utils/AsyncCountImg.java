package com.nornezo.promotion.utils;

import android.os.AsyncTask;

import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts a view of a column's page: requests the statistics image the page names (ShowBean's
 * count image), with the page's address and the client's version.
 */
public class AsyncCountImg extends AsyncTask<Integer, Void, Void> {
	private static final String TAG = "AsyncCountImg";

	private final String countImg;
	private final Map<String, String> params = new HashMap<String, String>();

	public AsyncCountImg(WasuColumn column, String countImg, String baseUri, String codeName) {
		this.countImg = countImg;
		params.put("page", baseUri);
		params.put("version", codeName);
	}

	@Override
	protected Void doInBackground(Integer... args) {
		try {
			WasuWebUtils.doGet(countImg, params);
		} catch (Exception e) {
			WasuLog.e(TAG, countImg + ": " + e);
		}
		return null;
	}
}
