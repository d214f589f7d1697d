/*
 * Statistics reporting contract covering views, clicks, searches, consumption and playback, plus a
 * string setter and getter keyed by name. It holds no logic, so each implementer decides how
 * events are sent.
 */
package com.nornezo.statistics;

import java.util.Map;

/**
 * 统计上报接口
 * */
public interface IStatistics {

		public void view(String catName);

		public void commonItemClick(String name);

		public void recommendItemClick(String recId,String itemName,String[] pName,String[] pContent,String traceId);
		
		public void recommendListView(String list,String recId,String[] pName,String[] pContent);
		
		public void homeItemClick(int index,String itemName,String pageName,String type,String traceId) ;

		public void detailView(String name,String id);
		
		public void detailClick(String name,String id,String pageName,String type) ;

		public void search(String str, String[] searchRe);
		
		public void searchClick(String str,String index,String[] searchRe,String resultId) ;
		
		public void hot_Click(String str,String index,String hotName,String resultId) ;
		
		public void spec_Click(String name,String id,String pageName) ;

		public void uploadLog(String tag, String log, String type);
		
		public void collect(String catId,String catName) ;
		
		public void columnClick(String catId,String id,String name) ;

		public void pageViewStart(String pageName);
		
		/**
		 * Takes refer and addeTime besides the page name; pairing it with pageViewStart is left to
		 * callers.
		 */
		public void pageViewEnd(String pageName, String refer, String addeTime);

		public void setValue(String key, String value);
		
		public String getValue(String key);
		
		public void addPageElem(PageInfo pageInfo);
		
		/**
		 * Overload taking the same page data as a String map instead of a PageInfo.
		 */
		public void addPageElem(Map<String, String> pageInfo);

		public void consume(String startTime, String endTime, String number, String price,String time, String type);

		public void playBegin(PlayInfo playInfo, String freq);
		
		/**
		 * Ends playback with two integer error codes, where playBegin took a PlayInfo and a
		 * frequency string.
		 */
		public void playEnd(int errorResult, int errorType);

		public void loadEnd(String state);
		
		public void registBegin();

		public void loadBegin();
		
		public void registEnd(String result);

		public void onStateChanged();

		public void onResume();

		public void onPause();

		/**
		 * These take no arguments and form Begin/End pairs for buffering, seeking, traffic and
		 * preparing, and matching each pair is left to implementers.
		 */
		public void bufferBegin();

		public void bufferEnd();

		public void seekBegin();

		public void seekEnd();

		public void trafficInfosBegin();

		public void trafficInfosEnd();

		public void prepareBegin();

		public void prepareEnd();
}
