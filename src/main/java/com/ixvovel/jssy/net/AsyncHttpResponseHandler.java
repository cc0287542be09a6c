/*
 * Callers override these empty callbacks to receive a request's body or its failure.
 */
package com.ixvovel.jssy.net;

/**
 * 请求结果回调，在主线程调用
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
