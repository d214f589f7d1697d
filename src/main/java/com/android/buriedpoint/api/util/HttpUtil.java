/*
 * Sends HTTP GET and POST requests through one lazily built, shared Apache HttpClient and returns
 * each response body as a UTF-8 string. request picks the GET or POST path from the method, builds
 * the request and its body, then executes it through getHttpClient. entityToString reads the body.
 * Checked exceptions are rethrown unchecked through sneakyThrow, so callers see the original
 * exception type without it being declared.
 */
package com.android.buriedpoint.api.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求类.
 */
public class HttpUtil {

    // http底层操纵对象
    private static HttpClient httpClient;
    /**
     * Shared parameters that getHttpClient fills in once when it first builds the client.
     */
    private static HttpParams httpParams = new BasicHttpParams();

    /**
     * 发送http请求
     * 
     * @param method 请求方法
     * @param url 地址
     * @param headers 头
     * @param body 方法体
     * @param param 参数
     * @param fileValue 文件
     * @return 返回结果
     */
    public static String request(HttpMethod method, String url, Map<String, String> headers,
                                 String body, Map<String, String> param, File fileValue) {
        // Builds and sends one request. param must be non-null for GET and for POST without a
        // body, and is cleared after the call either way, so callers must not reuse the map.
        // Header values are URL-encoded. Any failure is rethrown unchecked as its original
        // exception.
        String response = null;

        HttpRequestBase httpRequest = null;
        HttpResponse httpResponse = null;

        try {
            if (method == HttpMethod.GET) {
                // The query string joins key=value pairs with "&" and URL-encodes only the values.
                // For example, {a: "x y", b: "1"} gives "a=x+y&b=1". An empty map still appends a
                // bare "?".
                StringBuffer paramBuffer = new StringBuffer();
                Iterator<Entry<String, String>> it = param.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> entry = it.next();
                    paramBuffer.append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));

                    if (it.hasNext()) {
                        paramBuffer.append("&");
                    }
                }

                httpRequest = new HttpGet(URI.create(url + "?" + paramBuffer.toString()));

                if (headers != null) {
                    for (Entry<String, String> entry : headers.entrySet()) {
                        httpRequest.addHeader(new BasicHeader(entry.getKey(), URLEncoder.encode(
                                entry.getValue(), "UTF-8")));
                    }
                }

                httpResponse = getHttpClient().execute(httpRequest);

                response = entityToString(httpResponse.getEntity());
            } else {
                httpRequest = new HttpPost(URI.create(url));

                // 有请求体时发送请求体，否则发送表单或文件实体
                if (body != null) {
                    byte[] bytes = body.getBytes("UTF-8");
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    // Passing the exact byte length lets the request carry a Content-Length rather
                    // than chunked encoding.
                    InputStreamEntity httpEntity = new InputStreamEntity(bais, bytes.length);
                    ((HttpPost)httpRequest).setEntity(httpEntity);
                } else if (fileValue == null) {
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    for (Entry<String, String> entry : param.entrySet()) {
                        nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()
                                .toString()));
                    }
                    ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                } else {
                    MultipartEntity multipartEntity = new MultipartEntity();
                    for (Entry<String, String> entry : param.entrySet()) {
                        multipartEntity.addPart(entry.getKey(), new StringBody(entry
                                .getValue().toString()));
                    }

                    // The file is always sent under the part name "file".
                    multipartEntity.addPart("file", new FileBody(
                            fileValue));

                    ((HttpPost)httpRequest).setEntity(multipartEntity);
                }

                if (headers != null) {
                    for (Entry<String, String> entry : headers.entrySet()) {
                        httpRequest.addHeader(new BasicHeader(entry.getKey(), URLEncoder.encode(
                                entry.getValue(), "UTF-8")));
                    }
                }

                httpResponse = getHttpClient().execute(httpRequest);

                response = entityToString(httpResponse.getEntity());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        } finally {
            if (httpRequest != null) {
                // Aborting in finally releases the pooled connection even on failure; the body has
                // already been read into a string by then.
                httpRequest.abort();
            }

            if (param != null) {
                // Clearing the caller's map here means a retry must rebuild its parameters.
                param.clear();
            }
        }

        return response;
    }

    /**
     * Reads the whole entity into memory and decodes it as UTF-8 whatever charset the response
     * declares.
     */
    protected static String entityToString(HttpEntity entity) {
        String result = "";
        try {
            result = new String(EntityUtils.toByteArray(entity), "UTF-8");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return result;
    }

    /**
     * 获得单一httpclient对象
     * 
     * @return client对象
     */
    protected synchronized static HttpClient getHttpClient() {
        // Built once under the class lock, so concurrent first calls share one client; later
        // changes to httpParams do not affect it.
        if (httpClient == null) {
            // 15 seconds, used for connect, socket read and waiting for a pooled connection.
            int timeOut = 15 * 1000;

            HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
            HttpConnectionParams.setSoTimeout(httpParams, timeOut);
            ConnManagerParams.setTimeout(httpParams, timeOut);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(15000));
            ConnManagerParams.setMaxTotalConnections(httpParams, 100);
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            HttpConnectionParams.setTcpNoDelay(httpParams, true);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A thread-safe connection manager lets the single client serve requests from many
            // threads at once.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(ccm, httpParams);
        }
        return httpClient;
    }

    // 不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original Throwable is thrown as is;
        // the declared RuntimeException return exists only so callers can write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
