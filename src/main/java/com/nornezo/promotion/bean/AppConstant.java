/*
 * Holds shared constants: channel display names, data-source codes, fling thresholds, a time tag
 * key, a loading-image file name, profile names and the endpoints used to fetch loading images.
 */
package com.nornezo.promotion.bean;

public class AppConstant {

	public static final String HOME_NAME = "首页";
	public static final String TELEPLAY_NAME = "电视剧";
	public static final String FILM_NAME = "电影";
	public static final String HOT_NAME = "热点";
	public static final String START_PAGE_NAME = "启动页";

	/**
	 * Codes that mark whether data comes from local storage or from the web.
	 */
	public static final int LOCAL_DATA = 1;
	public static final int WEB_DATA = 2;
	
	/**
	 * Fling thresholds, one for width and one for height.
	 */
	public static final int FLING_WIDTH = 100;
	public static final int FLING_HEIGHT = 50;
	
	public static final String TIME_TAG = "timetag";
	
	public static final String LOADING_IMAGE_FILE_NAME = "load.dat";
	
	/**
	 * Not final, so these endpoint strings can be reassigned at runtime.
	 */
	public static String GET_PLAY_LOADING_IMG = "http://m.portal.example/bfdt?profile=wasuClientH5_cj";
	public static String PLAY_LOADING_IMG = "";
	
	public static String GET_LOADPAGE_LOADING_IMG = "http://cq.portal.example/qdtj?profile=cqClientH5_cj";
	
	public static final String PROFILE_NAME = "ahClientH5_cj";
	
	public static final String WAP_PROFILE_NAME = "wasunitedh5_cj";
}
