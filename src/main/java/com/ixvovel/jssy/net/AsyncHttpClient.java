/*
 * Runs each GET or POST on a new background thread through HttpManager and delivers the result on
 * the main looper. The handler gets onFailure when the content is null and onSuccess with the body
 * otherwise.
 */
package com.ixvovel.jssy.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hor.common.HttpManager;

import java.io.IOException;

/**
 * 在工作线程里发 HTTP 请求（HttpManager），结果回到主线程
 */
public class AsyncHttpClient {

	/**
	 * Bound to the main looper, so callbacks run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncHttpClient(Context context) {
	}

	public void get(Context context, final String url, AsyncHttpResponseHandler handler) {
		send(url, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(url, params, handler);
	}

	private void send(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		new Thread() {
			@Override
			public void run() {
				// Null params selects a GET read as UTF-8. Otherwise the form fields are posted.
				final String content = params == null ? HttpManager.getUrlContent(url, "utf-8")
						: HttpManager.postDataToUrl(url, params.params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (content == null) {
							// On failure the content argument is always null.
							handler.onFailure(new IOException("request failed: " + url), null);
						} else {
							handler.onSuccess(content);
						}
					}
				});
			}
		}.start();
	}
}
