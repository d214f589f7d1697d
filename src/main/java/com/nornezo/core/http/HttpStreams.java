package com.nornezo.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP GET of one stream at a time: open() starts the request, and the static getters describe
 * the response of the last open() until close().
 */
public class HttpStreams {

    private static HttpURLConnection connection;

    /**
     * Closes the previous stream, sends a GET with the given headers (may be null) and returns the
     * body, or null when the server answers with an error status.
     */
    public static synchronized InputStream open(String url, Map<String, String> headers,
                                                int connectTimeout, int readTimeout) throws IOException {
        close();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            return null;
        }
        return connection.getInputStream();
    }

    /**
     * Length of the body of a successful (2xx) response, -1 when it is unknown or the response is
     * not a success, such as a redirect.
     */
    public static synchronized long getContentLength() {
        try {
            if (connection != null && connection.getResponseCode() / 100 == 2) {
                return connection.getContentLength();
            }
        } catch (IOException e) {
        }
        return -1;
    }

    /**
     * Status code of the last response, -1 when there is none.
     */
    public static synchronized int getResponseCode() {
        try {
            return connection == null ? -1 : connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Location header of the last response, null when it has none.
     */
    public static synchronized String getRedirectUrl() {
        return connection == null ? null : connection.getHeaderField("Location");
    }

    public static synchronized void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
