/*
 * Joins the recognized text from a speech-result JSON string. For each entry of the ws array, it
 * appends the w of the first cw candidate.
 */
package com.velbeno.alpha.ningxia.speech;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechResultParser {
	//解析语音返回的数据
	public static String parseWords(String jsonData) {
		//创建一个StringBuffer对象用于存储数据
		StringBuffer words = new StringBuffer();
		// For example, ws entries whose first w values are "he" and "llo" give "hello". A missing
		// key or bad JSON stops the loop, and the words gathered so far are returned, possibly "".
		try {
			//使用JSONTokener 解析字符串
			JSONTokener tokener = new JSONTokener(jsonData);
			//创建一个JSONObject对象解析 result
			JSONObject result = new JSONObject(tokener);
			//通过JSONArray获取result中ws的值赋值给ws
			JSONArray ws = result.getJSONArray("ws");
			//循环遍历ws的长度
			for (int i = 0; i < ws.length(); i++) {
				//获取ws第i项中cw的值
				//getJSONObject(0)获取数组下标为0的值
				JSONObject cw = ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0);
				//将获取的值拼接追加
				words.append(cw.getString("w"));
			}
			//捕获异常
		} catch (Exception e) {
			//打印错误
			e.printStackTrace();
		}
		//返回拼接后的结果
		return words.toString();
	}
	}
