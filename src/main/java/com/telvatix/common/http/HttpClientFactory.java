package com.telvatix.common.http;

import android.content.Context;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One DefaultHttpClient for the whole app, so the login's session cookie goes with every later
 * request. Its connection manager is thread-safe: the task threads and the photo loader share it.
 */
public class HttpClientFactory {

	private static DefaultHttpClient httpClient;

	public static DefaultHttpClient getHttpClient(Context context) {
		return getHttpClient();
	}

	public static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			// a connection left unreleased fails later requests instead of hanging them
			ConnManagerParams.setTimeout(params, 30000);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		}
		return httpClient;
	}
}
