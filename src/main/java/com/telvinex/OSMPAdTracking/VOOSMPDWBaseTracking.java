/*
 * Builds tracking beacons as URL query strings and sends them. The constructor fills mHashMap with
 * "&key=" prefixes mapped to values, taken from a default v21 entry and the caller's property map.
 * Subclasses then assemble a URL: appendStringFromHashMap writes every stored property, and
 * appendToUrl adds computed parameters only when the map does not already hold that key, so stored
 * values take precedence. The finished string goes to sendHTTPRequest. Subclasses change which
 * properties get stored by overriding addV21, addHashMapV21 and handleOtherProperty, which run
 * inside this class's constructor.
 */
package com.telvinex.OSMPAdTracking;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPAdInfo;
import com.telvinex.OSMPPlayer.VOOSMPTrackingEvent;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPUtils.voLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class VOOSMPDWBaseTracking extends VOOSMPBaseTracking {
    protected final static String TAG = "@@@VOOSMPDWBaseTracking";
    protected final static String DW_HTTPHeader = "http://beacon.example/levt/video/e.gif?";

    protected final static String DW_SITEID = "&siteid=";
    /**
     * Static and not final, so the value is shared by every instance of this class and its
     * subclasses.
     */
    protected static String DW_SITEID_VALUE = "244";
    protected final static String DW_ADASTID = "&adastid=";
    protected static String DW_ADASTID_VALUE = "43";
    protected final static String DW_MEDASTID = "&medastid=";
    protected final static String DW_SRCHOST = "&srchost=";
    protected final static String DW_MEDID = "&medid=";
    protected final static String DW_QOSNUM = "&qosnum=";
    protected final static String DW_RELSESSID = "&relsessid=";
    protected final static String DW_URSUID = "&ursuid=";
	protected final static String DW_MSO = "&mso=";
	protected final static String DW_PAGEURL = "&pageurl=";
	protected final static String DW_COMPONENTID = "&componentid=";
    protected static String DW_COMPONENTID_VALUE = "";
    
    protected final static String DW_ADID = "&adid=";
    protected final static String DW_ADNUM = "&adnum=";
    protected final static String DW_ADTITLE = "&adtitle=";
    protected final static String DW_ADTYPE = "&adtype=";
    protected final static String DW_MEDNUM = "&mednum=";
    protected final static String DW_MEDTITLE = "&medtitle=";
    protected final static String DW_MEDLENGTH = "&medlength=";
    protected final static String DW_MEDTYPE = "&medtype=";
    protected final static String DW_MEDRLS = "&medrls=";
    protected final static String DW_SUBJ = "&subj=";
    
    protected final static String DW_EVENT = "&event=";
    protected final static String DW_ADTIME = "&adtime=";
    protected final static String DW_MEDTIME = "&medtime=";
    protected final static String DW_ADPOS = "&adpos=";
    protected final static String DW_ADPOD = "&adpod=";
    protected final static String DW_ADPODPOS = "&adpodpos=";
    protected final static String DW_ADLENGTH = "&adlength=";
    protected final static String DW_EVENTDUR = "&eventdur=";
    protected final static String DW_TS = "&ts=";
    protected final static String DW_PART = "&part=";
    protected final static String DW_ADBREAK = "&adbreak=";
    protected final static String DW_ENCODEPRFL = "&encodeprfl=";
    protected final static String DW_BITRATE = "&bitrate=";
    protected final static String DW_VOLOME = "&volume=";
    protected final static String DW_CODEC = "&codec=";
    protected final static String DW_GESTVAL = "&gestval=";
    protected final static String DW_PLAYEREMBED = "&playerembed=";
    protected final static String DW_PLAYERLOC = "&playerloc=";
    protected final static String DW_PLAYERTIME = "&playertime=";
    protected final static String DW_PLAYERSZ = "&playersz=";
    protected final static String DW_RECOMMEND = "&recommend=";
    protected final static String DW_V21 = "&v21=";
    protected final static String DW_SPONSORED = "&sponsored=";
    
    protected final static String DW_DEVICE = "&device=";
    protected final static String DW_VIDEOSZ = "&videosz=";
    protected final static String DW_MAPP = "&mapp=";
    protected final static String DW_BLOCKCNTRY = "&blockcntry=";
    protected final static String DW_DISTNTWRK = "&distntwrk=";
    protected final static String DW_SDLVRYTYPE = "&sdlvrytype=";
    protected final static String DW_USRBNDWDTH = "&usrbndwdth=";
    protected final static String DW_V25 = "&v25=";
    
    /**
     * Shared with subclasses; nothing in this class reads or writes these timing and state fields.
     */
    protected long mPauseTime = 0L;
    protected long mFullScreenTime = 0L;
    protected long mClosedCaptionTime = 0L;
    protected boolean mADSStart = false;
    protected boolean mContentStart = false;
    protected boolean isFirstTimePass = false;
    
	/**
	 * Default partner, replaced only when the constructor receives a non-blank partner.
	 */
	protected String mPartner = "acme";
	protected String platformName = "";
	
    /**
     * Latest event seen by the tracker; the concurrent subclass writes it and reads it from its
     * timer thread.
     */
    protected VOOSMPTrackingEvent eventCurrent = null;
    
    /**
     * Maps a full query prefix such as "&siteid=" to its value. Values are appended to the URL
     * exactly as stored, so they must already be URL-encoded.
     */
    protected HashMap<String, String> mHashMap = new HashMap<String, String> ();
    
    /**
     * Collects properties before it stores the tracking server. Overrides called from
     * handlePropertyHashMap therefore run before the subclass's own field initializers.
     */
    public VOOSMPDWBaseTracking(Context context, String profileName, String trackingServer, String partner, String version, HashMap<Object, Object> hashMap) {
        super(context);
        handlePropertyHashMap(hashMap);
        // The field is static, so each new tracker replaces the component id for every existing
        // instance too.
        DW_COMPONENTID_VALUE  = UUID.randomUUID().toString();
        mTrackingServer = trackingServer;
		// A null, empty or whitespace-only partner keeps the default value.
		if ((partner != null) && (partner.trim().length() > 0))
		{
			mPartner = partner;
		}
		voLog.i(GetTagString(), "VOOSMPDWBaseTracking construct mTrackingServer is" + mTrackingServer);
    }

	@Override
    public VOOSMPType.VO_OSMP_RETURN_CODE notifyPlayNewVideo()
	{
		// Whatever the superclass returns, this method always reports ERR_NONE. Clearing the start
		// flags lets the next video begin from a clean state.
		super.notifyPlayNewVideo();
		mADSStart = false;
		mContentStart = false;
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
	public void setDeviceType(VOOSMPType.VO_OSMP_LAYOUT_TYPE type) {
		// Any type other than PHONE, including null, selects the tablet name. The space is
		// pre-encoded as %20 because the value is appended to the URL without encoding.
		if(type == VOOSMPType.VO_OSMP_LAYOUT_TYPE.VO_OSMP_LAYOUT_PHONE)
		{
			platformName = "Android%20Phone";
		}
		else
		{
			platformName = "Android%20Tablet";
		}
	}
	
    /**
     * Inserted before any caller entries are read. A caller's "v21" can replace this default only
     * if addHashMapV21 lets it through.
     */
    protected void addV21() {
        if (mHashMap != null) {
            mHashMap.put(DW_V21, "native%20app");
            voLog.i(GetTagString(), "VOOSMPDWBaseTracking handlePropertyHashMap: " + DW_V21 + "native%20app" );
        }        
    }
    /**
     * Hook for subclasses. Returning false drops any caller-supplied "v21" property.
     */
    protected boolean addHashMapV21()
    {
        return false;
    }
    protected void handlePropertyHashMap(HashMap<Object, Object> hashMap)
    {
        addV21();
        
        if (hashMap != null && hashMap.entrySet() != null)
        {
            Iterator<Map.Entry<Object, Object>> iterator = hashMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext())
            {
                Map.Entry<Object, Object> entryObject = iterator.next();
                // Calls toString on both key and value, so neither may be null. If two keys give
                // the same "&key=" prefix, the later one replaces the earlier.
                String key = entryObject.getKey().toString();
                {
                    // a caller-supplied v21 is ignored unless the subclass accepts it
                    if ("v21".equals(key) && !addHashMapV21())
                    {
                        continue;
                    }
                }
                // Hook that decides whether an entry is stored. The default stores every entry.
                if (handleOtherProperty(entryObject))
                {
                    // Turns a plain key into its query form. For example, key "mso" with value "x"
                    // becomes "&mso=" -> "x".
                    mHashMap.put("&"+key+"=", entryObject.getValue().toString());
                }
            }
        }
    }
    protected boolean handleOtherProperty(Map.Entry<Object, Object> hashMapEntry) {
        return true;
    }
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackInfo(
            VOOSMPAdInfo adsInfo) {
       
        return super.setPlaybackInfo(adsInfo);
    }
    @Override
    protected String GetTagString() {
        return TAG;
    }
	
    /**
     * Picks the media time. For a seek event it uses the event's value divided by 1000L; for any
     * other event it uses getCurrentContentPosition divided by 1000L. The result is returned as a
     * string.
     */
    protected String GetMedTime(VOOSMPTrackingEvent eventCurrent) {
        
        String medTime = "";
        if (eventCurrent.getEventType() == VOOSMPType.VO_OSMP_ADS_TRACKING_EVENT_TYPE.VO_OSMP_ADS_TRACKING_EVENT_SEEKS)
        {
        	medTime = String.valueOf(eventCurrent.getEventValue()/1000L);
        }
        else
        {
        	medTime = String.valueOf(getCurrentContentPosition(eventCurrent)/1000L);
        }
        return medTime;
    }
    /**
     * Appends all stored properties to the URL, stripping the leading '&' of the first one.
     * @return true if at least one property was appended
     */
    protected boolean appendStringFromHashMap(StringBuffer strUrlBuffer, boolean isOttDevice) {
        
        // This local flag hides the field of the same name. It becomes false once the first
        // property has been written.
        boolean isFirstTimePass = true;
        if (mHashMap != null && mHashMap.entrySet() != null)
        {
            Iterator<Map.Entry<String, String>> iterator = mHashMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext())
            {
                Map.Entry<String, String> entryObject = iterator.next();
                String value = entryObject.getValue();
                String key = entryObject.getKey();
                // A stored medtitle is written only when the caller passes true for isOttDevice.
                if (DW_MEDTITLE.equals(key) && !isOttDevice)
                {
                    voLog.i(GetTagString(), "[TRACKING] medtitle, is not live, so skip it!");
                    continue;
                }
                // Only the first property written loses its leading '&', so the query begins
                // directly after the header's '?'. For example, "&siteid=" then "&mso=" gives
                // "siteid=244&mso=...".
                strUrlBuffer.append((isFirstTimePass && key.startsWith("&") ? key.substring(1) : key) + value);
                voLog.i(GetTagString(), "[TRACKING], DW " + key + ": " + value);
                isFirstTimePass = false;                
            }
        }
        
        // Callers use the result to decide whether the next parameter must drop its own '&'.
        return !isFirstTimePass;
    }
    
    /**
     * Pass true for mustStripTheAmpersandCharacter only when nothing has been written after the
     * header yet. Otherwise the query would start with "?&".
     */
    protected void appendToUrl(StringBuffer strUrlBuffer, final String key, String value, boolean mustStripTheAmpersandCharacter) {        
        if (isNotContainKey(key))
        {
            strUrlBuffer.append((mustStripTheAmpersandCharacter && key.startsWith("&") ? key.substring(1) : key) + value);
        }        
    }
    protected void appendToUrl(StringBuffer strUrlBuffer, final String key, String value) {        
        if (isNotContainKey(key))
        {
            strUrlBuffer.append(key + value);
        }        
    }
    
    /**
     * A key already in mHashMap was written by appendStringFromHashMap. Skipping it here keeps a
     * parameter from appearing twice.
     */
    protected boolean isNotContainKey(String key)
    {
        return (mHashMap == null || !mHashMap.containsKey(key));
    }
    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE sendTrackingEvent(VOOSMPTrackingEvent eventCurrent) {
    	// Returns ERR_NONE whatever the superclass returns.
    	super.sendTrackingEvent(eventCurrent);
        
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
    protected VOOSMPType.VO_OSMP_RETURN_CODE sendHTTPRequest(String trackingInfo)
	{
		
		VOOSMPHTTPAsyncTask task = new VOOSMPHTTPAsyncTask();

		// The request runs in the background, so ERR_NONE is returned before it finishes. A failed
		// request is not reported back through this method.
		task.executeMultiThread(trackingInfo);
		
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE; 
	}
}
