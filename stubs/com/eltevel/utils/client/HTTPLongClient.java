/*
 * Stand-in for the maker's HTTP client: the JDK's HttpURLConnection with static timeouts. GET, or
 * POST of the params as a form; the body is decoded in the encoding given. Failures are thrown as
 * IllegalStateException.
 */
package com.eltevel.utils.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HTTPLongClient {
	private static int soTimeout = 5000;
	private static int connectTimeout = 5000;

	public static void setSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	public static void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public static String getUrlContent(String url, boolean get, String encoding) {
		return getUrlContent(url, get, null, encoding);
	}

	public static String getUrlContent(String url, boolean get, Map<String, Object> params, String encoding) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			if (!get) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), encoding));
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes(encoding));
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(in.readAllBytes(), encoding);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("request failed: " + url, e);
		}
	}
}
