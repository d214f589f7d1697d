/*
 * Wraps one HTTP GET or POST call on top of a single HttpClient that every instance shares through
 * a static field. The first constructor call creates that client with 30-second timeouts, a
 * thread-safe connection pool and an https scheme from SSLHandler; later constructors reuse it.
 * Callers set parameters, files, an entity or headers, then call execute, which builds the request
 * for the chosen method, sends it and wraps the reply in a Response. A static error callback
 * decides what happens on a non-200 status, and disConnect shuts the shared client down so the
 * next constructor builds a fresh one.
 */
package com.yunos.commons.net.http;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.yunos.commons.exception.HttpRequestException;
import com.yunos.commons.net.ssl.SSLHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class Request {

    public static final String TAG = "http";

    /**
     * Shared by every Request; created by the first constructor that finds it null and cleared by
     * disConnect.
     */
    private static HttpClient mHttpClient;

    /**
     * Multipart parts keyed by form field name; a POST uses them only when no entity was set.
     */
    private Map<String, ContentBody> mBodies;

    /**
     * Extra headers, added after the fixed Connection and Charset headers in execute; a repeated
     * key here replaces the earlier value.
     */
    private HashMap<String, String> mHeaders;

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";

    private HttpMethod mMethod = HttpMethod.Get;

    public enum HttpMethod {
        Get, Post
    }

    public static interface OnErrorCodeCallback {
        void onErrorCode(int code, String reason) throws Exception;
    }

    /**
     * For GET, and for POST with an entity or files, these pairs go into the query string; for any
     * other POST they become a URL-encoded form body.
     */
    private List<BasicNameValuePair> mParams;

    private HttpEntity mHttpEntity;

    private String mActionUrl;

    /**
     * The request last built by execute, kept so disConnect can abort it.
     */
    private HttpRequestBase mHttpRequest = null;

    /**
     * Static, so one callback set through setOnErrorCodeCallback applies to every Request.
     */
    private static OnErrorCodeCallback mOnErrorCodeCallback;

    /**
     * Retry policy for IOExceptions, checked in order: stop at the third execution, retry a
     * dropped connection, never retry a failed SSL handshake, and otherwise retry only requests
     * without a body.
     */
    protected static HttpRequestRetryHandler mRetryHandler = new HttpRequestRetryHandler() {

        public boolean retryRequest(IOException exception,
                int executionCount, HttpContext context) {
            // executionCount counts attempts already made, so with NoHttpResponseException a
            // request runs at most three times: counts 1 and 2 return true, 3 returns false.
            if (executionCount >= 3) {
                // 如果超过最大重试次数, 那么就不要继续了
                return false;
            }
            if (exception instanceof NoHttpResponseException) {
                // 如果服务器丢掉了连接, 那么就重试
                return true;
            }
            if (exception instanceof SSLHandshakeException) {
                // 不要重试SSL握手异常
                return false;
            }
            HttpRequest request = (HttpRequest) context
                    .getAttribute(ExecutionContext.HTTP_REQUEST);
            // A request carrying an entity, such as a POST, is treated as not idempotent and is
            // not resent, since repeating it could apply its body twice.
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                return true;
            }
            return false;
        }

    };

    /**
     * The certificate path only matters for the call that actually creates the shared client; once
     * it exists, a different path passed here is ignored.
     */
    public Request(HttpMethod method, String actionUrl, String cleintCertificatePath) {
        mMethod = method;
        mActionUrl = actionUrl;
        if (mHttpClient == null) {
            mHttpClient = createHttpClient(cleintCertificatePath);
        }
    }

    public Request(HttpMethod method, String actionUrl) {
        this(method, actionUrl, null);
    }

    /**
     * 创建一个AndroidHttpClient
     */
    public HttpClient createAndroidHttpClient() {
        // Builds a separate client with the same 30-second limits and UTF-8 charset, redirects
        // off, logs each setting at verbose level, and returns it without storing it in
        // mHttpClient.
        AndroidHttpClient httpClient = AndroidHttpClient
                .newInstance(USER_AGENT);
        HttpParams httpParams = httpClient.getParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        httpParams.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET,
                HTTP.UTF_8);
        httpParams.setBooleanParameter(
                ClientPNames.HANDLE_REDIRECTS, false);
        httpParams.setLongParameter(
                ConnManagerPNames.TIMEOUT, 30 * 1000L);
        httpParams.setIntParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        httpParams.setIntParameter(
                CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
        Log.v(TAG,
                CoreProtocolPNames.PROTOCOL_VERSION
                        + ": "
                        + httpParams.getParameter(CoreProtocolPNames.PROTOCOL_VERSION));
        Log.v(TAG,
                CoreProtocolPNames.HTTP_CONTENT_CHARSET
                        + ": "
                        + httpParams.getParameter(
                                CoreProtocolPNames.HTTP_CONTENT_CHARSET));
        Log.v(TAG,
                ClientPNames.HANDLE_REDIRECTS
                        + ": "
                        + httpParams
                                .getParameter(ClientPNames.HANDLE_REDIRECTS));
        Log.v(TAG,
                ConnManagerPNames.TIMEOUT
                        + ": "
                        + httpParams.getParameter(ConnManagerPNames.TIMEOUT));
        Log.v(TAG,
                CoreConnectionPNames.CONNECTION_TIMEOUT
                        + ": "
                        + httpParams
                                .getParameter(CoreConnectionPNames.CONNECTION_TIMEOUT));
        Log.v(TAG,
                CoreConnectionPNames.SO_TIMEOUT
                        + ": "
                        + httpParams
                                .getParameter(CoreConnectionPNames.SO_TIMEOUT));

        SSLHandler.handleHttpsCertification();

        return httpClient;
    }

    /**
     * 创建http client clientCertificatePath手机证书地址
     */
    public HttpClient createHttpClient(String clientCertificatePath) {
        HttpParams httpParams = new BasicHttpParams();
        // Three 30-second limits: waiting for a pooled connection, establishing the socket, and
        // waiting for data on it.
        ConnManagerParams.setTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
        // Expect: 100-continue is off, so POST bodies are sent along with the headers without
        // waiting for an interim reply.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        SSLHandler.handleHttpsCertification();
        // https on port 443 uses SSLHandler's factory built from the certificate path, which is
        // null when the two-argument constructor was used.
        schemeRegistry.register(new Scheme("https", SSLHandler
                .newSSLSocketFactory(clientCertificatePath), 443));

        // A thread-safe pooled manager, because the one client is shared by every Request and may
        // serve several threads.
        ClientConnectionManager clientConnMgr = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(clientConnMgr,
                httpParams);

        return httpClient;
    }

    public Response execute() throws Exception {
        switch (mMethod) {
            case Get:
                mHttpRequest = requestByGet();
                break;

            case Post:
                mHttpRequest = requestByPost();
                break;
        }
        // The fixed headers go first and custom ones follow through addHeader, which appends
        // rather than replaces, so a custom Connection header yields two of them.
        mHttpRequest.addHeader("Connection", "Keep-Alive");
        mHttpRequest.addHeader("Charset", HTTP.UTF_8);

        if (mHeaders != null) {
            Set<Entry<String, String>> entrySet = mHeaders.entrySet();
            for (Entry<String, String> entry : entrySet) {
                mHttpRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Log.i(TAG, "request line:" + mHttpRequest.getRequestLine());
        final HttpResponse httpResponse = mHttpClient.execute(mHttpRequest);
        Log.i(TAG, "status line:" + httpResponse.getStatusLine().toString());
        int httpCode = httpResponse.getStatusLine().getStatusCode();
        // Any status other than 200 counts as an error, including other 2xx codes such as 204.
        // Without a callback the request is aborted and HttpRequestException thrown; with one, the
        // callback runs and, unless it throws, the error response is still wrapped and returned.
        if (httpCode != 200) {
            if (mOnErrorCodeCallback == null) {
                mHttpRequest.abort();
                throw new HttpRequestException("服务器返回错误");
            } else {
                mOnErrorCodeCallback.onErrorCode(httpCode, httpResponse
                        .getStatusLine().getReasonPhrase());
            }
        }
        return new Response(mHttpClient, httpResponse);
    }

    /**
     * 获取GET方法的请求对象
     */
    private HttpGet requestByGet() throws Exception {
        String formatedUrl = getFormatedUrl();
        Log.i(TAG, "[get]url:" + formatedUrl);
        return new HttpGet(formatedUrl);
    }

    private String getFormatedUrl() throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer(mActionUrl);
        if (mParams != null && mParams.size() > 0) {

            if (mActionUrl.indexOf("?") >= 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (BasicNameValuePair nv : mParams) {
                sb.append(nv.getName()).append("=")
                        .append(URLEncoder.encode(nv.getValue(), HTTP.UTF_8))
                        .append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 获取POST方法的请求对象
     */
    private HttpPost requestByPost() throws Exception {
        HttpPost httpPost = null;
        // Body precedence: an explicit entity wins, then multipart files, then form params; only
        // the first two also put mParams in the query string.
        if (mHttpEntity != null) {
            // Overwrites mActionUrl with the formatted url, so getUrl afterwards includes the
            // query string.
            mActionUrl = getFormatedUrl();
            Log.i(TAG, "[post]url:" + mActionUrl);
            httpPost = new HttpPost(mActionUrl);
            httpPost.setEntity(mHttpEntity);
        } else if (mBodies != null) {

            mActionUrl = getFormatedUrl();

            httpPost = new HttpPost(mActionUrl);
            // When mBodies is the HashMap made by addFile, parts appear in the body in hash order,
            // not insertion order.
            MultipartEntity entity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            Set<Entry<String, ContentBody>> entrys = mBodies.entrySet();
            for (Entry<String, ContentBody> mapEntry : entrys) {

                entity.addPart(mapEntry.getKey(), mapEntry.getValue());

            }
            httpPost.setEntity(entity);
        } else {
            // With no params either, the POST is sent with no body.
            httpPost = new HttpPost(mActionUrl);
            if (mParams != null) {
                UrlEncodedFormEntity entity;
                entity = new UrlEncodedFormEntity(mParams, HTTP.UTF_8);

                httpPost.setEntity(entity);
            }
        }
        return httpPost;
    }

    /**
     * Passing null restores the abort-and-throw behaviour for every instance.
     */
    public static void setOnErrorCodeCallback(
            OnErrorCodeCallback onErrorCodeCallback) {
        mOnErrorCodeCallback = onErrorCodeCallback;
    }

    /**
     * 关闭httpclient,如果线程池中有别的线程也在执行请求,则当前请求会失败
     */
    public void disConnect() {
        // Aborts only a request that execute built and that is not already aborted.
        if (mHttpRequest != null && !mHttpRequest.isAborted()) {
            mHttpRequest.abort();
            mHttpRequest = null;
        }
        // Shuts down the shared pool, affecting every Request that uses it, and nulls the field so
        // the next constructor creates a new client.
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    public void setParams(List<BasicNameValuePair> params) {
        mParams = params;
    }

    public List<BasicNameValuePair> getParams() {
        return mParams;
    }

    /**
     * Creates the list on first use; if setParams supplied a list, pairs are added to that same
     * caller-owned list.
     */
    public void addParam(BasicNameValuePair param) {
        if (mParams == null) {
            mParams = new ArrayList<BasicNameValuePair>();
        }
        mParams.add(param);
    }

    public void setFiles(Map<String, ContentBody> mFiles) {
        this.mBodies = mFiles;
    }

    /**
     * A repeated key replaces the earlier file, since parts are keyed by name; a map given to
     * setFiles is modified in place.
     */
    public void addFile(String key, FileBody fileBody) {
        if (mBodies == null) {
            mBodies = new HashMap<String, ContentBody>();

        }
        mBodies.put(key, fileBody);

    }

    public void addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        mHeaders.put(key, value);
    }

    public String getUrl() {
        return mActionUrl;
    }

    public HttpMethod getMthod() {
        return mMethod;
    }

    /**
     * An entity set here takes precedence over files and form params in a POST and is not used for
     * GET.
     */
    public void setEntity(HttpEntity httpEntity) {
        mHttpEntity = httpEntity;
    }

}
