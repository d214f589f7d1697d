/*
 * Sends a "concurrent" beacon at a fixed interval while playback runs. sendTrackingEvent stores
 * each event in eventCurrent. A PLAYBACKSTART event starts a java.util.Timer, and a
 * WHOLECONTENT_END or FORCESTOP event stops it. On every tick the timer thread builds a URL from
 * the beacon header, the stored properties and computed parameters: affiliate, then v22 and
 * medtitle, platform, episode and medtime. It sends the URL through sendHTTPRequest. The timer
 * thread reads eventCurrent and mADSInfo while the calling thread writes them.
 */
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPAdPeriod;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VOOSMPDWConcurrentTracking extends VOOSMPDWBaseTracking {
    private final static String TAG = "@@@" + VOOSMPDWConcurrentTracking.class.getSimpleName();
    protected final static String DW_HTTP_Header = "http://beacon.example/levt/beacon/e.gif?";    
    protected final static String DW_AFFILIATE = "&affiliate=";
    protected final static String DW_V22 = "&v22=";
    protected final static String DW_USERID = "&userid=";
	protected final static String DW_EPISODE = "&episode=";
    protected final static String DW_PLATFORM = "&platform=";
    
    
    // for Concurrent only
    private Timer timer = null;
    /**
     * Interval in milliseconds between beacons, as java.util.Timer expects.
     */
    private int period = 10000; //10s
    
    
    public VOOSMPDWConcurrentTracking(Context context, String profileName, String trackingServer, String pplaform, String vsersion, HashMap<Object, Object> hashMap) {
        super(context, profileName, trackingServer, pplaform, vsersion, hashMap);
        
    }
    
    @Override
    protected String GetTagString() {
        return TAG;
    }
   
    @Override
    protected void addV21() {
    	// concurrent beacons carry no default v21 property
    }
    /**
     * Returns the current period unchanged for null or empty input. Values of zero or less are
     * ignored. Text that is not a number makes Integer.parseInt throw NumberFormatException. For
     * example, "5000" sets 5000 ms. A running timer keeps the period it was scheduled with.
     */
    public int setTimerPeriod(String strPeriod)
    {
    	if(strPeriod == null)
    		return period;
    	if(strPeriod.length()>0)
    	{
    		int ip  = Integer.parseInt(strPeriod);
    		if(ip > 0)
    			period = ip;
    	}
    	
    	return period;
    }
    
    protected void startTimer() {
        
        // A repeated PLAYBACKSTART does not create a second timer while one is running.
        if(timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // Copied to a local so every check in this tick uses the same event, even if
                    // the caller thread replaces eventCurrent meanwhile.
                    VOOSMPTrackingEvent curEvent = eventCurrent;
                    if (curEvent != null)
                    {
                    	VOOSMPAdPeriod adsPeriod = getADSPeriod(curEvent.getPeriodID());
                        // A missing period skips this tick only; the timer keeps running.
                        if(adsPeriod == null) {
                            voLog.e(GetTagString(), "[TRACKING] getADSPeriod(eventCurrent.getPeriodID()) return null");
                           return;
                        }
                        // period type 1: linear ad
                        if ((1 == adsPeriod.getPeriodType()) && isMDialogVod()) {
                            voLog.i(TAG, "[TRACKING], --- MDialog Engine, AD Tracking  not support. ---");
                           return;
                        }
                        
                        VOOSMPAdInfo adInfo = mADSInfo;
                        StringBuffer strUrlBuffer = new StringBuffer();
                        strUrlBuffer.append(DW_HTTP_Header);
                        
                        boolean isLive = isLive();
                        boolean hasAppended = appendStringFromHashMap(strUrlBuffer, isLive);
                        
                        // Affiliate drops its '&' only when the map wrote nothing, since it is
                        // then the first parameter.
                        appendToUrl(strUrlBuffer, DW_AFFILIATE, isLive ? "true" : "false", !hasAppended);
                        
                        if (!isLive) 
                        {
                            String videoGuid = getVideoGuid(); 
                            if ( videoGuid != null && videoGuid.length() > 0 )
                            {
                                appendToUrl(strUrlBuffer, DW_V22, videoGuid);
                            }

                            String videoTitle = getContentName();
                            if ( videoTitle != null && videoTitle.length() > 0 )
                            {
                                appendToUrl(strUrlBuffer, DW_MEDTITLE, videoTitle);
                            }
                        }
                        else
                        {
                            if (adInfo != null && adInfo.getOpenParam() != null && adInfo.getOpenParam().getAdContentInfo() != null)
                            {
                                String videoTitle = adInfo.getOpenParam().getAdContentInfo().getStrContentTitle();
                                if ( videoTitle != null && videoTitle.length() > 0 )
                                {
                                	appendToUrl(strUrlBuffer, DW_MEDTITLE, videoTitle);
                                }
                            }
                        }
                        // Empty until setDeviceType is called, in which case "&platform=" is sent
                        // with no value.
                        appendToUrl(strUrlBuffer, DW_PLATFORM, platformName);
                        
                        if (!isLive)
                        {
							appendToUrl(strUrlBuffer, DW_EPISODE, adsPeriod.isEpisode() ? "true" : "false"); 
                        }
                        else
                        {
							// Live streams always report episode as true; otherwise the value
							// comes from the current period.
							appendToUrl(strUrlBuffer, DW_EPISODE, "true");
                        }

						String medTime = "0";		
						// Live playback, missing ad info or a missing player all report a media
						// time of 0.
						if ( isLive || adInfo == null || adInfo.getPlayer() == null)
						{
							medTime = "0";
						}
						else
						{
	                    	medTime = String.valueOf(getCurrentContentPosition(curEvent)/1000L);
						}
	                    appendToUrl(strUrlBuffer, DW_MEDTIME, medTime);
                        
                        sendHTTPRequest(strUrlBuffer.toString());
                        voLog.i(GetTagString(), "[TRACKING] Concurrent info: " + strUrlBuffer);
                    } 
                }
            };
            // A delay of 0 sends the first beacon at once, then one every period milliseconds.
            timer.scheduleAtFixedRate(task,  0L, period);
        }      
    }
    
    /**
     * Nulling the field lets a later PLAYBACKSTART create a fresh timer, because a cancelled Timer
     * cannot be scheduled again.
     */
    protected void stopTimer(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }        
    }
    
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent event) {
        // The event must not be null, since getEventType is called on it. It is stored before the
        // switch so the timer's next tick already sees it.
        super.sendTrackingEvent(event);
        eventCurrent = event;
        switch (event.getEventType()) {
		case VO_OSMP_ADS_TRACKING_EVENT_PLAYBACKSTART:
	       this.startTimer();
		   break;
        case VO_OSMP_ADS_TRACKING_EVENT_WHOLECONTENT_END:
            this.stopTimer();
            break;
	    case VO_OSMP_ADS_TRACKING_EVENT_FORCESTOP:
	        this.stopTimer();
	        break;
		default:
			break;
		}
        
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
	@Override
	protected boolean isLive() {	
    	if (mADSInfo != null && mADSInfo.getPeriodList() != null)
    	{
    		for (int i = 0; i < mADSInfo.getPeriodList().size(); i++)
    		{
    			VOOSMPAdPeriod adPeriod = (VOOSMPAdPeriod) mADSInfo.getPeriodList().get(i);
    			// period type 0: normal content
    			if (adPeriod.getPeriodType() == 0)
    			{
    			    voLog.i(TAG, "PriodList(" + i + ") --- priod type= NORMALCONTENT");
    				if (adPeriod.getStreamType() == VOOSMPType.VO_OSMP_AD_STREAM_TYPE.VO_ADS_STREAM_TYPE_LIVE)
    				{
    				    voLog.i(TAG, "PriodList(" + i + ") --- stream type=" + adPeriod.getStreamType());
    					return true;
    				}
    			}
    		}
    	}
		return false;
	}
}
