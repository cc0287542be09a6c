/*
 * Collects POST form fields, which AsyncHttpClient reads directly from the map. A repeated key
 * replaces the earlier value.
 */
package com.ixvovel.jssy.net;

import java.util.HashMap;

/**
 * POST 表单参数
 */
public class RequestParams {

	final HashMap<String, String> params = new HashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}
}
