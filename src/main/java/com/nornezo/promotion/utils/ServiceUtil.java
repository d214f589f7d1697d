/*
 * Two independent checks: one asks ActivityManager whether a service with a given class name is
 * running, and the other looks up a column in the local database and reports whether it has a
 * usable URL.
 */
package com.nornezo.promotion.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.WasuLog;

import java.util.List;

public class ServiceUtil {
	private static final String TAG = "ServiceUtil";

	/**
	* 判断服务是否是开启状态
	*/
	public boolean isServiceRunning(Context context, String serverPackageName){
		//创建管理器
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//获取全部正在运行的服务
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);

		// Stays false when no services are reported; the argument is compared with each service's
		// full class name, and the loop stops at the first exact match.
		boolean bRet = false;
		if (runningService.size()>0) 
 		{	
	 		//遍历
			for (int i = 0; i < runningService.size(); i++) {
				WasuLog.i(TAG, "is running service="+runningService.get(i).service.getClassName());
				if(runningService.get(i).service.getClassName().equals(serverPackageName)){
					bRet = true;
				break;
				}
			}
			WasuLog.i(TAG, serverPackageName+"service is running?=="+bRet);	 
	 		return bRet;
 		}
 		return bRet;
	}
	public static boolean hasPushService21(Context context){
		DBUtil dbUtil = new DBUtil(context);
		try{
			// The column is looked up by a fixed name; a missing column, a null URL or an empty
			// URL all count as absent.
			Column col = InterfaceUrl.getInterColumn(dbUtil, "\u63A8\u9001\u6D88\u606F\u5730\u574021");
			if(col == null){
				return false;
			}
			String url = col.getColumn_url();
			if(url == null){
				return false;
			}
			if(url.isEmpty()){
				return false;
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// Any exception during the lookup is printed and reported as false instead of
			// propagating.
			return false;
		}finally{
			// Runs on every return path, including exceptions, so the database helper is always
			// closed.
			dbUtil.close();
		}
	}
}
