/*
 * Registers the device for push messages by building a device and app description from static
 * UserInfo and SysInfo fields, turning it into a request body with ReqXml, and posting it to a URL
 * looked up by name in the local database. The post runs synchronously on the calling thread, and
 * its response is only logged. Only an IOException is caught and logged, so the caller learns
 * nothing of success or failure.
 */
package com.velbeno.alpha.anhui.service;

import android.content.Context;

import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.pushmessage.PushDeviceAppInfo;
import com.nornezo.platform.bean.pushmessage.PushDeviceFunction;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.sys.ReqXml;
import com.nornezo.platform.util.WasuLog;
import com.velbeno.alpha.ningxia.utils.TANetWorkUtil;

import java.io.IOException;

public class PushMessageRegister {
	private static final String TAG="PushMessageRegister";
	private static final String APP_ID="com.aliyun.video.wasu";
	private static final String SYSTEM_ID="1060";
	private static final String FUNC_ID="1001";
	private static final String FUNC_NAME="视频业务";
	public static void httpRegister(Context context){
		String url=InterfaceUrl.getInterUrl(new DBUtil(context), "推送注册地址");
		String param=ReqXml.regedit_push_message("0", SYSTEM_ID,getDeviceInfo(context));
		try {
			WasuLog.e(TAG, param);
			String result = WasuWebUtils.doPost(url, "UTF-8", param.getBytes(), 5000, 5000);
			WasuLog.e(TAG, result);
		} catch (IOException e) {
			WasuLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The APN field takes the enum constant name of the current network type rather than a carrier
	 * APN string.
	 */
	private static PushDeviceAppInfo getDeviceInfo(Context context){
		PushDeviceAppInfo tmp=new PushDeviceAppInfo();
		tmp.setApn(TANetWorkUtil.getNetworkType(context).name());
		tmp.setImei(UserInfo.imei);
		tmp.setMnc(UserInfo.mnc);
		tmp.setAppId(APP_ID);
		tmp.setChannel(SysInfo.channel);
		tmp.setImsi(UserInfo.imsi);
		tmp.setMobile(UserInfo.phone_num);
		tmp.setModel(SysInfo.model);
		tmp.setOsType(SysInfo.mobile_os_ver);
		tmp.setResolution("800Y600");
		tmp.setVersion("S0001_S0027");
		// The app list always holds exactly one function entry, which carries the fixed FUNC_ID,
		// FUNC_NAME and device token.
		PushDeviceFunction[] tmpfuc=new PushDeviceFunction[1];
		PushDeviceFunction devicefunc=new PushDeviceFunction();
		devicefunc.setDeviceToken("0000000000000000");
		devicefunc.setFuncId(FUNC_ID);
		devicefunc.setFuncName(FUNC_NAME);
		tmpfuc[0]=devicefunc;
		tmp.setAppList(tmpfuc);
		return tmp;
	}
}
