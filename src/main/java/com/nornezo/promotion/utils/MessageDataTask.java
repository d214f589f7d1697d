package com.nornezo.promotion.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the platform that a push message was opened: its id and type, to the interface
 * "推送反馈地址" of system init; nothing when init gave no such interface.
 */
public class MessageDataTask extends AsyncTask<String, Void, Void> {
	private static final String TAG = "MessageDataTask";

	private final Context context;
	private final Map<String, String> params = new HashMap<String, String>();

	public MessageDataTask(Context context, String id, String type) {
		this.context = context.getApplicationContext();
		params.put("id", id);
		params.put("type", type);
	}

	@Override
	protected Void doInBackground(String... args) {
		DBUtil db = new DBUtil(context);
		try {
			String url = InterfaceUrl.getInterUrl(db, "推送反馈地址");
			if (url != null) {
				WasuWebUtils.doGet(url, params);
			}
		} catch (Exception e) {
			WasuLog.e(TAG, "feedback failed: " + e);
		} finally {
			db.close();
		}
		return null;
	}
}
