package com.obdenix.android.report.http;

import android.content.Context;

import com.android.buriedpoint.api.util.DesUtil;
import com.android.buriedpoint.api.util.DeviceInfo;
import com.android.buriedpoint.api.util.HttpMethod;
import com.android.buriedpoint.api.util.HttpUtil;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.Md5Util;
import com.android.buriedpoint.api.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import shared.local.data.AppConfig;
import shared.local.data.SdkDefaults;

public class ReportClient {
	private static ReportClient mInfo;
	private static Context mContext;

	private ReportClient(Context ctx) {
		mContext = ctx;
		collectDeviceInfo(mContext);
	}

	public static synchronized ReportClient getInstance(Context ctx) {
		if (mInfo == null) {
			mInfo = new ReportClient(ctx);
		}
		return mInfo;
	}
	
	private static HashMap<String, String> headers = new HashMap<String, String>();

	// 连接基本信息
	private static String userAgent;
	private static int sdkVersion;
	private static String manufacturer;
	private static String model;
	private static String wifiMac;
	private static String blueMac;
	private static String androidId;

	// 用户信息
	private static String imei;
	private static String imsi;
	private static String simSerial;

	static {
		headers.put("Connection", "Keep-Alive");
		headers.put("Cache-Control", "no-cache");
		headers.put("Accept-Language", "zh-CN,en-US");
	}

	private void collectDeviceInfo(Context context) {

		if (imei == null) {
			imei = DeviceInfo.getDeviceId(context);
		}

		if(DeviceInfo.hasSim(context)){
			if (imsi == null) {
				imsi = DeviceInfo.getSubscriberId(context);
				simSerial = DeviceInfo.getSimSerialNumber(context);
			}
		}
		
		if (userAgent == null) {
			userAgent = AppConfig.getUserAgent();
		}
		if (sdkVersion <= 0) {
			sdkVersion = DeviceInfo.getSdkVersion();
		}
		if (manufacturer == null) {
			manufacturer = DeviceInfo.getManufacturer();
		}
		if (model == null) {
			model = DeviceInfo.getModel();
		}
		if (wifiMac == null) {
			wifiMac = DeviceInfo.getWlanMac(context);
		}
		if (blueMac == null) {
			blueMac = DeviceInfo.getBluetoothMac(context);
		}
		
		if(androidId == null){
			androidId = DeviceInfo.getAndroidId(context);
		}
	}

	public String send(String api_key, String cmd, String data, File file)
			throws UnsupportedEncodingException, InvalidKeyException,NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		HashMap<String, String> params = new HashMap<String, String>();
		long timestamp = System.currentTimeMillis();
		
		Logger.info("BP", "cmd -> " + cmd
				+ " data -> " + data);

        JSONObject jsonObject = new JSONObject();
		params.put("api_key", api_key); 
		params.put("cmd", cmd);
		
		jsonObject.put("osType", SdkDefaults.getFlag());
		jsonObject.put("channel", SdkDefaults.getAppType());
		jsonObject.put("timestamp", timestamp);
		jsonObject.put("imei", imei);
		jsonObject.put("simSerial", simSerial);
		jsonObject.put("sdkVersion", String.valueOf(sdkVersion));
		jsonObject.put("manufacturer", manufacturer);
		jsonObject.put("model", model);
		jsonObject.put("userAgent", userAgent);
		jsonObject.put("wifiMac", wifiMac);
		jsonObject.put("blueMac", blueMac);
		jsonObject.put("androidId", androidId);
		jsonObject.put("channelId", AppConfig.getChannelId());
		jsonObject.put("channelName", AppConfig.getChannelName());

        data = DesUtil.encryptDes(StringUtils.encode(data), SdkDefaults.getKeyPrefix());

		jsonObject.put("data", data);
		jsonObject.put("hashcode", Md5Util.md5(String.valueOf(timestamp) + SdkDefaults.getHashSalt()));

		Logger.info("BP", "value -> " + cmd + " value -> " + jsonObject.toString());
		params.put("value", jsonObject.toString());
		
			return HttpUtil.request(HttpMethod.POST, "http://daq.example/bp_collect/http/Server.do", headers, null, params, file);
	}
}
