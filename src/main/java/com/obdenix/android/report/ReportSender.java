package com.obdenix.android.report;

import android.content.Context;

import com.android.buriedpoint.api.model.ApiResponse;
import com.android.buriedpoint.api.util.Logger;
import com.android.buriedpoint.api.util.StringUtils;
import com.obdenix.android.report.http.ReportClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSender  {

	public static ApiResponse sendReport(Context context,String api_key, String cmd,JSONArray data) {
		ApiResponse apiResponse=null;

		try {
			ReportClient client = ReportClient.getInstance(context);
			String result = client.send(api_key,cmd,data.toString(),null);
			
			Logger.debug("BP", "result:" + result);
			if (!StringUtils.isEmpty(result)) {
				JSONObject jsonObject=new JSONObject(result);
				apiResponse=new ApiResponse(jsonObject);
			}
		}catch (Exception e) {
			Logger.error("BP", "forward", e);
		}
		return apiResponse;
	}
	
	public static ApiResponse sendReport(Context context,String api_key, String cmd,JSONObject data) {
		ApiResponse apiResponse=null;

		try {
			ReportClient client = ReportClient.getInstance(context);
			String result = client.send(api_key,cmd,data.toString(),null);
			
			Logger.debug("BP", "result:" + result);
			if (!StringUtils.isEmpty(result)) {
				JSONObject jsonObject=new JSONObject(result);
				apiResponse=new ApiResponse(jsonObject);
			}
		}catch (Exception e) {
			Logger.error("BP", "forward", e);
		}
		return apiResponse;
	}
}
