// Stand-in for the player SDK's VOOSMPHTTPAsyncTask (com.telvinex.OSMPAdTracking, not served by
// any registry): sends a tracking beacon, a plain HTTP GET of the URL, off the caller's thread.
package com.telvinex.OSMPAdTracking;

import android.os.AsyncTask;

import com.telvinex.OSMPUtils.voLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VOOSMPHTTPAsyncTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "@@@VOOSMPHTTPAsyncTask";

    /** Sends on the shared thread pool, so beacons do not wait for each other. */
    public void executeMultiThread(String url) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /** The HTTP status, or -1 when the beacon could not be sent. */
    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drained so the connection can be reused
                }
                in.close();
            }
            voLog.i(TAG, "[TRACKING] " + code + " " + urls[0]);
            return code;
        } catch (IOException e) {
            voLog.e(TAG, "[TRACKING] not sent: " + urls[0] + ": " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
