/*
 * Sends form POSTs on one background thread, optionally through an HTTP proxy captured from system
 * properties. post reads only the kept Proxy, so initProxyInfo must run again after those
 * properties change. The executor has a single thread, so requests run one at a time in submission
 * order, and a slow request holds back every later one.
 */
package com.misarel.android.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtil {
	static final String LOG_TAG = HttpUtil.class.getName();
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	/**
	 * volatile so the sender thread sees a Proxy set or cleared on another thread.
	 */
	private static volatile Proxy proxy;

	/**
	 * Keeps the system's HTTP proxy, if one is set, for later posts.
	 */
	public static void initProxyInfo() {
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (StringUtil.isEmpty(host)) {
			proxy = null;
		} else {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host,
					StringUtil.isEmpty(port) ? 80 : Integer.parseInt(port)));
		}
	}

	/**
	 * POSTs the fields form-encoded (null as ""), off the calling thread, in call order, through the
	 * proxy when one is kept. A failure is logged.
	 */
	public static void post(final String url, final Map<String, String> fields) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> field : fields.entrySet()) {
						if (body.length() > 0) body.append('&');
						String value = field.getValue() == null ? "" : field.getValue();
						// Example: {a="x y", b=null} becomes a=x+y&b= in the body.
						body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(value, "UTF-8"));
					}
					// Read once, so the null check and the connection use the same value.
					Proxy p = proxy;
					HttpURLConnection conn = (HttpURLConnection) (p == null
							? new URL(url).openConnection() : new URL(url).openConnection(p));
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					Log.i(LOG_TAG, "POST " + url + " -> " + conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
					Log.w(LOG_TAG, "POST " + url + " failed: " + e);
				}
			}
		});
	}
}
