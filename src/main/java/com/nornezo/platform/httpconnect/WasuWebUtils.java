package com.nornezo.platform.httpconnect;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The platform's HTTP: GET with query parameters and POST of a body, over one shared client that
 * release() shuts down (the next call makes a new one). Every request carries the cookies set with
 * WasuColumn.setCookie. An answer with an error status throws IOException.
 */
public class WasuWebUtils {

	private static final int TIMEOUT = 10000;

	/** Cookies sent with every request, by name. */
	public static final Map<String, String> cookies = new ConcurrentHashMap<String, String>();

	private static DefaultHttpClient client;

	/** GET of url with the params (those with a value) added to its query. */
	public static String doGet(String url, Map<String, String> params) throws IOException {
		if (params != null && !params.isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() == null) {
					continue;
				}
				query.append(query.length() == 0 ? "" : "&").append(encode(param.getKey())).append('=')
						.append(encode(param.getValue()));
			}
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return execute(new HttpGet(url), "UTF-8", TIMEOUT, TIMEOUT);
	}

	public static String doPost(String url, String charset, byte[] body, int connTimeout, int readTimeout)
			throws IOException {
		HttpPost post = new HttpPost(url);
		ByteArrayEntity entity = new ByteArrayEntity(body);
		entity.setContentType("text/xml; charset=" + charset);
		post.setEntity(entity);
		return execute(post, charset, connTimeout, readTimeout);
	}

	public static synchronized void release() {
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}

	private static synchronized DefaultHttpClient client() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		}
		return client;
	}

	private static String execute(HttpRequestBase request, String charset, int connTimeout, int readTimeout)
			throws IOException {
		HttpConnectionParams.setConnectionTimeout(request.getParams(), connTimeout);
		HttpConnectionParams.setSoTimeout(request.getParams(), readTimeout);
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, String> c : cookies.entrySet()) {
			cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
		}
		if (cookie.length() > 0) {
			request.setHeader("Cookie", cookie.toString());
		}
		HttpResponse response = client().execute(request);
		String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), charset);
		int status = response.getStatusLine().getStatusCode();
		if (status >= 300) {
			throw new IOException("HTTP " + status + " from " + request.getURI());
		}
		return text;
	}

	/** URL-encoded, with spaces as %20 so that a '+' in a value stays a '+'. */
	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}
}
