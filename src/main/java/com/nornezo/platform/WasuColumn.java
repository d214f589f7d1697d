package com.nornezo.platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.WasuError;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.platform.util.WasuLog;
import com.velbeno.alpha.ningxia.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's entry for the screens. System init asks the platform server for its interface
 * addresses, checks for an update and reads the column list, and keeps both in the local database
 * (DBUtil); the screens then find their columns by name and read a column's page from the portal.
 * Init and afterUpdateInit block: run them off the main thread. The caller's handler gets no
 * message from here: the callers tell the outcome from Init's result, getSysStatus and getInitError.
 */
public class WasuColumn {

	private static final String TAG = "WasuColumn";

	/** System init of the platform server: {code, description, interfaces: [{name, url}]}. */
	private static final String INIT_URL = "http://platform.example/platform/init";

	private final Context context;
	private int sysStatus;
	private WasuError initError;

	public WasuColumn(Context context, Handler handler) {
		this.context = context.getApplicationContext();
	}

	/**
	 * System init: the device's facts, the interface addresses, the update check (getSysStatus),
	 * then the column list. False when a step failed; getInitError then tells why.
	 */
	public boolean Init() {
		readDevice();
		DBUtil db = new DBUtil(context);
		try {
			List<Column> interfaces = list(INIT_URL, "interfaces");
			if (interfaces == null) {
				return false;
			}
			db.saveColumns(DBUtil.INTERFACE, interfaces);
			sysStatus = MMUpdateVerify.softwareUpdateVerify(db);
			return loadColumns(db);
		} finally {
			db.close();
		}
	}

	/** The init that follows an answered update question: no new check, the column list read again. */
	public boolean afterUpdateInit() {
		sysStatus = 0;
		DBUtil db = new DBUtil(context);
		try {
			return loadColumns(db);
		} finally {
			db.close();
		}
	}

	/** The last update check: 0 none, 1 forced update, 2 optional update. */
	public int getSysStatus() {
		return sysStatus;
	}

	public WasuError getInitError() {
		return initError;
	}

	/** Reports this start of the client to the login report interface, on a thread of its own. */
	public void reportLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBUtil db = new DBUtil(context);
				try {
					WasuWebUtils.doGet(InterfaceUrl.getInterUrl(db, "登录上报地址"), deviceParams());
				} catch (Exception e) {
					WasuLog.e(TAG, "login report failed: " + e);
				} finally {
					db.close();
				}
			}
		}).start();
	}

	/** The stored column of that name, null when the last init gave none. */
	public Column getColumnByName(String name) {
		DBUtil db = new DBUtil(context);
		try {
			return db.queryColumnByName(name);
		} finally {
			db.close();
		}
	}

	/** The column's page with its entries; blocks. */
	public ShowBean getAssetList(Column column) throws IOException {
		String url = column.getColumn_url();
		return new ShowBean(Jsoup.parse(WasuWebUtils.doGet(url, null), url));
	}

	/** The keyword column's page with its hot words; blocks. */
	public ShowBean getKeyWords(Column column) throws IOException {
		return getAssetList(column);
	}

	/** A cookie for every later request of the platform. */
	public static void setCookie(String name, String value) {
		WasuWebUtils.cookies.put(name, value);
	}

	private boolean loadColumns(DBUtil db) {
		List<Column> columns = list(InterfaceUrl.getInterUrl(db, "栏目地址"), "columns");
		if (columns != null) {
			db.saveColumns(DBUtil.COLUMN, columns);
		}
		return columns != null;
	}

	/** The list under key of the server's answer {code, description, key: [{name, url, icon}]}, null on failure. */
	private List<Column> list(String url, String key) {
		try {
			JSONObject reply = new JSONObject(WasuWebUtils.doGet(url, deviceParams()));
			if (reply.optInt("code", -1) != 0) {
				initError = new WasuError(reply.optString("description", "系统初始化失败，请稍后重试"));
				return null;
			}
			JSONArray items = reply.getJSONArray(key);
			List<Column> list = new ArrayList<Column>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				list.add(new Column(item.getString("name"), item.optString("url"), item.optString("icon")));
			}
			return list;
		} catch (IOException e) {
			WasuLog.e(TAG, "init request failed: " + e);
			initError = new WasuError("网络连接失败，请检查网络后重试");
		} catch (JSONException e) {
			WasuLog.e(TAG, "init answer unreadable: " + e);
			initError = new WasuError("服务器数据有误，请稍后重试");
		}
		return null;
	}

	private void readDevice() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		UserInfo.imei = tm.getDeviceId();
		UserInfo.imsi = tm.getSubscriberId();
		String operator = tm.getSimOperator();
		// the operator is the MCC (3 digits) followed by the MNC
		UserInfo.mnc = operator != null && operator.length() > 3 ? operator.substring(3) : null;
		UserInfo.phone_num = tm.getLine1Number();
		SysInfo.channel = AppUtils.readMetaData(context, "UMENG_CHANNEL");
		try {
			SysInfo.sw_rel_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			WasuLog.e(TAG, e.toString());
		}
	}

	private Map<String, String> deviceParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", UserInfo.imei);
		params.put("imsi", UserInfo.imsi);
		params.put("phone", UserInfo.phone_num);
		params.put("channel", SysInfo.channel);
		params.put("model", SysInfo.model);
		params.put("os", SysInfo.mobile_os_ver);
		params.put("version", SysInfo.sw_rel_ver);
		return params;
	}
}
