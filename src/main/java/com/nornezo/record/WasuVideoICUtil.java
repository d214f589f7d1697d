/*
 * Accumulates viewing and playing time and session counts per vendor in memory, and writes them as
 * statistics rows through a content provider. Each vendor maps to a two-element list indexed by
 * TYPE_VIEW and TYPE_PLAY. startRecord and stopRecord are reference-counted, so overlapping starts
 * share one timed interval. A start that comes at least ten minutes after the last stop counts as
 * a new session and flushes the totals; commitRecord flushes them on demand. Each write resets the
 * accumulated times but not the count.
 */
package com.nornezo.record;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class WasuVideoICUtil {

    private static final String TAG = "VideoICUtil";

    /**
     * Static and keyed by vendor; "wasu" is pre-filled by init(), and startRecord adds other
     * vendors on first use.
     */
    private static HashMap<String, ArrayList<RecordData>> sRecords = new HashMap<String, ArrayList<RecordData>>();

    private static WasuVideoICUtil sHelper = null;

    /**
     * 600,000 ms.
     */
    private static final long STOP_THRESHOLD = 10*60*1000; // 10分钟

    public final static int TYPE_VIEW = 0;

    public final static int TYPE_PLAY = 1;

    private WasuVideoICUtil() {
        init();
    }

    public static WasuVideoICUtil getInstance() {
        if (sHelper == null) {
            sHelper = new WasuVideoICUtil();
        }
        return sHelper;
    }
    
    /**
     * Writes static fields, so the change applies to every WasuVideoStore user.
     */
    public void setAuthority(String authority) {
    	WasuVideoStore.AUTHORITY = authority;
    	WasuVideoStore.CONTENT_AUTHORITY_SLASH = "content://" + authority + "/";
    }
    
    
    /**
     * ref counts active starts. startTime marks the open interval, stopTime is when ref last
     * dropped to zero, totalTime holds time not yet written, and count holds sessions.
     */
    private class RecordData {
        private long startTime = 0;
        private long stopTime = 0;
        private long totalTime = 0;
        private int count = 0;
        private int ref = 0;
        public RecordData() {
        }
    }

    private void init() {
        RecordData viewData = new RecordData();
        RecordData playData = new RecordData();
        ArrayList<RecordData> singleRec = new ArrayList<RecordData>();
        singleRec.add(viewData);
        singleRec.add(playData);
        sRecords.put("wasu", singleRec);
    }

    public synchronized void startRecord(Context context, String vendor, int type) {
        ArrayList<RecordData> singleRec = sRecords.get(vendor);
        if (singleRec == null) {
            singleRec = new ArrayList<RecordData>();
            RecordData viewData = new RecordData();
            RecordData playData = new RecordData();
            singleRec.add(viewData);
            singleRec.add(playData);
            sRecords.put(vendor, singleRec);
        } 
        // type is used as a list index, so any value other than 0 or 1 throws
        // IndexOutOfBoundsException.
        RecordData data = singleRec.get(type);
        // Only the first of several overlapping starts stamps the start time.
        if (data.ref == 0) {
            data.startTime = System.currentTimeMillis();
        }
        data.ref++;
        Log.d(TAG, "Start record, Type: " + type + ", Start time: " + data.startTime + ", Ref: " + data.ref);
        // For example, a stop at 1,000,000 followed by a start at 1,700,000 gives 700,000, which
        // is at least 600,000, so the count rises and the totals are written.
        if (data.stopTime != 0) {
            long interval = data.startTime - data.stopTime;
            if (interval >= STOP_THRESHOLD) {
                data.count++;
                // insertRecord zeroes startTime, so it is saved and restored to keep the interval
                // that has just begun.
                long startTime = data.startTime;
                insertRecord(context, vendor, type);
                data.startTime = startTime;
            }
        }
    }

    public synchronized void stopRecord(Context context, String vendor, int type) {
        ArrayList<RecordData> singleRec = sRecords.get(vendor);
        if (singleRec == null) {
            Log.e(TAG, "Stop a inexistent record.");
            return;
        }
        RecordData data = singleRec.get(type);
        // Stops with no matching start are ignored, so ref never goes below zero.
        if (data.ref > 0) {
            data.ref--;
            if (data.ref == 0) {
                data.stopTime = System.currentTimeMillis();
                // Time is added only when the last holder stops, so overlapping starts are counted
                // once.
                data.totalTime += (data.stopTime - data.startTime);
            }
        }
        Log.d(TAG, "Stop record, Type: " + type + ", Stop time: " + data.stopTime + ", Ref: " + data.ref);
    }

    public synchronized void commitRecord(Context context, String vendor, int type) {
        ArrayList<RecordData> singleRec = sRecords.get(vendor);
        if (singleRec == null) {
            Log.e(TAG, "Commit a inexistent record.");
            return;
        }
        RecordData data = singleRec.get(type);
        long now = System.currentTimeMillis();
        // While a record is active, the open interval up to now is added so the write includes
        // time in progress.
        if (data.ref > 0) {
            data.stopTime = now;
            data.totalTime += (data.stopTime - data.startTime);
        }
        // The write happens even with ref at 0, sending whatever has accumulated, possibly zero.
        insertRecord(context, vendor, type);
        if (data.ref > 0) {
            // Restarting the interval at now keeps the time just written from being counted again.
            data.startTime = now;
        }
    }

    private void insertRecord(Context context, String vendor, int type) {
        ArrayList<RecordData> singleRec = sRecords.get(vendor);
        // Callers reach this only for vendors already in sRecords.
        RecordData data = singleRec.get(type);
        Log.i(TAG, "Insert record, Type: " + type + ", Count: " + data.count + ", Time: " + data.totalTime);
        ContentValues values = new ContentValues();
        if (type == TYPE_VIEW) {
            values.put("view_time", data.totalTime);
            values.put("view_count", data.count);
        } else {
            values.put("play_time", data.totalTime);
            values.put("play_count", data.count);
        }
        Uri uri = WasuVideoStore.STATISTICS.getContentUri(vendor);
        try {
            context.getContentResolver().insert(uri, values);
        } catch (IllegalArgumentException iex) {
        	iex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // count is left as it is, so the count written is a running total while the time is only
        // what accumulated since the last write.
        data.startTime = 0;
        data.stopTime = 0;
        data.totalTime = 0;
    }
}
