/*
 * String constants naming statistics events (the EVENT_ entries) and the field names sent with
 * them, laid out in groups under short comments. There is no logic. Several constants share one
 * string, so two names can stand for the same field.
 */
package com.nornezo.statistics;

public class StatisticsConstant {
	// wasu log
	final public static String EVENT_LOG = "wasu_log";
	/**
	 * The log event's field names run from here through EXTEND3, with the device and OS keys among
	 * them.
	 */
	final public static String PT = "pt";// 时间
	final public static String PPVPATH = "ppvpath";
	final public static String DR = "dr";//播放质量
	final public static String DS = "ds";//清晰度
	final public static String CDNORP2P = "CdnOrP2p";//IPTV播放端p2p 0 1
	final public static String BT = "bt";//首次缓冲时间 秒为单位
	final public static String ST = "st";//总缓冲时间 秒
	final public static String BTIMES = "btimes";//总缓冲次数
	final public static String PTIMES = "ptimes";//累计播放时间
	final public static String STIMES = "stimes";//累计拖拽时间
	final public static String ISVIP = "isvip";//是否为VIP
	final public static String DEVICEID = "deviceid";
	final public static String CHIP = "chip";
	/**
	 * Keys keep their exact casing, as in Channel, CdnOrP2p and ADFree, so a lookup spelled in
	 * another case will not match.
	 */
	final public static String CHANNEL = "Channel";
	final public static String META = "meta";
	final public static String MANUFACTURER = "manufacturer";
	public static final String DEVICE = "device";
	final public static String TIME = "time";


	final public static String OSNAME = "osName";
	final public static String OSVERSION = "osVersion";
	final public static String BTS = "bts";//累计缓冲时间
	final public static String ZT = "zt";//成功频率
	/**
	 * TVID has the same string as LOG_KEY further down, so both name one field.
	 */
	final public static String TVID = "tvid";
	final public static String ADFREE = "ADFree";
	final public static String USERKEY = "userkey";
	/**
	 * Numbered slots whose strings differ only by the trailing digit.
	 */
	final public static String ERROR1 = "error1";
	final public static String ERROR2 = "error2";
	final public static String EXTEND1 = "extend1";
	final public static String EXTEND2 = "extend2";
	final public static String EXTEND3 = "extend3";

	// play
	final public static String EVENT_PLAY = "wasu_play";
	/**
	 * Both play events use the mVideo-prefixed keys below; PLAYSATUS writes the key status.
	 */
	final public static String EVENT_PLAYERROR = "wasu_playerror";
	final public static String VIDEO_ID = "mVideoId";// 视频id
	final public static String VIDEO_NAME = "mVideoName";
	final public static String VIDEO_SITE = "mVideoSite";
	final public static String VIDEO_URL = "mVideoUrl";// 视频url
	final public static String VIDEO_PPVPATH = "mVideoPpv";
	final public static String VIDEO_BIT = "mVideoBit";// 视频码率
	final public static String PLAYSATUS = "status";// play  status

	// load
	final public static String EVENT_LOAD = "wasu_load";

	// regist
	final public static String EVENT_REGIST = "wasu_regist";

	// page view
	final public static String EVENT_PAGEVIEW = "pageview";

	//view
	final public static String EVENT_VIEW = "view";
	/**
	 * VIEW_TIME keeps the capital V in View_time, unlike the lowercase keys around it.
	 */
	final public static String VIEW_CAT_NAME = "cat_name";
	final public static String VIEW_TIME = "View_time";

	//itemClick
	final public static String EVENT_ITEMCLICK="itemclick";
	final public static String CAT_ID = "catid";
	final public static String CAT_NAME="catname";

	final public static String TRACE_ID="trace_id";
	final public static String ITEMNAME="itemname";
	final public static String ITEMID="itemid";
	/**
	 * ITEMID/ITEM_ID and ITEMNAME/ITEM_NAME differ only by an underscore in the value, so picking
	 * the wrong one sends a different field name.
	 */
	final public static String ITEM_ID="item_id";
	final public static String ITEM_NAME="item_name";
	final public static String ACTION="action";

	final public static String BEGINTIME="begintime";
	final public static String ENDTIME="endtime";
	final public static String DURATION="duration";

	final public static String CURRENTPOSITION="currentposition";

	final public static String RECOMMEND_LIST = "rec_list";
	final public static String RECOMMEND_TRACE_ID = "rec_item_trace_id";

	// recommend view
	final public static String EVENT_RECOMMENDVIEW = "rec_view";

	//homeitemclick
	final public static String EVENT_HOMEITEMCLICK="homeitem_click";
	/**
	 * HOME_ITEMNAME equals ITEMNAME, and HOME_POS, COLUMN_POS and DETAIL_POS all hold position, so
	 * home, column and detail clicks report the same names.
	 */
	final public static String HOME_ITEMNAME = "itemname";
	final public static String HOME_PAGENAME = "pagename";
	final public static String HOME_PAGENUM = "pagenum";
	final public static String HOME_POS = "position";

	// EVENT_COLUMNCLICK
	final public static String EVENT_COLUMNCLICK = "column_click";
	final public static String COLUMN_POS = "position";
	final public static String COLUM_NAME = "column_name";


	//item detail view
	final public static String EVENT_DETAILVIEW="detail_view";
	final public static String PAGE_NAME="page_name";
	final public static String PAGE_TYPE="page_type";
	//item detail click
	final public static String EVENT_DETAILCLICK="detail_click";
	/**
	 * CLICK_TYPE and LOG_TYPE both hold type; CONTENT_ID and CONTENT_NAME have the same strings as
	 * the UCJsonObj fields content_id and content_name.
	 */
	final public static String CLICK_TYPE="type";
	final public static String DETAIL_POS="position";
	final public static String CONTENT_ID="content_id";
	final public static String CONTENT_NAME="content_name";
	//search
	final public static String EVENT_SEARCH="search";
	final public static String SEARCH_STR="query";//搜索词
	final public static String SEARCH_RESULT="search_res_list";//搜索结果内容列表
	//search item click
	final public static String EVENT_SEARCHCLICK="searchClick";
	/**
	 * SEARCH_CLICK_INDEX and RECOMMEND_INDEX both hold rank_idx.
	 */
	final public static String SEARCH_CLICK_INDEX="rank_idx";
	//hot item click
	final public static String EVENT_HOT_CLICK = "hot_click";
	final public static String HOT_NAME="hot_name";
	//spec item click
	final public static String EVENT_SPEC_CLICK="spec_click";
	//upload log
	final public static String LOG_KEY="tvid";
	final public static String LOG_TEXT="log";
	final public static String LOG_TYPE="type";

	//收藏类
	final public static String EVENT_COLLECT ="collect";

	//页面切换
	final public static String TAG = "tag";
	final public static String SENDDATA ="send_data";

	//推荐位
	final public static String RECOMMEND_INDEX ="rank_idx";
	//消费
	final public static String EVENT_CONSUME="consume";
	/**
	 * Consumption fields are sent under their strings, not their names: CONSUME_TIME writes
	 * real_pay and CONSUME_PRICE writes mark_price.
	 */
	final public static String CONSUME_BEGIN ="start_time";
	final public static String CONSUME_END ="end_time";
	final public static String CONSUME_NUM ="total_num";
	final public static String CONSUME_TIME ="real_pay";
	final public static String CONSUME_PRICE ="mark_price";
	final public static String CONSUME_TYPE ="action_type";
	final public static String ENTER ="enter";

	final public static String VIDEO_INDEX ="index";
	//视频质量
	final public static String EVENT_PLAY_ADJUST ="wasu_play_adjust";
	/**
	 * Fields for the play-adjust event; VIDEO_ORIGINAL_PRICE writes markprice, which differs from
	 * the mark_price of CONSUME_PRICE.
	 */
	final public static String VIDEO_ASSETTYPE ="assetType";
	final public static String VIDEO_PRICE ="price";
	final public static String VIDEO_ORIGINAL_PRICE ="markprice";
	final public static String PLAYBEGINADJUST ="play_begin_adjust";
	final public static String PLAYENDADJUST ="play_end_adjust";
	final public static String PLAY_ADJUST ="play_adjust";
}
