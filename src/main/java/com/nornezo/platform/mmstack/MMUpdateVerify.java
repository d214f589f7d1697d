package com.nornezo.platform.mmstack;

import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UpdateFile;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The update check: asks the update interface ("升级地址") whether a newer client exists for this
 * version and channel. The reply is {status: 0 none, 1 forced, 2 optional, version, url}.
 */
public class MMUpdateVerify {

	private static final String TAG = "MMUpdateVerify";

	/** The package the last check offered, null when it offered none. */
	public static UpdateFile updateFile;

	/** The status of the check (0 none, 1 forced, 2 optional); 0 when the check failed. */
	public static int softwareUpdateVerify(DBUtil dbUtil) {
		updateFile = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("version", SysInfo.sw_rel_ver);
			params.put("channel", SysInfo.channel);
			JSONObject reply = new JSONObject(WasuWebUtils.doGet(InterfaceUrl.getInterUrl(dbUtil, "升级地址"), params));
			int status = reply.getInt("status");
			if (status != 0) {
				updateFile = new UpdateFile();
				updateFile.setVersion(reply.getString("version"));
				updateFile.setSoftwareurl(reply.getString("url"));
			}
			return status;
		} catch (Exception e) {
			WasuLog.e(TAG, "update check failed: " + e);
			return 0;
		}
	}
}
