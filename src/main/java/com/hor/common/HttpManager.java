/*
 * Blocking HTTP helpers built on HttpURLConnection: text GET, form POST, download to a file, and a
 * network-state check. GET and POST open a connection through open and read the whole body through
 * read. read buffers the body in memory, decodes it with the given charset and then disconnects. A
 * download streams to the file with the same copy loop. Every network helper catches any exception
 * and returns null, so an HTTP error status that makes getInputStream throw looks the same to
 * callers as a network failure.
 */
package com.hor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步 HTTP（HttpURLConnection，遵从 JVM 代理设置）；失败时返回 null
 */
public class HttpManager {

	public static String getUrlContent(String url, String charset) {
		try {
			HttpURLConnection conn = open(url);
			return read(conn, charset);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The body is built as key=value pairs joined by '&', each part URL-encoded as UTF-8. A null
	 * value is sent empty, so {q: null} becomes "q=". Pairs follow HashMap iteration order, which
	 * is not fixed.
	 */
	public static String postDataToUrl(String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(value, "utf-8"));
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("utf-8"));
			os.close();
			return read(conn, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 下载到 savePath，成功返回 savePath */
	public static String downLoadResource(String url, String savePath) {
		File file = new File(savePath);
		try {
			HttpURLConnection conn = open(url);
			// The parent folders are created before any data arrives, so savePath may point into a
			// folder that does not exist yet.
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				copy(is, os);
			} finally {
				os.close();
				is.close();
			}
			return savePath;
		} catch (Exception e) {
			// A failed download deletes any partly written file, so a truncated copy is not left
			// at savePath.
			file.delete();
			return null;
		}
	}

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}

	private static HttpURLConnection open(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	private static String read(HttpURLConnection conn, String charset) throws IOException {
		try {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				copy(is, bos);
			} finally {
				is.close();
			}
			return new String(bos.toByteArray(), charset);
		} finally {
			// disconnect sits in finally, so the connection is released whether reading succeeds
			// or throws.
			conn.disconnect();
		}
	}

	/**
	 * Streams in 8 KB chunks until read returns -1. Neither stream is closed here; the callers do
	 * that.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
	}
}
