package com.obdenix.android.db;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.buriedpoint.api.util.DeviceInfo;
import com.android.buriedpoint.api.util.SessionManager;
import com.obdenix.android.db.model.Record;
import com.obdenix.android.db.base.BaseDao;
import com.obdenix.android.db.base.Filter;
import com.obdenix.android.db.base.Operation;
import com.obdenix.android.db.base.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.local.data.AppConfig;

public class TableStore extends BaseDao {

	private static TableStore instance;

	private TableStore(Context context) {
		super(context);
	}

	public static TableStore getInstance(Context context) {
		if (instance == null) {
			instance = new TableStore(context);
		}

		return instance;
	}

	public int delete(Class<? extends Table> clazz,JSONArray array,Filter filter) {
		int result = -1;
		try {
			String tableName = Table.findTableName(clazz);
			Uri uri = getUri(tableName);
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for(int i=0;i<array.length();i++){
				JSONObject rejson = array.getJSONObject(i);
				operations.add(newOperation(uri,Operation.DELETE).withSelection(filter.getSelection(), filter.getSelectionArgs(rejson)).build());
			}
			ContentProviderResult[] mResult = applyBatch(operations);
			result = mResult.length;
		} catch (Exception e) {
			handleException(e);
		}
		return result;
	}

	@TargetApi(11)
	public long insert(Class<? extends Table> clazz, ContentValues values) {
		long result = -1;
		try {
			values.put("platform_code", AppConfig.getPlatform_code());
			values.put("api_key", AppConfig.getApi_key());
			values.put("appId", AppConfig.getAppId());
			values.put("openId", AppConfig.getOpenId());
			values.put("ticketId", AppConfig.getTicketId());
			// a registration row keeps the phone and user_id it was given
			if (!values.containsKey("user_id")) {
				values.put("user_id", AppConfig.getUser_id());
			}
			if (!values.containsKey("phone")) {
				values.put("phone", AppConfig.getPhone());
			}
			values.put("createtime", System.currentTimeMillis());
			values.put("sessionId", SessionManager.getSessionId(context));
			values.put("version", AppConfig.getVersionName());
			values.put("versionCode", AppConfig.getVersionCode());
			values.put("imsi", AppConfig.getImsi());
			values.put("ip", DeviceInfo.getLocalIp());
			values.put("net_type", DeviceInfo.getNetworkType(context));

			String tableName = Table.findTableName(clazz);
			Uri uri = getUri(tableName);
			String id = insertRow(uri, values).getLastPathSegment();
			result = Long.parseLong(id);
		} catch (Exception e) {
			handleException(e);
		}

		return result;

	}

	public JSONArray query(Class<? extends Table> clazz,String mWhere,String[] args,String mOrderBy) {
		JSONArray jArray = new JSONArray();
		Cursor cursor = null;
		try {
			String tableName = Table.findTableName(clazz);
			Uri uri1 = getUri(tableName);
			cursor = queryCursor(uri1, null, mWhere, args, mOrderBy);
			if(cursor != null){
				List<Record> records = getColumns(clazz, cursor);
				while (cursor.moveToNext()) {
					jArray.put(readRow(records, cursor));
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			closeCursor(cursor);
		}
		return jArray;
	}

}
