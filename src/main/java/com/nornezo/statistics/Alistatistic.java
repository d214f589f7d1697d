/*
 * Collects timing, traffic and user-action statistics for an Android video app and reports each
 * one as a string map, either through the tracker looked up by WASU_TRACKER or through the object
 * returned by com.ut.mini.a_2.a().b(). Playback is a stateful session. playBegin clears the
 * counters and stamps the start. The pause, seek, prepare and buffer begin/end pairs add their
 * spans into running totals. playEnd subtracts those totals from the wall-clock span to get net
 * play time, reports it and clears the counters again. Recommendation, search and click events
 * hold no state and build their maps from the arguments plus tvId and getMeta(). When p2pDataSend
 * is true and a StreamDataCallback is set, a daemon Timer started by playBegin reports per-minute
 * traffic averages until playEnd stops it.
 */
package com.nornezo.statistics;

import android.app.Application;
import android.content.Context;
import android.net.TrafficStats;
import android.taobao.windvane.jsbridge.api.c;
import android.util.Log;

import com.ut.mini.c_2;
import com.ut.mini.e_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Alistatistic implements com.ut.mini.d.a_2,
		IStatistics {
	public static final String TAG = "Alistatistic";
	public static final String WASU_TRACKER = "wasu";

    /**
     * Device id from the constructor; it is added to most reported maps and forms the first part
     * of getMeta().
     */
    private String tvId;
	/**
	 * The only value reachable through getValue and setValue, under the key "userkey"; it forms
	 * the second part of getMeta().
	 */
	private String userKey;
	/**
	 * Video of the current session, set by playBegin or setPlayinfo. It may be null, in which case
	 * the play and error maps get empty strings for the video fields.
	 */
	private PlayInfo playInfo;
	private String enterSource;
	
    /**
     * Page type stored by pageViewStart. pageViewEnd reports only when its page_type equals this
     * value, and clears it afterwards.
     */
    private String pageType;
	// 应用启动时间
	private long registBeginTime = 0;
	private long registEndTime = 0;

	// 播放器启动时间
	private long loadBeginTime = 0;
	private long loadEndTime = 0;

	// 暂停开始时间
	private long pauseTime = 0;
	private long resumeTime = 0;
	// 总的暂停时间
	private long totalPauseTime = 0;
	/**
	 * Counts every onPause since the last reset, including pauses that are never matched by
	 * onResume.
	 */
	private int pauseCount = 0;

	// 缓冲开始时间
	private long bufferStartTime = 0;
	private long bufferEndTime = 0;
	// 总的缓冲时间
	private long totalBufferTime = 0;
	private int bufferCount = 0;
	/**
	 * One entry per completed buffering span, in milliseconds as text and in call order;
	 * buildPlayInfoMap joins the entries with '#'.
	 */
	private ArrayList<String> bufferDurations = new ArrayList<String>();

	// 播放开始时间
	private long playBeginTime = 0;
	private long playEndTime = 0;

	// 拖动开始时间
	private long seekStartTime = 0;
	private long seekEndTime = 0;
	// 总的拖动时间
	private long totalSeekTime = 0;
	private int seekCount = 0;

	// prepare开始时间
	private long prepareStartTime = 0;
	private long prepareEndTime = 0;
	// 总的prepare时间
	private long totalPrepareTime = 0;

	// 统计播放器流量情况
	private long rxBytesBegin = 0;
	private long txBytesBegin = 0;
	private long rxBytesEnd = 0;
	private long txBytesEnd = 0;
	
	//统计流量时间点
	private long p2pReportStartTime = 0;
	/**
	 * Baselines read when the traffic timer starts and read again after each report, so each
	 * report covers only the traffic since the one before.
	 */
	private long cdnDataStart = 0;
	private long p2pLoadStart = 0;
	private long p2pUploadStart = 0;
	private long uidRxStart = 0;
	/**
	 * Non-null only while periodic traffic reporting runs; endSendDataByTimer and sendDataStats
	 * cancel it and set it back to null.
	 */
	Timer timer;
	private int reportPeriod = 300000;//5分钟

	/**
	 * Gates the NTP thread in the constructor, the periodic timer and the final traffic report; it
	 * stays false until setP2pDataSend(true) is called.
	 */
	private boolean p2pDataSend = false;

	/**
	 * Milliseconds added to the local clock when sendDataStats formats sendtime; set by the NTP
	 * callback, otherwise 0.
	 */
	private long serverTimeOffset = 0;
    
    Application application;
    
    /**
     * Start of the open page view in epoch milliseconds; 0 means no page view is open.
     */
    private long pageViewStartTime = 0;
	/**
	 * Stores the ids, then makes a series of calls on the singleton from com.ut.mini.a_2.a(),
	 * passing it the application, an adapter built from appKey and appSecret, and this object, and
	 * then calls into the windvane classes. All of these run on the calling thread, in the order
	 * shown.
	 */
	public Alistatistic(Application application, String appKey,
			  String appSecret, String tvid, String userkey) {

		this.application = application;
		tvId = tvid;
		userKey = userkey;
		com.ut.mini.a_2 tracker = com.ut.mini.a_2
				.a();
		tracker.c();
		tracker.a((Context) application);
		tracker.a(application);
		com.ut.mini.core.f.b_2 configAdapter = new com.ut.mini.core.f.b_2(appKey, appSecret);
		tracker.a(configAdapter);

		tracker.a(this);

		android.taobao.windvane.b_2.a(android.taobao.windvane.config.a_2.ONLINE);
		android.taobao.windvane.b_2.a(application,
				null, 10, null);
		c.a();

		// The callback only stores the offset; sendDataStats reads it later when stamping
		// sendtime.
		NTPTime.TimeAdjustCallback callback = new NTPTime.TimeAdjustCallback() {
			@Override
			public void adjustTime(long time) {
				serverTimeOffset = time;
			}
		};

		// The NTP lookup runs on its own thread, so the constructor does not wait for it.
		if (p2pDataSend != false) {
			Thread ntpThread = new Thread(new NTPTime(callback));
			ntpThread.start();
		}
	}

	/**
	 * Returns a new empty map for each caught crash; the thread and throwable arguments are not
	 * read.
	 */
	@Override
    public Map<String, String> onCrashCaught(Thread paramThread,
                                             Throwable paramThrowable) {
        Map<String, String> map = new HashMap<>();

        return map;
    }

	/**
	 * 应用启动开始点调用
	 */
	@Override
	public void registBegin() {
		// Stamp read by registEnd; calling registBegin again before registEnd moves the start
		// forward.
		registBeginTime = System.currentTimeMillis();
		Log.i(TAG, "registBegin");
	}

	/**
	 * 应用启动结束点调用
	 */
	@Override
	public void registEnd(String msg) {
		Log.i(TAG, "registEnd");
		registEndTime = System.currentTimeMillis();
		// Builds a wasu_regist event from the device fields, getMeta() and msg under "success",
		// and hands the built map to the WASU_TRACKER tracker.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("userkey", userKey);
		dimMap.put("device", android.os.Build.DEVICE); // 设备型号
		dimMap.put("chip", android.os.Build.HARDWARE); // 芯片参数
		dimMap.put("osName", "android"); // 系统名称
		dimMap.put("manufacturer", android.os.Build.MANUFACTURER); // 制造商
		dimMap.put("osVersion", android.os.Build.VERSION.SDK_INT + ""); // 系统版本
        dimMap.put("meta", getMeta());
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("wasu_regist");
		// The duration is registEndTime minus registBeginTime, so registBegin must run first;
		// without it, the stored 0 makes the duration equal to the current epoch time.
		builder.a(registEndTime - registBeginTime);
		builder.a(c_2.a().b());
		builder.a(dimMap);
		builder.a("success", msg);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);

		Log.i(TAG,"registEnd");
	}

	/**
	 * 播放器启动开始点调用
	 */
	@Override
	public void loadBegin() {
		Log.i(TAG, "loadBegin");
		// Stamp read by loadEnd to compute the load duration.
		loadBeginTime = System.currentTimeMillis();
		Log.i(TAG, "loadBegin");
	}

	/**
	 * 播放器启动结束点调用
	 */
	@Override
	public void loadEnd(String msg) {
		Log.i(TAG, "loadEnd");
		loadEndTime = System.currentTimeMillis();

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("userkey", userKey);
		dimMap.put("device", android.os.Build.DEVICE); // 设备型号
		dimMap.put("chip", android.os.Build.HARDWARE); // 芯片参数
		dimMap.put("osName", "android"); // 系统名称
		dimMap.put("manufacturer", android.os.Build.MANUFACTURER); // 制造商
		dimMap.put("osVersion", android.os.Build.VERSION.SDK_INT + ""); // 系统版本
        dimMap.put("meta", getMeta());
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("wasu_load");
		// Same shape as registEnd, but named wasu_load and timed from loadBegin, which must come
		// first for the duration to mean anything.
		builder.a(loadEndTime - loadBeginTime);
		builder.a(c_2.a().b());
		builder.a(dimMap);
		builder.a("success", msg);
		Log.i(TAG,dimMap.toString());

		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);

		Log.i(TAG, "loadEnd");
	}

	@Override
	public void playBegin(PlayInfo info, String enterSrc) {
		playInfo = info;
		enterSource = enterSrc;
		// Order matters here. The counters are cleared before playBeginTime is stamped, because
		// resetPlayStats also zeroes playBeginTime and the traffic values that trafficInfosBegin
		// then fills in.
		resetPlayStats();

		playBeginTime = System.currentTimeMillis();
		Log.i(TAG, "playBegin");
		trafficInfosBegin();
		// The begin marker is built after the stamp, so begintime carries the session start while
		// endtime is still 0.
		sendPlayBeginAdjust();
		// Starts periodic traffic reporting; this does nothing unless p2pDataSend is true and a
		// stream callback is set.
		startSendDataByTimer();
	}

	/**
	 * Builds a wasu_play_adjust event with duration 0 and the full play-info map, tagged
	 * play_begin_adjust with status begin.
	 */
	private void sendPlayBeginAdjust() {
		Log.i(TAG, "playBeginAdjust");
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"wasu_play_adjust");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		Map<String, String> dimMap = buildPlayInfoMap(0, 0);
		dimMap.put("play_adjust", "play_begin_adjust");
		dimMap.put("status", "begin");
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);
	}

	/**
	 * Called by playEnd before any validity check, so the end marker is reported even when the
	 * session's net time is rejected. Positions arrive in milliseconds, and buildPlayInfoMap
	 * converts them to seconds.
	 */
	private void sendPlayEndAdjust(int currentPosition, int duration) {
		Log.i(TAG, "playEndAdjust");
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("wasu_play_adjust");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		Map<String, String> dimMap = buildPlayInfoMap(currentPosition, duration);
		dimMap.put("play_adjust", "play_end_adjust");
		dimMap.put("status", "end");
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);
	}

	@Override
	public void onPause() {
		// A second onPause before onResume overwrites the stamp, so only the latest pause start is
		// used.
		pauseCount += 1;
		pauseTime = System.currentTimeMillis();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onResume() {
		resumeTime = System.currentTimeMillis();
		// A pauseTime of 0 means no pause since the last reset, so nothing is added. Example: a
		// pause at 10000 followed by a resume at 14500 adds 4500 ms.
		if (pauseTime != 0) {
			totalPauseTime += resumeTime - pauseTime;
		}
		Log.i(TAG, "resume (p1-p0)=" + (resumeTime - pauseTime) + ""
				+ totalPauseTime);
	}

	private Map<String, String> buildPlayInfoMap(int currentPosition, int duration) {
		// Net play time is the wall-clock span minus the time spent buffering, paused, seeking and
		// preparing. Example: 600000 − 30000 − 60000 − 5000 − 2000 = 503000 ms, reported as 503
		// seconds by integer division.
		long time = playEndTime - playBeginTime - totalBufferTime - totalPauseTime
				- totalSeekTime - totalPrepareTime;
		// Each call returns a new map holding device fields, session timestamps, totals, counts,
		// traffic deltas and video fields, so callers may add keys to it freely.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
        dimMap.put("meta",getMeta());
		dimMap.put("userkey", userKey);
		dimMap.put("device", android.os.Build.DEVICE); // 设备型号
		dimMap.put("chip", android.os.Build.HARDWARE); // 芯片参数
		dimMap.put("osName", "android"); // 系统名称
		dimMap.put("manufacturer", android.os.Build.MANUFACTURER); // 制造商
		dimMap.put("osVersion", android.os.Build.VERSION.SDK_INT + ""); // 系统版本
		dimMap.put("begintime", playBeginTime + "");
		dimMap.put("endtime", playEndTime + "");
		dimMap.put("time", time / 1000 + "");
		dimMap.put("", "" + totalPauseTime);
		dimMap.put("", "" + totalBufferTime);

		String buffers = "";
		// Buffer spans are joined with '#'. No spans gives "0" and one span is used as is. For
		// ["120","45"] the loop builds "#120#45", and substring(1) drops the leading '#' to give
		// "120#45".
		if (bufferDurations.size() < 1) {
			buffers = "0";
		} else if (bufferDurations.size() == 1) {
			buffers = bufferDurations.get(0);
		} else {
			Iterator<String> it = bufferDurations.iterator();
			while (it.hasNext()) {
				buffers += "#" + it.next();
			}
			buffers = buffers.substring(1);
		}
		dimMap.put("", buffers);

		dimMap.put("", "" + totalSeekTime);
		dimMap.put("", "" + totalPrepareTime);
		dimMap.put("ptimes", "" + pauseCount);
		dimMap.put("btimes", "" + bufferCount);
		dimMap.put("stimes", "" + seekCount);
		dimMap.put("", "" + (rxBytesEnd - rxBytesBegin));
		dimMap.put("", "" + (txBytesEnd - txBytesBegin));
		dimMap.put("enter", enterSource);
		// Positions arrive in milliseconds and are truncated to whole seconds, e.g. 65432 becomes
		// 65.
		dimMap.put("currentposition", "" + currentPosition / 1000);
		dimMap.put("duration", "" + duration / 1000);

		// Without a PlayInfo, the video keys are still added with empty values, so the map has the
		// same keys either way.
		if(playInfo!=null){
			dimMap.put("mVideoId", playInfo.mVideoId);
			dimMap.put("mVideoName", playInfo.mVideoName);
			dimMap.put("mVideoUrl", playInfo.mVideoUrl);
			dimMap.put("mVideoBit", playInfo.mVideoBit);
			dimMap.put("", playInfo.mVideoPpv);
			dimMap.put("mVideoSite", playInfo.mVideoSite);
			dimMap.put("assetType", playInfo.assetType);
			dimMap.put("price", playInfo.price);
			dimMap.put("index", playInfo.index);
			dimMap.put("ADFree", playInfo.adFree);
			dimMap.put("", playInfo.cdnOrP2p);
			dimMap.put("Channel", playInfo.channel);
            dimMap.put("isvip", playInfo.isvip);
            dimMap.put("markprice", playInfo.markprice);
		}else{
			dimMap.put("mVideoId", "");
			dimMap.put("mVideoName", "");
			dimMap.put("mVideoUrl", "");
			dimMap.put("mVideoBit", "");
			dimMap.put("", "");
			dimMap.put("mVideoSite", "");
			dimMap.put("assetType", "");
			dimMap.put("price", "");
			dimMap.put("index", "");
			dimMap.put("ADFree", "");
			dimMap.put("", "");
			dimMap.put("Channel", "");
            dimMap.put("isvip", "");
            dimMap.put("markprice", "");
		}

		return dimMap;
	}

	/**
	 * 播放结束
	 */
	@Override
	public void playEnd(int currentPosition, int duration) {
		// The traffic end counters and playEndTime are read before the end marker is built, so it
		// carries final values. Stopping the timer next may send one last traffic report.
		trafficInfosEnd();
		playEndTime = System.currentTimeMillis();
		Log.i(TAG, "playEnd t0=" + playBeginTime + "" + playEndTime);
		sendPlayEndAdjust(currentPosition, duration);
		endSendDataByTimer();

		// Both stamps must be set. playBeginTime is 0 if playBegin never ran or if an earlier
		// playEnd already reset the stats.
		if (playBeginTime != 0 && playEndTime != 0) {
			long time = playEndTime - playBeginTime - totalBufferTime
					- totalPauseTime - totalSeekTime - totalPrepareTime;
			Log.i(TAG,"playEnd playtime="+time);
			// Net time must be positive and at most 36000000 ms, which is 10 hours. Otherwise only
			// a log line is written and the counters are kept.
			if (time > 0 && time <= 36000000) {
				// consume receives start and end in epoch seconds and, as its playtime argument,
				// the current position still in milliseconds.
				String startTime = playBeginTime/1000+"";
				String endTime = playEndTime/1000+"";
				if (playInfo != null) {
					consume(playInfo.mVideoId, playInfo.traceid, currentPosition+"", playInfo.price, startTime, endTime);
				}
				Map<String, String> dimMap = buildPlayInfoMap(currentPosition, duration);
				dimMap.put("status", "end");

				com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
						"wasu_play");
				builder.a(time);
				builder.a(c_2.a().b());
				builder.a(dimMap);
				Map<String, String> map = builder.a();
				e_2 videoTracker = com.ut.mini.a_2.a()
						.a(WASU_TRACKER);
				// 200ms内重复的结束事件不再发送
				if(System.currentTimeMillis() - lastSendTime > 200){
					Log.i(TAG,"playend senddata="+dimMap.toString());
					lastSendTime = System.currentTimeMillis();
					videoTracker.a(map);
				}
				// The reset happens whether or not the event was suppressed, so a repeated playEnd
				// finds playBeginTime at 0 and takes the outer else branch.
				resetPlayStats();
			} else {
				Log.i(TAG, "time=" + time + "" + totalBufferTime + ""
						+ totalPauseTime + "" + totalSeekTime + ""
						+ totalPrepareTime);
			}
		} else {
			Log.i(TAG, "" + playBeginTime + "" + playEndTime);
		}
	}
	/**
	 * Epoch milliseconds of the last wasu_play report, used by playEnd for the 200 ms duplicate
	 * check; it is shared across sessions and never reset.
	 */
	long lastSendTime = 0;

	/**
	 * Zeroes every session counter, timestamp and traffic value and empties bufferDurations. It
	 * leaves playInfo, enterSource, lastSendTime and the timer state untouched.
	 */
	private void resetPlayStats() {
		pauseTime = 0;
		resumeTime = 0;
		totalPauseTime = 0;
		pauseCount = 0;

		bufferStartTime = 0;
		bufferEndTime = 0;
		totalBufferTime = 0;
		bufferCount = 0;
		bufferDurations.clear();

		playBeginTime = 0;
		playEndTime = 0;

		seekStartTime = 0;
		seekEndTime = 0;
		totalSeekTime = 0;
		seekCount = 0;

		prepareStartTime = 0;
		prepareEndTime = 0;
		totalPrepareTime = 0;

		rxBytesBegin = 0;
		txBytesBegin = 0;
		rxBytesEnd = 0;
		txBytesEnd = 0;
	}

	/**
	 * 拖动开始
	 */
	@Override
	public void seekBegin() {
		// Counts each seek start, even if seekEnd never follows.
		seekCount += 1;
		seekStartTime = System.currentTimeMillis();
		Log.i(TAG, "seekBegin s0=" + seekStartTime);
	}

	/**
	 * 拖动结束
	 */
	@Override
	public void seekEnd() {
		seekEndTime = System.currentTimeMillis();
		// A seekStartTime of 0 means seekEnd arrived without a pending seekBegin, so the span is
		// not added. Clearing it afterwards sends a second seekEnd into this branch as well.
		if (seekStartTime != 0) {
			totalSeekTime += seekEndTime - seekStartTime;
		} else {
			Log.e(TAG, "seek 统计丢失一次");
		}
		Log.i(TAG, "seekEnd (s1-s0)=" + (seekEndTime - seekStartTime) + ""
				+ totalSeekTime);

		seekStartTime = 0;
	}

	/**
	 * 视频载入开始
	 */
	@Override
	public void prepareBegin() {
		// Stamp consumed and cleared by prepareEnd.
		prepareStartTime = System.currentTimeMillis();
		Log.i(TAG, "prepareBegin z0=" + prepareStartTime);
	}

	/**
	 * 视频准备加载完成
	 */
	@Override
	public void prepareEnd() {
		prepareEndTime = System.currentTimeMillis();
		// Same pairing rule as seekEnd: only a pending prepareBegin adds to totalPrepareTime.
		if (prepareStartTime != 0) {
			totalPrepareTime += prepareEndTime - prepareStartTime;
		} else {
			Log.e(TAG, "prepare 统计丢失一次");
		}
		Log.i(TAG, "prepareEnd (z1-z0)=" + (prepareEndTime - prepareStartTime)
				+ "" + totalPrepareTime);
		prepareStartTime = 0;
	}

	/**
	 * 播放bufferring开始
	 */
	@Override
	public void bufferBegin() {
		// bufferCount counts starts, so it can exceed the number of entries in bufferDurations
		// when a buffer never ends.
		bufferCount += 1;
		bufferStartTime = System.currentTimeMillis();
		Log.i(TAG, "bufferBegin b0=" + bufferStartTime);
	}

	/**
	 * 播放bufferring结束
	 */
	@Override
	public void bufferEnd() {
		bufferEndTime = System.currentTimeMillis();
		if (bufferStartTime != 0) {
			long time = bufferEndTime - bufferStartTime;
			// Spans longer than 3600000 ms, one hour, are counted as 0 but still appended to
			// bufferDurations.
			if (time > 3600000)
				time = 0;// 去掉一些不正常的数据
			totalBufferTime += time;
			bufferDurations.add("" + time);
		} else {
			Log.e(TAG, "buffer 统计丢失一次");
		}
		Log.i(TAG, "bufferEnd (b1-b0)=" + (bufferEndTime - bufferStartTime)
				+ "" + totalBufferTime);
		bufferStartTime = 0;
	}

	/**
	 * Has no effect when called.
	 */
	@Override
	public void onStateChanged() {

	}

	@Override
	public void addPageElem(Map<String, String> paramMap) {
        // Adds meta to the caller's own map before passing it on, so the caller sees the extra
        // key; paramMap must not be null.
        paramMap.put("meta", getMeta());
		c_2.a().a(paramMap);
	}

	/**
	 * 添加页面属性，PlayInfo时附带视频信息
	 */
	@Override
	public void addPageElem(PageInfo info) {
		Map<String, String> dimMap = new HashMap<String, String>();

		// Video fields are added only for a PlayInfo. tvid is added for any argument, including
		// null, because instanceof is false for null.
		if (info instanceof PlayInfo) {
			PlayInfo playInfo1 = (PlayInfo) info;
			dimMap.put("mVideoId", playInfo1.mVideoId);
			dimMap.put("mVideoName", playInfo1.mVideoName);
			dimMap.put("mVideoUrl", playInfo1.mVideoUrl);

			dimMap.put("mVideoBit", playInfo1.mVideoBit);
			dimMap.put("", playInfo1.mVideoPpv);
			dimMap.put("mVideoSite", playInfo1.mVideoSite);
			dimMap.put("trace_id", playInfo1.traceid);
			dimMap.put("assetType", playInfo1.assetType);
			dimMap.put("price", playInfo1.price);
			dimMap.put("index", playInfo1.index);
            dimMap.put("meta", getMeta());
		}
		dimMap.put("tvid", tvId);

		c_2.a().a(dimMap);
	}

	@Override
	public void trafficInfosBegin() {
		// TrafficStats totals cover all apps and interfaces since boot, not just this app; playEnd
		// reports only the difference between the begin and end readings.
		rxBytesBegin = TrafficStats.getTotalRxBytes();
		txBytesBegin = TrafficStats.getTotalTxBytes();
		Log.i(TAG, "" + rxBytesBegin + "" + txBytesBegin);
	}

	@Override
	public void trafficInfosEnd() {
		rxBytesEnd = TrafficStats.getTotalRxBytes();
		txBytesEnd = TrafficStats.getTotalTxBytes();
		Log.i(TAG, "" + rxBytesEnd + "" + txBytesEnd);
	}

	@Override
	public void collect(String itemid, String traceid) {
		// Recommendation events are tagged rec_plat, set no duration, and go to
		// com.ut.mini.a_2.a().b() rather than the WASU_TRACKER tracker.
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"collect");

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "collect");
		dimMap.put("item_id", itemid);
		dimMap.put("trace_id", traceid);

		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());
		Log.i(TAG, "collect itemid=" + itemid + ",traceid=" + traceid);
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}
    public String getMeta(){
        // Joins tvId and the current userKey with the \002 character; string concatenation writes
        // a null value as the text null.
        return ""+tvId+'\002'+getValue("userkey");

    }
	@Override
	public void detailView(String itemid, String traceid) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"detail_view");

		// Same shape as collect, with the detail_view event name and action.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "detail_view");
		dimMap.put("item_id", itemid);
		dimMap.put("trace_id", traceid);

		dimMap.put("tvid", tvId);
        dimMap.put("meta",getMeta());
		Log.i(TAG, "detailView itemid=" + itemid + ",traceid=" + traceid);
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void recommendListView(String itemid, String taceid,
			String[] itemlist, String[] itemstracids) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"rec_view");

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "rec_view");
		dimMap.put("item_id", itemid);
		dimMap.put("trace_id", taceid);

		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());
		// Item ids, and then their trace ids, are joined with the \001 character and the trailing
		// separator is dropped. Example: {"a","b"} gives a\001b. An empty array gives an empty
		// string, and a null array throws NullPointerException.
		String listid = "";
		for (String id : itemlist) {
			listid += id + '\001';
		}
		if (listid.length() > 0)
			listid = listid.substring(0, listid.length() - 1);

		String traceids = "";
		for (String id : itemstracids) {
			traceids += id + '\001';
		}
		if (traceids.length() > 0)
			traceids = traceids.substring(0, traceids.length() - 1);

		dimMap.put("rec_list", listid);
		dimMap.put("rec_item_trace_id", traceids);
		Log.i(TAG, "recommendListView itemid=" + itemid + ",traceid=" + taceid
				+ ",itemString=" + listid + ",itemstracids=" + traceids);
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void recommendItemClick(String itemid, String traceid,
			String[] itemlist, String[] itemstracids, String index) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"itemclick");

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		// Uses the same itemclick event name as commonItemClick; the rec_click action and rank_idx
		// tell the two apart.
		dimMap.put("action", "rec_click");
		dimMap.put("trace_id", traceid);

		String listid = "";
		for (String id : itemlist) {
			listid += id + '\001';
		}
		if (listid.length() > 0)
			listid = listid.substring(0, listid.length() - 1);

		String traceids = "";
		for (String id : itemstracids) {
			traceids += id + '\001';
		}
		if (traceids.length() > 0)
			traceids = traceids.substring(0, traceids.length() - 1);

		dimMap.put("rec_list", listid);
		dimMap.put("rec_item_trace_id", traceids);
		dimMap.put("rank_idx", index);
		Log.i(TAG, "itemClick itemid=" + itemid + ",traceid=" + traceid
				+ ",itemString=" + listid + ",itemtracids=" + traceids);
		dimMap.put("item_id", itemid);
		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void commonItemClick(String itemid) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"itemclick");

		// Plain click event carrying only the item, tvid and meta.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "click");
		Log.i(TAG, "itemClick itemid=" + itemid);
		dimMap.put("item_id", itemid);
		dimMap.put("tvid", tvId);
        dimMap.put("meta",getMeta());
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void view(String itemid) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"view");

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "view");
		dimMap.put("item_id", itemid);
		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());
		Log.i(TAG, "view itemid=" + itemid);

		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void consume(String itemid, String traceId, String playtime,
			String price, String begintime, String endtime) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"consume");

		// Marked passive with a count of 1; begintime and endtime pass through unchanged, and
		// playEnd supplies them in epoch seconds.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "consume");
		dimMap.put("item_id", itemid);
		dimMap.put("trace_id", traceId);
		dimMap.put("action_type", "passive");
		dimMap.put("mark_price", "");
		dimMap.put("real_pay", playtime);
		dimMap.put("total_num", "1");
		dimMap.put("start_time", begintime);
		dimMap.put("end_time", endtime);

		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());
		Log.i(TAG, "consume itemid=" + itemid + ",traceid=" + traceId
				+ ",playtime=" + playtime + ",price=" + price + ",begintime="
				+ begintime + ",endtime=" + endtime);

		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void search(String searchStr, String[] items) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"search");

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "search");
		dimMap.put("query", searchStr);

		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());
		// Same \001 join as recommendListView; items must not be null.
		String itemstr = "";
		for (String id : items) {
			itemstr += id + '\001';
		}
		if (itemstr.length() > 0)
			itemstr = itemstr.substring(0, itemstr.length() - 1);

		dimMap.put("search_res_list", itemstr);
		Log.i(TAG, "search str=" + searchStr + ",itemlist=" + itemstr);
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void searchClick(String searchStr, String itemid, String index,
			String[] items) {
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"searchClick");

		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tag", "rec_plat"); // 推荐平台上报数据
		dimMap.put("action", "search_click");
		dimMap.put("query", searchStr);
		dimMap.put("item_id", itemid);
		dimMap.put("rank_idx", index);

		dimMap.put("tvid", tvId);
        dimMap.put("meta",getMeta());
		// Same join as search, with the query, clicked item and rank added.
		String itemstr = "";
		for (String id : items) {
			itemstr += id + '\001';
		}
		if (itemstr.length() > 0)
			itemstr = itemstr.substring(0, itemstr.length() - 1);
		Log.i(TAG, "searchClick str=" + searchStr + "itemid=" + itemid
				+ "index=" + index + ",items=" + itemstr);

		dimMap.put("search_res_list", itemstr);
		builder.a(dimMap);
		com.ut.mini.a_2.a().b().a(builder.a());
	}

	@Override
	public void uploadLog(String type, String tvid, String log) {
		Log.i(TAG, "uploadLog");
		// Uses the tvid argument, while meta still comes from the tvId field.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("type", type);
		dimMap.put("tvid", tvid);
		dimMap.put("log", log);
		dimMap.put("tvid", tvid);
        dimMap.put("meta", getMeta());

		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("wasu_log");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);

		Log.i(TAG, "uploadLog");
	}

	public void playerError(String error1, String error2, String extend1) {
		Log.i(TAG, "playError send begin");
		// Reports the three error strings with the current playInfo fields, or empty video fields
		// when none is set, as a wasu_playerror event with duration 0.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("error1", error1);
		dimMap.put("error2", error2);
		dimMap.put("extend1", extend1);
        dimMap.put("meta", getMeta());

		if(playInfo!=null){
			dimMap.put("mVideoId", playInfo.mVideoId);
			dimMap.put("mVideoName", playInfo.mVideoName);
			dimMap.put("mVideoUrl", playInfo.mVideoUrl);
			dimMap.put("mVideoBit", playInfo.mVideoBit);
			dimMap.put("", playInfo.mVideoPpv);
			dimMap.put("mVideoSite", playInfo.mVideoSite);
			dimMap.put("assetType", playInfo.assetType);
			dimMap.put("price", playInfo.price);
			dimMap.put("index", playInfo.index);
			dimMap.put("ADFree", playInfo.adFree);
			dimMap.put("", playInfo.cdnOrP2p);
			dimMap.put("Channel", playInfo.channel);
		}else{
			dimMap.put("mVideoId", "");
			dimMap.put("mVideoName", "");
			dimMap.put("mVideoUrl", "");
			dimMap.put("mVideoBit", "");
			dimMap.put("", "");
			dimMap.put("mVideoSite", "");
			dimMap.put("assetType", "");
			dimMap.put("price", "");
			dimMap.put("index", "");
			dimMap.put("ADFree", "");
			dimMap.put("", "");
			dimMap.put("Channel", "");
		}

		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"wasu_playerror");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);
		Log.i(TAG, "playError send end");
	}

	@Override
	public void homeItemClick(int pagenum, String pagename, String positon,
			String itemid, String itemname) {
		Log.i(TAG, "homeItemClick pagenum=" + pagenum + ",pagename=" + pagename
				+ ",position=" + positon + ",item_id=" + itemid + ",itemname="
				+ itemname);
		// pagenum is turned into text; the other arguments go in unchanged, null included.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("pagenum", "" + pagenum);
		dimMap.put("pagename", pagename);
		dimMap.put("position", positon);
		dimMap.put("item_id", itemid);
		dimMap.put("item_name", itemname);
		dimMap.put("tvid", tvId);
        dimMap.put("meta", getMeta());

		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"homeitem_click");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);

		Log.i(TAG, "homeItemClick pagenum=" + pagenum + ",pagename=" + pagename
				+ ",positon=" + positon + ",itemid=" + itemid + ",itemname="
				+ itemname);
	}

	@Override
	public void columnClick(String column_name, String name, String id) {
		Log.i(TAG, "columnClick column_name=" + column_name + ",itemname="
				+ name + ",itemid=" + id);
		// Like detailClick, hot_Click, spec_Click and pageViewEnd, this map carries no meta key.
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("column_name", column_name);
		dimMap.put("itemname", name);
		dimMap.put("itemid", id);

		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2(
				"column_click");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);
		Log.i(TAG, "columnClick column_name=" + column_name + ",itemname="
				+ name + ",itemid=" + id);

	}

	@Override
	public void detailClick(String content_name, String content_id,
			String ppvpath, String position) {
		Log.i(TAG, "detailClick content_name=" + content_name + ",content_id="
				+ content_id + ",ppvpath=" + ppvpath + ",position=" + position);
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("content_name", content_name);
		dimMap.put("content_id", content_id);
		dimMap.put("ppvpath", ppvpath);
		dimMap.put("position", position);

		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("detail_click");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);
		Log.i(TAG, "detailClick content_name=" + content_name + ",content_id="
				+ content_id + ",ppvpath=" + ppvpath + ",position=" + position);
	}

	@Override
	public void pageViewStart(String pagetype){
		// A new page view replaces any open one. A null type is stored as empty, so pageViewEnd
		// can safely call equals on it.
		pageViewStartTime = new Date().getTime();
		this.pageType = pagetype;
		if(this.pageType == null){
			this.pageType = "";
		}
	}

	@Override
	public void pageViewEnd(String page_type, String page_sub, String page_name){
		long mTime = new Date().getTime();
		// pageViewStartTime != 0 is tested first, so pageType.equals is reached only after
		// pageViewStart has set a non-null pageType. The end must also be later than the start,
		// page_name non-null and page_type equal to the stored type; a null page_type fails
		// equals.
		if(pageViewStartTime != 0 && mTime != 0 && mTime > pageViewStartTime && page_name != null
				&& this.pageType.equals(page_type)){
            // View time in milliseconds, e.g. start 1000 and end 4500 give 3500.
            long viewTime = mTime -pageViewStartTime;
			Log.i(TAG, "pageViewEnd page_type=" + page_type + "" + page_sub + ",pageViewStartTime=" + pageViewStartTime + ",endTime=" + mTime + ",View_time=" + viewTime);
            Map<String, String> dimMap = new HashMap<String, String>();
            dimMap.put("tvid", tvId);
            dimMap.put("page_type",page_type);
            dimMap.put("",page_sub);
			dimMap.put("page_name",page_name);
			dimMap.put("View_time",viewTime+"");
				com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("pageview");
				builder.a(0L);// 始终从0开始计时
				builder.a(c_2.a().b());
				builder.a(dimMap);
				Map<String, String> map = builder.a();
				e_2 videoTracker = com.ut.mini.a_2.a().a(WASU_TRACKER);
				videoTracker.a(map);
				Log.i(TAG, "pageViewEnd page_type=" + page_type + ""+page_sub+",page_name=" + page_name + ",pageViewStartTime="+ pageViewStartTime + ",endTime="+mTime +",View_time=" + viewTime);
			// Closing the view makes a second pageViewEnd for the same page fail the check and
			// only log.
			pageViewStartTime = 0;
			this.pageType = "";
		}else
		Log.i(TAG,"pageViewEnd error！");
	}

	@Override
	public void hot_Click(String hot_name,String positon,String name,String id){
		Log.i(TAG, "hot_Click tv_id = " +tvId+ ",hot_name=" + hot_name + ",position=" + positon + ",itemname="+ name + ",itemid=" + id);
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("hot_name",hot_name);
		dimMap.put("position", positon);
		dimMap.put("itemname", name);
		dimMap.put("itemid", id);

		// Same pattern as column_click, with hot_click as the event name.
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("hot_click");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a().a(WASU_TRACKER);
		videoTracker.a(map);
		Log.i(TAG, "hot_Click tv_id = tvid,hot_name=" + hot_name + ",position=" + positon + ",itemname="+ name + ",itemid=" + id);
	}

	@Override
	public void spec_Click(String type,String page_name,String item_name){
		Log.i(TAG, "spec_Click tv_id = " +tvId+ ",type=" + type + ",page_name=" + page_name + ",itemname="+ item_name);
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
		dimMap.put("type",type);
		dimMap.put("page_name", page_name);
		dimMap.put("item_name", item_name);

		// Same pattern again, under the spec_click event name.
		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("spec_click");
		builder.a(0L);// 始终从0开始计时
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a().a(WASU_TRACKER);
		videoTracker.a(map);
		Log.i(TAG, "spec_Click tv_id = "+tvId+",type=" + type + ",page_name=" + page_name + ",itemname="+ item_name);
	}

		@Override
	public void setValue(String key, String value) {
		// Only the userkey key is stored; other keys are ignored, and a null key throws
		// NullPointerException.
		if (key.equals("userkey")) {
			userKey = value;
		}
	}

	@Override
	public String getValue(String key) {
		// Returns null for any key other than userkey.
		if (key.equals("userkey")) {
			return userKey;
		}
		return null;
	}

	// ------------------------------------------
	// P2P视频流量统计
	public interface StreamDataCallback {

		/**
		 * startSendDataByTimer and sendDataStats subtract a stored baseline from each reading, so
		 * these values must only grow; a drop makes the delta negative and the report is skipped.
		 */
		long getCDNData();

		long getP2PUpLoadData();

		long getP2PLoadData();

        String getP2PShareNum();
	}

	StreamDataCallback streamCallback;

	/**
	 * Must be set before playBegin, because startSendDataByTimer returns early without it.
	 */
	public void setP2PCallback(StreamDataCallback callback) {
		streamCallback = callback;
	}

	public void startSendDataByTimer() {
		if (p2pDataSend == false) {
			return;
		}
		if (streamCallback == null) {
			Log.e(TAG,
					"");
			return;
		}
		// 初始化数据
		p2pReportStartTime = System.currentTimeMillis();
		// Baselines are read now, so the first report covers only traffic from this point on.
		uidRxStart = TrafficStats.getUidRxBytes(application
				.getApplicationInfo().uid);
		cdnDataStart = streamCallback.getCDNData();
		p2pUploadStart = streamCallback.getP2PUpLoadData();
		p2pLoadStart = streamCallback.getP2PLoadData();

		// 启动定时器
		timer = new Timer(true);
		// Passing true makes the Timer thread a daemon, so it does not keep the process alive. The
		// first run comes one reportPeriod after start and then every reportPeriod, always on that
		// background thread.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Log.i(TAG, "Timer run");
				sendDataStats();
			}
		};
		timer.schedule(task, reportPeriod, reportPeriod);
	}

	public void endSendDataByTimer() {
		// Acts only while a timer exists: it cancels the timer, then, if sending is enabled, sends
		// one last report for the partial period and clears the baselines. timer is nulled first,
		// so the guard branch inside sendDataStats does not run here.
		if (timer != null) {
			timer.cancel();
			timer = null;
			if (p2pDataSend == true) {
				sendDataStats();
				p2pReportStartTime = 0;
				cdnDataStart = 0;
				p2pLoadStart = 0;
				p2pUploadStart = 0;
				uidRxStart = 0;
			}
		}
	}

	private void sendDataStats() {
		// UT
		Map<String, String> dimMap = new HashMap<String, String>();
		dimMap.put("tvid", tvId);
        dimMap.put("meta",getMeta());

		if (playInfo != null) {
			dimMap.put("mVideoId", playInfo.mVideoId);
			dimMap.put("mVideoName", playInfo.mVideoName);
			dimMap.put("mVideoBit", playInfo.mVideoBit);
			dimMap.put("assetType", playInfo.assetType);
		}

		dimMap.put("", "");

		dimMap.put("p2pType", "");

		// If reporting was never started, the callback is gone or sending was turned off, the
		// timer is stopped, the baselines are cleared and nothing is reported.
		if (p2pReportStartTime == 0 || streamCallback == null || (p2pDataSend == false)
				) {
			if (timer != null) {
				timer.cancel();
				timer = null;
                p2pReportStartTime = 0;
                cdnDataStart = 0;
                p2pLoadStart = 0;
                p2pUploadStart = 0;
                uidRxStart = 0;
			}
			return;
		}

		long reportEnd = System.currentTimeMillis();
		// Elapsed time is rounded to the nearest minute and is at least 1. Example: 300000 ms
		// gives (300000+30000)/60000 = 5, 89000 ms gives 1, and 90000 ms gives 2.
		long minutes = (reportEnd - p2pReportStartTime + 30000) / 60000;
		if (minutes < 1) {
			minutes = 1;
		}
		// The period start moves to now, so both the next report and the sendtime stamp below use
		// this moment.
		p2pReportStartTime = reportEnd;

        // Each counter's increase since its baseline is divided by minutes, and then the baseline
        // is read again. Example: 12000000 bytes over 5 minutes gives 2400000 per minute. allData
        // uses this app's received bytes from TrafficStats.
        String p2pLoad = "" + (streamCallback.getP2PLoadData()-p2pLoadStart)/minutes;
        p2pLoadStart = streamCallback.getP2PLoadData();
        String p2pUpload = "" + (streamCallback.getP2PUpLoadData()-p2pUploadStart)/minutes;
        p2pUploadStart = streamCallback.getP2PUpLoadData();
        String cdnData = "" + (streamCallback.getCDNData()-cdnDataStart)/minutes;
        cdnDataStart = streamCallback.getCDNData();
        String allData = ""
                + (TrafficStats.getUidRxBytes(application
                .getApplicationInfo().uid) - uidRxStart)
                / minutes;
        uidRxStart = TrafficStats.getUidRxBytes(application
                .getApplicationInfo().uid);

        // A negative average in any counter, detected by its leading minus sign, drops the whole
        // report; the baselines have already moved on by this point.
        if (p2pLoad.startsWith("-")
                || p2pUpload.startsWith("-")
                || cdnData.startsWith("-")
                || allData.startsWith("-")) {
            Log.e(TAG,
                    "定时统计的数据有误，不发送 dataload_p2p="
                            + p2pLoad + ",dataupload_p2p="
                            + p2pUpload + ""
                            + cdnData
                            + ",data_all="
                            + allData);
            return;
        }
		dimMap.put("", p2pLoad);
		dimMap.put("", p2pUpload);
		dimMap.put("", cdnData);

		dimMap.put("shareNum", streamCallback.getP2PShareNum());
		dimMap.put("usedMinutes", "" + minutes);
		dimMap.put("usedAvg", allData);
		// sendtime is the local clock plus serverTimeOffset, formatted in the device's default
		// time zone.
		Date d1 = new Date(p2pReportStartTime + serverTimeOffset);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateNowStr = sdf.format(d1);
		dimMap.put("sendtime", dateNowStr);

		Log.i(TAG, "startSendDataByTimer senddata=" + dimMap.toString());

		com.ut.mini.b_2.a_2 builder = new com.ut.mini.b_2.a_2("send_data");
		// Passes the rounded minutes where the other events pass a millisecond duration or 0.
		builder.a(minutes);
		builder.a(c_2.a().b());
		builder.a(dimMap);
		Map<String, String> map = builder.a();
		e_2 videoTracker = com.ut.mini.a_2.a()
				.a(WASU_TRACKER);
		videoTracker.a(map);
	}

	/**
	 * Replaces the video and entry source without resetting any counters, unlike playBegin.
	 */
	public void setPlayinfo(PlayInfo info, String enterSource) {
		playInfo = info;
		this.enterSource = enterSource;
	}

	/**
	 * Read on each timer start, on the final report and on every periodic run; turning it off
	 * makes the next periodic run stop the timer.
	 */
	public void setP2pDataSend(boolean p2pData) {
		p2pDataSend = p2pData;
	}

}
