/*
 * Wraps OkHttpUtils for posting XML or JSON strings, sending GET requests and downloading files.
 * getInstance builds one OkHttpClient with 10-second connect, write and read timeouts, a logging
 * interceptor and the platform hostname check, then installs it into OkHttpUtils. The static
 * request methods never call getInstance themselves, so it must run first for that client to be
 * installed. postAsync, reached through postXml and postContent, reports each outcome to an
 * Android Handler as a Message whose what is the caller's id and whose arg1 is a ResponseResult
 * code. postString, getString and downloadFile instead hand results to the caller's own callback.
 */
package com.nornezo.sdk.https;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nornezo.okhttp.OkHttpUtils;
import com.nornezo.okhttp.callback.FileCallBack;
import com.nornezo.okhttp.callback.StringCallback;
import com.nornezo.okhttp.log.LoggerInterceptor;
import com.nornezo.okhttp.request.RequestCall;
import com.nornezo.sdk.util.Logger;
import com.nornezo.sdk.util.NetworkUtil;
import com.nornezo.sdk.req.ResponseResult;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpHelper {

    /**
     * Set by the constructor and then handed to OkHttpUtils.
     */
    private static OkHttpClient client;

    /**
     * Read in handleResponse: while it is true, even successful responses are reported with arg1
     * FAILURE.
     */
    public static boolean errorFlag = false;

    /**
     * Milliseconds: 10 * 1000 is 10000, or 10 s. It is used for the client's three timeouts and as
     * the per-call connect timeout in postContent.
     */
    private static int timeout = 10 * 1000;
    private static int retryTimeout = 10 * 1000;
    private static int retryCount = 10;

    /**
     * volatile, so a thread that sees a non-null instance also sees it fully constructed, which
     * the double-checked getInstance relies on.
     */
    private static volatile OkHttpHelper instance = null;

    /**
     * Protected, so callers get the shared object through getInstance. Each run builds a fresh
     * client and replaces the one OkHttpUtils holds.
     */
    protected OkHttpHelper() {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("TAG"))
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform's default verifier, so hostname checks match
                        // those of HttpsURLConnection.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .build();

        // Hands the client to OkHttpUtils, through which every request below is built and run.
        OkHttpUtils.initClient(client);
    }

    /**
     * The null check is repeated inside the lock, so only one instance is built and installed.
     */
    public static OkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }


    /**
     * 发送post请求
     *
     * @param context
     * @param handler
     * @param url
     * @param xml
     */
    public static RequestCall postXml(Context context, final Handler handler,
                                      String url, String xml, final int id) {
        // Fixes the body type to XML. The id comes back as Message.what, so one Handler can tell
        // replies apart.
        return OkHttpHelper.postContent(context, handler, url, xml, HttpContentType.XML, id);
    }

    /**
     * 发送post请求
     *
     * @param context
     * @param handler
     * @param url
     * @param xml
     * @return
     */
    public static RequestCall postContent(Context context, final Handler handler,
                                          String url, String xml, HttpContentType contentType, final int id) {
        // Uses the class default of 10000 ms as the connect timeout; call postAsync directly to
        // pass another value.
        return postAsync(context, handler, url, xml, contentType, id, timeout);
    }

    /**
     * 发送Async请求
     */
    public static RequestCall postString(Context context, String url,
                                         String xml, StringCallback callback) {

        // Always labelled application/xml, with no network check and no per-call timeout, unlike
        // postAsync.
        RequestCall requestCall = OkHttpUtils
                .postString()
                .url(url)
                .tag(context)
                .mediaType(MediaType.parse("application/xml; charset=utf-8"))
                .content(xml)
                .build();

        // The outcome goes to the caller's callback rather than to a Handler.
        requestCall.execute(callback);

        return requestCall;
    }

    /**
     * With no network it sends a NOTNEWWORK message at once and returns null, so callers must
     * allow a null RequestCall. Otherwise it returns the call it has already started.
     */
    public static RequestCall postAsync(final Context context,
                                        final Handler handler, String url, final String xml, final HttpContentType contentType, final int id, int timeout) {

        RequestCall requestCall = null;

        // No request is built on this path, but handler is still needed because it receives the
        // no-network message.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Message message = new Message();
            message.arg1 = ResponseResult.NOTNEWWORK
                    .getValue();
            // what carries the caller's id rather than the library's requestId, so replies match
            // what the caller passed in.
            message.what = id;
            handler.sendMessage(message);
        } else {
            String type = "";
            // Maps the enum to the Content-Type header value; both types carry charset=utf-8.
            switch (contentType) {
                case XML:
                    type = "application/xml; charset=utf-8";
                    break;
                case JSON:
                    type = "application/json; charset=utf-8";
                    break;
            }

            Logger.logInfo("OkHttpHelper", "请求地址 = " + url);
            Logger.logInfo("OkHttpHelper", "请求参数 = " + xml);

            // The context is the tag, so cancelTag(context) cancels every request started with
            // it.
            requestCall = OkHttpUtils
                    .postString()
                    .url(url)
                    .tag(context)
                    .mediaType(MediaType.parse(type))
                    .content(xml)
                    .build();

            // Applied per call, so postAsync callers can use a different connect timeout from the
            // client's 10000 ms.
            requestCall.connTimeOut(timeout);

            requestCall.execute(new StringCallback() {
                @Override
                public void onResponse(Object obj, int requestId) {
                    // The callback is a StringCallback, so obj is the body text, and the cast
                    // relies on that.
                    handleResponse((String) obj, requestId);
                }

                @Override
                public void onBefore(Request request, int requestId) {
                    Logger.logInfo("OkHttpHelper", "请求开始" + xml);
                }

                @Override
                public void inProgress(float progress, long total, int requestId) {
                    Logger.logInfo("OkHttpHelper", "请求中" + xml);
                }

                @Override
                public void onAfter(int requestId) {
                    Logger.logInfo("OkHttpHelper", "请求结束" + xml);
                }

                @Override
                public void onError(Call call, Exception e, int requestId) {
                    Logger.logInfo("OkHttpHelper", "请求出错" + requestId);

                    // A failure reports arg1 FAILURE with the exception text as obj, which is null
                    // when the exception carries no message.
                    Message message = new Message();
                    message.arg1 = ResponseResult.FAILURE.getValue();
                    message.obj = e.getMessage();
                    message.what = id;
                    handler.sendMessage(message);
                }

                // Builds the reply Message: arg1 is SUCCESS (FAILURE while errorFlag is set), obj
                // is the raw body and what is the caller's id.
                public void handleResponse(final String response, int requestId) {
                    Logger.logInfo("OkHttpHelper", "返回值 = " + response);

                    Message message = new Message();
                    if (errorFlag) {
                        message.arg1 = ResponseResult.FAILURE.getValue();
                    } else {
                        message.arg1 = ResponseResult.SUCCESS.getValue();
                    }
                    message.obj = response;
                    message.what = id;
                    handler.sendMessage(message);
                }

            });
        }

        // Null on the no-network path; otherwise the running call, which the caller can keep.
        return requestCall;
    }

    /**
     * 发送get请求
     *
     * @param url
     * @param callback
     */
    public static RequestCall getString(String url, StringCallback callback) {

        // No tag is set, so this call cannot be cancelled through cancelTag.
        RequestCall requestCall = OkHttpUtils
                .get()
                .url(url)
                .build();

        // Starts the request with the given callback, so the returned call is already running.
        requestCall.execute(callback);

        return requestCall;
    }

    /**
     * 下载文件
     *
     * @param url
     * @param fileCallBack
     */
    public static RequestCall downloadFile(String url, FileCallBack fileCallBack) {
        // Untagged like getString, so cancelTag cannot stop this download.
        RequestCall downloadCall  = OkHttpUtils.get().url(url).build();
        downloadCall.execute(fileCallBack);
        return downloadCall;
    }

    /**
     * 取消请求
     * @param tag 注意：必须和创建请求时的tag相同
     */
    public static void cancelTag(Object tag) {
        // Cancels calls whose tag equals this one. In this class only postString and postAsync set
        // a tag, the Context.
        OkHttpUtils.getInstance().cancelTag(tag);
    }
}
