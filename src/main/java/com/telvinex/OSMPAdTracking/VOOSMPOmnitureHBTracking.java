/*
 * Turns player ad-tracking events into calls on a video heartbeat tracker made of three plugins:
 * player, analytics and heartbeat. The constructor first reads a nested configuration map into the
 * fields, then builds and configures the plugins and the Heartbeat that holds them.
 * sendTrackingEvent checks each event, records it and the period it names as the current event and
 * period, then picks a player-plugin call by event type. The public getters build VideoInfo,
 * AdBreakInfo, AdInfo and ChapterInfo from that recorded state and from the inherited period list
 * (mADSInfo), so they reflect whichever event was last accepted.
 */
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.va.Heartbeat;
import com.adobe.primetime.va.HeartbeatConfig;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig;
import com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo;
import com.adobe.primetime.va.plugins.videoplayer.AdInfo;
import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.QoSInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginConfig;
import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPAdPodInfo;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class tracks heart beat tracking & ads information to Omniture Analytics server
 */
public class VOOSMPOmnitureHBTracking extends VOOSMPBaseTracking {	
	/**
	 * Tag for general logs returned by GetTagString; TAG1 tags the per-event heartbeat call logs
	 * through GetHBTrackTag.
	 */
	private static final String TAG = "@@@VOOSMPOmnitureHBTracking";	
	private static final String TAG1 = "HBTEST";
	
	/**
	 * Built last in the constructor from the list of the three plugins, after each plugin has been
	 * configured.
	 */
	private Heartbeat _heartbeat = null;
	
	private VideoPlayerPlugin _playerPlugin = null;
	private AdobeAnalyticsPlugin _aaPlugin = null;
	private AdobeHeartbeatPlugin _ahPlugin = null;
    
	/**
	 * Created once by initVideoInfo and then reused; only streamType and playhead are refreshed on
	 * later getVideoInfo calls.
	 */
	private VideoInfo _videoInfo = null;
	private AdBreakInfo _adBreakInfo = null;
	private AdInfo _adInfo = null;
	private ChapterInfo _chapterInfo = null;
	private QoSInfo _qosInfo = null;
	
	private String _playerName = null;
    private String _videoId = null;
    private String _videoName = null;
    /**
     * Defaults for the heartbeat and analytics plugin configs; any of these can be replaced by
     * entries under the "configuration" key before the plugins are built.
     */
    private String _trackingServer = "heartbeats.omtrdc.net";
    private String _publisher = "examplepublisher";
    private String _channel = "Example Channel";
    private String _ovp = "Native Android Player";
    private String _sdk = "1.5.1.0";

    /**
     * Filled from the configuration map and handed to the analytics plugin on video load, chapter
     * start and ad start; each stays null when its key is absent.
     */
    HashMap<String, String> _videoMetadata;
    HashMap<String, String> _adMetadata;
    HashMap<String, String> _chapterMetadata;
    
    
    /**
     * Current period and event, set only by preSendTrackEvent; events that carry no period ID
     * leave _period at its previous value.
     */
    private VOOSMPAdPeriod _period = null;
	private VOOSMPTrackingEvent _event = null;
	/**
	 * Fixed to true, so every plugin and the Heartbeat are configured with debug logging on.
	 */
	private final boolean _debug = true;
	/**
	 * Returned by the index helpers when the position cannot be found.
	 */
	private final int _unknown_idx = -1;
	
	/**
	 * This constructor use initialize tracking components
	 */
	public VOOSMPOmnitureHBTracking(Context context, 
									String playerName,
									String videoId,
									String videoName,
								    String trackingServer,
								    String publisher,
								    String channel,
								    String ovp,
								    String sdk,
								    HashMap<Object, Object> mconfiguration) {
		super(context);
				
		// Must run before the plugin configs below, because it can overwrite _channel,
		// _trackingServer, _publisher, _ovp and _sdk, which those configs read.
		setConfigurationMetaData(mconfiguration);
		
		// Plugins are added in order: player, analytics, then heartbeat.
		List plugins = new ArrayList();		
		
		// Player plugin initialization
		_playerPlugin = new VideoPlayerPlugin(new VOOSMPVideoPlayerPluginDelegate(this));			
		VideoPlayerPluginConfig player_config = new VideoPlayerPluginConfig();		
		player_config.debugLogging = isDebug();
		_playerPlugin.configure(player_config);
		plugins.add(_playerPlugin);
		
		// Analytics plugin initialization
		_aaPlugin = new AdobeAnalyticsPlugin(new VOOSMPAdobeAnalyticsPluginDelegate());
		AdobeAnalyticsPluginConfig aa_config = new AdobeAnalyticsPluginConfig();
		aa_config.channel = _channel;
		aa_config.debugLogging = isDebug();
		_aaPlugin.configure(aa_config);
		plugins.add(_aaPlugin);
		
		// Heartbeat plugin initialization
		_ahPlugin = new AdobeHeartbeatPlugin(new VOOSMPAdobeHeartbeatPluginDelegate());
		AdobeHeartbeatPluginConfig ah_config = new AdobeHeartbeatPluginConfig(_trackingServer, _publisher);
		ah_config.ovp = _ovp;
		ah_config.sdk = _sdk;	
		ah_config.debugLogging = isDebug();
		_ahPlugin.configure(ah_config);
		plugins.add(_ahPlugin);
		
		_heartbeat = new Heartbeat(new VOOSMPHeartbeatDelegate(), plugins);		
		HeartbeatConfig config = new HeartbeatConfig();		
		config.debugLogging = isDebug();
		_heartbeat.configure(config);
		
	}
	
	/**
	 * Expects sendTrackingEvent to have already recorded a current period and event, since both
	 * are dereferenced here. The playhead uses long division by 1000, so a content position of
	 * 12345 becomes 12.
	 */
	public VideoInfo getVideoInfo() {
		initVideoInfo();
		_videoInfo.streamType = getHBStreamType(getCurPeriod().getStreamType());
		_videoInfo.playhead = getCurrentContentPosition(getCurEvent())/(long)1000;
		voLog.i(GetHBTrackTag(), "getVideoInfo: streamType = " + _videoInfo.streamType + " getPlayingTime = " + getCurEvent().getPlayingTime() + " playhead = " + _videoInfo.playhead + " id = " +_videoInfo.id );

		return _videoInfo;
	}
		
	/**
	 * Returns a new AdBreakInfo on each call. Its position is the break's 1-based ordinal, or -1
	 * when the current period is not an ad. The name is set only for ad periods.
	 */
	public AdBreakInfo getAdBreakInfo() {
		_adBreakInfo = new AdBreakInfo();
		_adBreakInfo.playerName = _playerName;	
		_adBreakInfo.position = getAdBreakInfoIdx();
		
		VOOSMPAdPeriod period = getCurPeriod();
		boolean isAdPeriod = periodIsAd(period);
		if (isAdPeriod)
			_adBreakInfo.name = period.getPeriodTitle();
		
		voLog.i(GetHBTrackTag(), "getAdBreakInfo: position = " + _adBreakInfo.position + " _adBreakInfo.name = " + (isAdPeriod?_adBreakInfo.name: "N/A"));
		
		return _adBreakInfo;
	}
	
	/**
	 * Returns null unless the current period is an ad period; the length is in whole seconds via
	 * getPeriodLength.
	 */
	public AdInfo getAdInfo() {
		VOOSMPAdPeriod period = getCurPeriod();
		
		if (!periodIsAd(period))
			return null;
		
		_adInfo = new AdInfo();
		_adInfo.id = period.getPeriodID();
		_adInfo.length = getPeriodLength(period);
		_adInfo.position = getAdInfoIdx();
		_adInfo.name = period.getPeriodTitle();
		
		voLog.i(GetHBTrackTag(), "getAdInfo: length = " + _adInfo.length + " position = " + _adInfo.position + " period title = " + _adInfo.name);
		
		return _adInfo;
	}
	
	/**
	 * Returns null unless the current period is a content period; startTime is truncated to whole
	 * seconds, so 61999 becomes 61.
	 */
	public ChapterInfo getChapterInfo() {
		VOOSMPAdPeriod period = getCurPeriod();
		
		if (!periodIsContent(period))
			return null;
		
		_chapterInfo = new ChapterInfo();	
		_chapterInfo.length = getPeriodLength(period);
		_chapterInfo.position = getChapterInfoIdx();
		_chapterInfo.startTime = period.getStartTime()/(long)1000;		
		
		voLog.i(GetHBTrackTag(), "getChapterInfo: length = " + _chapterInfo.length + " position = " + _chapterInfo.position + " startTime = " + _chapterInfo.startTime);

		return _chapterInfo;
	}
	
	/**
	 * No QoS data is reported; callers always get null.
	 */
	public QoSInfo getQosInfo() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.telvinex.OSMPAdTracking.VOOSMPBaseTracking#GetTagString()
	 */
	@Override
	protected String GetTagString()
	{
		return TAG;
	}
	
	/**
	 * Copies string values of known keys into the matching fields by exact string comparison.
	 * Unrecognised keys are ignored, and entries with a null key or value are skipped.
	 */
	private void setConfiguration(HashMap<String, String> config) {
		if (config == null)
			return;
		
		Iterator<Map.Entry<String, String>> it = config.entrySet().iterator();
	    while ((it != null) && (it.hasNext())) {
	        Map.Entry pair = (Map.Entry)it.next();
	        Object value = pair.getValue();
	        Object key = pair.getKey();
	        
	        if (key == null || value == null)
	        	continue;
	        
	        try {
	        	String str_key = key.toString();
	        	String str_value = value.toString();
	        
	            if( str_key.compareTo(PLAYERNAMESTR) == 0)
	            	_playerName = str_value;
	            else if(str_key.compareTo(VIDEOIDSTR) == 0)
	            	_videoId = str_value;
	            else if(str_key.compareTo(VIDEONAMESTR) == 0)
	            	_videoName = str_value;
	            else if(str_key.compareTo(TRACKINGSERVERSTR) == 0)
	            	_trackingServer = str_value;
	            else if(str_key.compareTo(PUBLISHERSTR) == 0)
	            	_publisher = str_value;
	            else if(str_key.compareTo(CHANNELSTR) == 0)
	            	_channel = str_value;
	            else if(str_key.compareTo(OVPSTR) == 0)
	            	_ovp = str_value;
	            else if(str_key.compareTo(SDKSTR) == 0)
	            	_sdk = str_value;
	        }
	        catch(java.lang.ClassCastException e)
	        {
	        	voLog.i(GetTagString(), "Type of key or value is not correct");
	        }			    
	    }		
	}
	
	/**
	 * Reads the top-level configuration. The cast to HashMap<String, String> happens for every
	 * entry before the key is checked, so a non-map value under any key throws ClassCastException,
	 * which is logged, and that entry is skipped. The cast does not check the map's element types.
	 */
	private void setConfigurationMetaData(HashMap<Object, Object> configMetaData) {
		if (configMetaData == null)
			return;
		
		Iterator<Map.Entry<Object, Object>> it = configMetaData.entrySet().iterator();
	    while (it != null && it.hasNext()) {
	        Map.Entry pair = (Map.Entry)it.next();
	        Object value = pair.getValue();
	        Object key = pair.getKey();
	        
	        if (key == null || value == null)
	        	continue;
	        
	        try {
	        	String str_key = key.toString();
	        	HashMap<String, String> str_value = (HashMap<String, String>)value;
	            if( str_key.compareTo(CONFIGSTR) == 0)
	            	setConfiguration(str_value);
	            else if( str_key.compareTo(VIDEOMETASTR) == 0)
	            	_videoMetadata = str_value;
	            else if( str_key.compareTo(ADMETASTR) == 0)	            		
	            	_adMetadata = str_value;
	            else if( str_key.compareTo(CHAPTERMETASTR) == 0)
	            	_chapterMetadata = str_value;
	        }
	        catch(java.lang.ClassCastException e) {
	            voLog.i(GetTagString(), "Type of key or value is not correct");
	        }
	    }		
	}
	
	private String GetHBTrackTag() {
		return TAG1;
	}
	
	private boolean isDebug() {
		return _debug;
	}
	
	/**
	 * Any type other than LIVE, including null, is reported as "vod".
	 */
	private String getHBStreamType(VOOSMPType.VO_OSMP_AD_STREAM_TYPE type) {	
		if (type == VOOSMPType.VO_OSMP_AD_STREAM_TYPE.VO_ADS_STREAM_TYPE_LIVE)
			return "live";
		else if (type == VOOSMPType.VO_OSMP_AD_STREAM_TYPE.VO_ADS_STREAM_TYPE_VOD)
			return "vod";
		else
			return "vod"; //default type
	}
	
	/**
	 * Subtracts before dividing, using long division, so start 10000 and end 40500 give 30.0; a
	 * null period gives 0.
	 */
	private double getPeriodLength(VOOSMPAdPeriod period) {
		if (period == null)
			return 0;
		else
			return (double)((period.getEndTime()-period.getStartTime())/(long)1000);
	}
	
	/**
	 * Writes into _videoInfo, so it must run after initVideoInfo creates it. If there is no period
	 * list, it returns early and the id stays unset.
	 */
	private void setVideoId () {
		
		// To get one of these: 
		// - the value of guid from the first content period 
		// - parameter 'videoID' from the options 
		// - or the stream url 
		// - or ad URL (only if there is no content period).		
		
		if (mADSInfo == null || mADSInfo.getPeriodList() == null) {
			return;
		}
				
		// Stays 1 until a content period is found, so the ad URL is used only when the list has no
		// content period at all.
		int type_unknown = 1;
		String guid = null;		
		String content_url = mADSInfo.getStreamUrl(); //Stream url
		String config_video_id = _videoId;
		String ad_url = null;
		
		// Take guid of the first content period, remembering the first ad url before it
		for (int i=0;i<mADSInfo.getPeriodList().size();i++) {
			// Example: for periods [ad X, content G], the loop records X's URL and then stops at G
			// with G's guid, so the guid wins. A content period with a null guid still clears the
			// flag, so the fallback then goes to the config id and then the stream URL, never the
			// ad URL.
			VOOSMPAdPeriod period= (VOOSMPAdPeriod) mADSInfo.getPeriodList().get(i);			
			if (true == periodIsContent(period)) {
					type_unknown = 0;
					guid = period.getVideoGuid();
					break;
			}
			else if (ad_url == null)
				ad_url = period.getPeriodURL();
		}
		
		if (guid != null) {
			_videoInfo.id = guid;
			voLog.i(GetTagString(), "Guid is taken: " + guid);
		}
		else if (config_video_id != null) {
			_videoInfo.id = config_video_id;
			voLog.i(GetTagString(), "Configuration video id is taken: " + config_video_id);
		}
		else if (content_url != null) {
			_videoInfo.id = content_url;
			voLog.i(GetTagString(), "Content url is taken: " + content_url);
		}
		else if (type_unknown == 1 && ad_url != null){
			_videoInfo.id = ad_url;
			voLog.i(GetTagString(), "Ad url is taken: " + ad_url);
		}
		else
			voLog.i(GetTagString(), "Video Id is not available");
	}
	
	/**
	 * getContentName supplies the name, which is also kept in _videoName.
	 */
	private void setVideoName() {		
		_videoInfo.name = getContentName();
		_videoName = _videoInfo.name;
	}
	
	/**
	 * Runs only on the first call. Later changes to mADSInfo or mPlaybackTime are not picked up by
	 * the cached VideoInfo. The length is mPlaybackTime divided by 1000 with truncation. The
	 * "live" stream type is overwritten by getVideoInfo right after this returns.
	 */
	private void initVideoInfo() {
		if (_videoInfo != null)
			return;
		
		_videoInfo = new VideoInfo();
		setVideoId();		
		setVideoName();
		_videoInfo.playerName = _playerName;
		_videoInfo.length = (double)(mPlaybackTime/(long)1000);
		_videoInfo.streamType = "live";
		_videoInfo.playhead = (double)0.0;
	}
	
	/**
	 * Any period type other than 0 or 1 counts as neither content nor ad, so the start and
	 * complete handlers only log such periods.
	 */
	private boolean periodIsContent(VOOSMPAdPeriod period) {
		if (period == null)
			return false;
		else
			return (period.getPeriodType() == 0); // 0: content period
	}
			
	private boolean periodIsAd(VOOSMPAdPeriod period) {
		if (period == null)
			return false;
		else
			return (period.getPeriodType() == 1); // 1: ad period
	}
	
	/**
	 * Returns the 1-based ordinal of the ad break holding the current ad period, where a break is
	 * a run of ad periods that starts the list or follows a content period. Example: for [ad A, ad
	 * B, content C, ad D] with current D, A raises idx to 1, B follows an ad so idx stays 1, C
	 * leaves it, and D follows content so idx becomes 2. The result is 2.
	 */
	private long getAdBreakInfoIdx () {		
		VOOSMPAdPeriod period_;
		VOOSMPAdPeriod prevPeriod;
		VOOSMPAdPeriod curPeriod = getCurPeriod();
		
		int idx = _unknown_idx; // -1 - UNKNOWN
		
		if (curPeriod == null) {
			return idx;
		}
		else if (!periodIsAd(curPeriod))
			return idx;
		
		if (mADSInfo == null || mADSInfo.getPeriodList() == null) {
			return idx;
		}
		
		idx = 0;
		prevPeriod = null;
		
		// Check ad periods between content periods each one are different ad_brake
		for (int i=0;i<mADSInfo.getPeriodList().size();i++) {			
			period_= (VOOSMPAdPeriod) mADSInfo.getPeriodList().get(i);			
			if (true == periodIsAd(period_)) { // Is ad period
					if (prevPeriod == null || periodIsContent(prevPeriod)) // Have not previous or previous period is content
						idx++;
			}
			
			// Periods are matched to the current one by comparing getID() with ==; reaching the
			// end without a match returns -1.
			if (curPeriod.getID() == period_.getID()) {
				return idx;
			}
			
			prevPeriod = period_;
		}
				
		idx = _unknown_idx;
		
		return idx;
	}
	
	/**
	 * Returns the 1-based ordinal of the current content period among content periods only, with
	 * ads skipped. For [content, ad, content] with the last one current, the result is 2. Periods
	 * of any other type are not counted.
	 */
	private long getChapterInfoIdx () {	
		VOOSMPAdPeriod period_;
		VOOSMPAdPeriod curPeriod = getCurPeriod();
		
		int idx = _unknown_idx; // -1 - UNKNOWN
		
		if (curPeriod == null || !periodIsContent(curPeriod)) {
			return idx;
		}
		
		if (mADSInfo == null || mADSInfo.getPeriodList() == null) {
			return idx;
		}
		
		idx = 0;
		
		// Check content periods between ad periods each one is different chapter
		for (int i=0;i<mADSInfo.getPeriodList().size();i++) {
			period_= (VOOSMPAdPeriod) mADSInfo.getPeriodList().get(i);
			if (true == periodIsAd(period_)) { // Is ad period
				continue;
			}
			else { // Is content period
				if (true == periodIsContent(period_)) {
					idx++;
					if (curPeriod.getID() == period_.getID())
						return idx;
				}
			}
		}
		
		idx = _unknown_idx;
		
		return idx;
	}
	
	
	/**
	 * Returns the 1-based position of the current ad inside its break. The count resets to 1 at an
	 * ad that starts the list or follows content, and increments for each following ad. Example:
	 * for [content, ad A, ad B, ad C] with current C, A resets to 1, B gives 2 and C gives 3.
	 */
	private long getAdInfoIdx () {
		VOOSMPAdPeriod period_;
		VOOSMPAdPeriod prevPeriod;
		VOOSMPAdPeriod curPeriod = getCurPeriod();
		int idx = _unknown_idx; // -1 - UNKNOWN
		
		if (curPeriod == null || !periodIsAd(curPeriod)) {
			return idx;
		}
		
		if (mADSInfo == null || mADSInfo.getPeriodList() == null) {
			return idx;
		}
		
		idx = 1;
		prevPeriod = null;		
		
		// Check ads between content periods
		for (int i=0;i<mADSInfo.getPeriodList().size();i++) {			
			period_= (VOOSMPAdPeriod) mADSInfo.getPeriodList().get(i);			
			if (true == periodIsAd(period_)) { // Is ad period
			{
					if (prevPeriod == null || periodIsContent(prevPeriod)) {// Have not previous or previous period is content
						idx = 1;
					}
					else {
						idx++;
					}
				}
			}
			
			if (curPeriod.getID() == period_.getID()) {
				return idx;
			}
			
			prevPeriod = period_;
		}
		
		idx = _unknown_idx;
		
		return idx;
	}
	
	
	private void setCurEvent (final VOOSMPTrackingEvent event) {
		_event = event;
	}
	
    private VOOSMPTrackingEvent getCurEvent() {
		return _event;
	}
    
    private void setCurPeriod (final VOOSMPAdPeriod period) {
		_period = period;
	}

	private VOOSMPAdPeriod getCurPeriod() {
		return _period;
	}
	
	/**
	 * True for the open-complete and player-initialization events, which are accepted without
	 * resolving a period.
	 */
	private boolean eventHasNoPeriodID(VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE event_type) {
		if (VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_OPEN_COMPLETE == event_type ||
			VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_INITIALIZATION == event_type)
			return true;
		else
			return false;
	}
	
	/**
	 * Same two event types as eventHasNoPeriodID; these pass checkEvent even when mADSInfo or its
	 * period list is null.
	 */
	private boolean eventHasNoAdsInfo(VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE event_type) {
		if (VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_OPEN_COMPLETE == event_type ||
			VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_PLAYER_INITIALIZATION == event_type)
			return true;
		else
			return false;
	}
	
	
    /**
     * Returns ERR_UNKNOWN for a null event. It also returns ERR_UNKNOWN for a missing ads info or
     * period list when the type needs them, or when the event's period ID does not resolve through
     * getADSPeriod. Otherwise it returns ERR_NONE. The empty if-statements skip a check for the
     * exempt types.
     */
    private VO_OSMP_RETURN_CODE checkEvent (final VOOSMPTrackingEvent event) {
		
		if (event == null) {
			voLog.i(GetTagString(), "Event is null");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}			
		
		VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE evevt_type = event.getEventType();
		
		boolean no_PeriodID = eventHasNoPeriodID(evevt_type);
		boolean no_AdsInfo = eventHasNoAdsInfo(evevt_type);
		
		if (true == no_AdsInfo);
		else if (mADSInfo == null) {
			voLog.i(GetTagString(), "mADSInfo is null");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		else if (mADSInfo.getPeriodList() == null) {
			voLog.i(GetTagString(), "mADSInfo.getPeriodList is null");
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
		}
		VOOSMPAdPeriod curPeriod = null;
		
		if (true == no_PeriodID);
		else {		
			curPeriod = getADSPeriod(event.getPeriodID());
			
			if (curPeriod == null) {
				voLog.i(GetTagString(), "curPeriod is null");
				return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
			}
		}
		
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
    
	/**
	 * The current event is stored only after checkEvent passes, so a rejected event leaves the
	 * previous event and period in place. The period is looked up a second time here, and
	 * checkEvent has already shown the lookup returns non-null.
	 */
	private VO_OSMP_RETURN_CODE preSendTrackEvent(final VOOSMPTrackingEvent event) {
		VO_OSMP_RETURN_CODE ret = checkEvent(event);		
		
		if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret)
			return ret;
		
		setCurEvent(event);
		
		VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE evevt_type = event.getEventType();
		voLog.i(GetTagString(), "Event type: " + evevt_type );
		
		if (true != eventHasNoPeriodID(evevt_type)) {			
			setCurPeriod(getADSPeriod(event.getPeriodID()));
		}

		return ret;	

	}
	
	/**
	 * Send Ads traking event to Omniture Heart Beat Server
	 * @param event: Tracking event data
	 * @return VO_OSMP_RETURN_CODE: return error code if fail 
	 */
	@Override
	public VO_OSMP_RETURN_CODE sendTrackingEvent(final VOOSMPTrackingEvent event) {
		// Returns the check's error code unchanged on failure. Otherwise it returns ERR_NONE for
		// every accepted event, including types that fall to the default branch and make no plugin
		// call.
		VO_OSMP_RETURN_CODE ret = preSendTrackEvent(event);

		if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret) {
			return ret;
		} 
		
		VOOSMPAdPeriod curPeriod = getCurPeriod();
		String dmsg = GetHBTrackTag();
		
		switch (event.getEventType()) {
		
			case VO_OSMP_ADS_TRACKING_EVENT_BUFSTART:				
				voLog.i(dmsg, "trackBufferStart");
				_playerPlugin.trackBufferStart();				
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_BUFEND:				
				voLog.i(dmsg, "trackBufferComplete");
				_playerPlugin.trackBufferComplete();
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_SEEKS:			
				voLog.i(dmsg, "trackSeekStart");
				_playerPlugin.trackSeekStart();
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_SEEKEND:			
				voLog.i(dmsg, "trackSeekComplete");
				_playerPlugin.trackSeekComplete();				
				break;
			case VO_OSMP_ADS_TRACKING_ACTION_START:
				voLog.i(dmsg, "trackPlay");
				_playerPlugin.trackPlay();
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKCOMPLETE:
			// Playback-complete and the reissued last-ad-end event share one handler that branches
			// on the current period's type.
			case VO_OSMP_AD_CB_LAST_AD_END_REISSUE:			
				// Completion callback passed to trackComplete; it does nothing and returns null.
				ICallback onFinish = new ICallback() {
			        @Override
			        public Object call(Object p1) {				        
			            return null;
			        }
			    };				
				if (true == periodIsAd(curPeriod)) {
					voLog.i(dmsg, "trackAdComplete");
					_playerPlugin.trackAdComplete();
					
					// The whole video is reported complete only after an ad, and only when the pod
					// info is an AD_POS pod marked as ended. A null mPodInfo skips this.
					if (mPodInfo != null && mPodInfo.mPosType == VOOSMPAdPodInfo.AD_POSITION_TYPE.AD_POS && mPodInfo.mIsEnd) {
						voLog.i(dmsg, "trackComplete");
						_playerPlugin.trackComplete(onFinish);
					}
				}
				else if (true == periodIsContent(curPeriod)) {
					voLog.i(dmsg, "trackChapterComplete");
					_playerPlugin.trackChapterComplete();
				}
				else
					voLog.i(dmsg, "PLAYBACKCOMPLETE does not suport this type");
				
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_PAUSE:
				voLog.i(dmsg, "trackPause");
				_playerPlugin.trackPause();				
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_RESUME:
				// Resume maps to the same trackPlay call as the start action.
				voLog.i(dmsg, "trackPlay");
				_playerPlugin.trackPlay();				
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART:
				if (true == periodIsContent(curPeriod)) {
					voLog.i(dmsg, "trackChapterStart");
					// The metadata map is handed to the analytics plugin just before the start
					// call and may be null when the configuration lacked it; the ad branch below
					// does the same with _adMetadata.
					_aaPlugin.setChapterMetadata(_chapterMetadata);
					_playerPlugin.trackChapterStart();
				}
				else if (true == periodIsAd(curPeriod)) {
					voLog.i(dmsg, "trackAdStart");
					_aaPlugin.setAdMetadata(_adMetadata);					
					_playerPlugin.trackAdStart();					
				}
				else
					voLog.i(dmsg, "PLAYBACKSTART does not supported this type");			
				
				break;
			// Open-complete carries no period ID, so this branch does not use curPeriod, which may
			// be null or left over from an earlier event.
			case VO_OSMP_ADS_TRACKING_EVENT_OPEN_COMPLETE:
				voLog.i(dmsg, "trackVideoLoad()");
				_aaPlugin.setVideoMetadata(_videoMetadata);
				_playerPlugin.trackVideoLoad();
				break;
			case VO_OSMP_ADS_TRACKING_EVENT_CLOSE:
				voLog.i(dmsg, "trackVideoUnload()");	
				_playerPlugin.trackVideoUnload();
				break;
			default:
				break;
			}
		
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}	
	
	/**
	 * Exact key names read from the map stored under the "configuration" key.
	 */
	private static final String PLAYERNAMESTR = "playerName";
	private static final String VIDEOIDSTR = "videoID";
	private static final String VIDEONAMESTR = "videoName";
	private static final String TRACKINGSERVERSTR = "trackingServer";
	private static final String PUBLISHERSTR = "publisher";
	private static final String CHANNELSTR = "channel";
	private static final String OVPSTR = "ovp";
	private static final String SDKSTR = "sdk";
	
	/**
	 * Top-level keys of the constructor's map; each value must be a HashMap<String, String>.
	 */
	private static final String CONFIGSTR = "configuration";
	private static final String VIDEOMETASTR = "videoMetaData";
	private static final String ADMETASTR = "adMetaData";
	private static final String CHAPTERMETASTR = "chapterMetaData";
	
}
