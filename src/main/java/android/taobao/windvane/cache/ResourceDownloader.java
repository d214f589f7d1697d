/*
 * Downloads one resource and hands its bytes and headers to a WebListenerEx. run uses the network
 * adapter's SPDY path when the adapter reports support for the URL. It falls back to a plain
 * HttpConnector request when that path returns nothing or a status other than 200 or 304. Timings
 * and the status code go to the performance monitor, then the listener is called under a lock
 * shared by all instances. A failed download delivers null data and sets the DataSource status to
 * -1.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.HttpRequest;
import android.taobao.windvane.connect.HttpResponse;
import android.taobao.windvane.connect.NetworkResponse;
import android.taobao.windvane.connect.NetworkService;
import android.taobao.windvane.connect.WebListenerEx;
import android.taobao.windvane.data.DataSource;
import android.taobao.windvane.monitor.MonitorManager;
import android.taobao.windvane.monitor.WVPerformanceMonitorInterface;
import android.taobao.windvane.util.LogUtil;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Http资源下载器
 */
public class ResourceDownloader implements Runnable {

    private static String logTag = "WVResDownloader";

    private String url;

    private Map<String, String> headers;

    private WebListenerEx listener;

    private DataSource resultHolder;

    /**
     * Static, so callbacks from downloaders running at the same time are serialized against each
     * other, not only within one instance.
     */
    private static Object lock = new Object();

    /**
     * 初始化资源下载器
     *
     * @param listener 结果回调监听器 {@link WebListenerEx}
     * @param resultHolder 网络层反馈的结果对象
     */
    public ResourceDownloader(String url, Map<String, String> headers, WebListenerEx listener, DataSource resultHolder,
                              String logTag) {
        this.listener = listener;
        this.url = url;
        this.headers = headers;
        this.resultHolder = resultHolder;

    }

    @Override
    public void run() {
        // Wall-clock start; the elapsed time below covers the whole request, including any HTTP
        // fallback.
        long start = System.currentTimeMillis();
        //Http调用的返回结果对象
        ResourceResult result = new ResourceResult();
        if (NetworkService.getInstance().getNetworkAdapter() != null
            && NetworkService.getInstance().getNetworkAdapter().isSupportSpdy(GlobalConfig.context, url)) {
            result = requestBySpdy(url);
        } else {
            result = requestByHttp(url);
        }

        long end = System.currentTimeMillis();
        long elapse = end - start;
        if (MonitorManager.getPerformanceMonitor() != null) {
            MonitorManager.getPerformanceMonitor().didResourceStartLoadAtTime(url, start);
            MonitorManager.getPerformanceMonitor().didResourceFinishLoadAtTime(url, end);
            // The status is -1 when no response arrived at all, because ResourceResult starts with
            // that value.
            MonitorManager.getPerformanceMonitor().didGetResourceStatusCode(url, result.statusCode, 1, result.headers, result.perfInfo, 0);
        }

        synchronized (lock) {
            if (listener != null) {
                //数据回传
                listener.callback(result.data, result.headers, 1, resultHolder);
            }
        }
        // Cleared after the callback, so the listener is no longer referenced and a repeated run
        // would not call it again.
        listener = null;

        // isHttp stays true unless the SPDY path itself succeeded, so a SPDY attempt that fell
        // back to HTTP logs as "Http".
        String netType = result.isHttp ? "Http" : "Spdy";
        if (LogUtil.isLogEnabled()) {
            LogUtil.debug(logTag, "NetWorkType: " + netType + "   url ：" + url + "   cost time: " + elapse);
        }
    }

    private ResourceResult requestByHttp(String url) {
        ResourceResult result = new ResourceResult();
        //Http请求入口参数
        HttpRequest request = new HttpRequest(url);
        request.setHeaders(headers);
        request.setRedirect(true);
        //Http请求回调参数
        HttpResponse response = new HttpConnector().syncConnect(request);
        if (response != null) {
            result.headers = response.getHeaders();
            // The request URL, and on success the status code, are added to the response's own
            // headers map before it goes to the listener.
            result.headers.put("url", url);
            result.statusCode = response.getHttpCode();
        }

        // 304 is handled like 200: the response data is passed on and the code is recorded in the
        // headers.
        if (result.statusCode == HttpURLConnection.HTTP_OK || result.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            result.headers.put("response-code", String.valueOf(result.statusCode));
            result.data = response.getData();
        } else {
            // For any other status, including -1 when there was no response, data stays null and
            // the caller's result holder is marked as failed.
            if (resultHolder != null) {
                resultHolder.status = -1;
            }
            LogUtil.debug(logTag, "http error url : " + url + "httpCode:" + result.statusCode + "\n Header:" + result.headers);
        }

        return result;
    }

    private ResourceResult requestBySpdy(String url) {
        ResourceResult result = new ResourceResult();
        NetworkResponse webResourceResponse = NetworkService.getInstance().getNetworkAdapter().getWebResourceResponse(GlobalConfig.context, url,
            headers, true, false, 1);

        if (webResourceResponse != null) {
            result.statusCode = webResourceResponse.getStatusCode();
            result.headers = webResourceResponse.getHeaders();
            result.headers.put("url", url);
            if (result.statusCode == HttpURLConnection.HTTP_OK
                || result.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                result.headers.put("response-code", String.valueOf(result.statusCode));
                result.data = webResourceResponse.getData();
                result.perfInfo = webResourceResponse.netStat;
                result.isHttp = false;
            } else {
                // A SPDY status other than 200 or 304 is discarded and the request is retried over
                // HTTP, so the listener never sees the SPDY status.
                result = requestByHttp(url);
            }
        } else {
            result = requestByHttp(url);
        }

        return result;
    }

    /**
     * Holds one attempt's outcome; the defaults describe a failed HTTP attempt: no data, status -1
     * and no headers.
     */
    private class ResourceResult {
        byte[] data = null;
        int statusCode = -1;
        Map<String, String> headers = null;
        WVPerformanceMonitorInterface.NetStat perfInfo = null;// 网络性能统计
        boolean isHttp = true;
    }

}
