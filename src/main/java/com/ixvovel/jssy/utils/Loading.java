package com.ixvovel.jssy.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixvovel.jssy.customview.XListView;

/**
 * Ends a list's refresh or load-more.
 */
public class Loading {

	/** Stops both, and shows the time of this refresh. */
	public static void loadFinish(XListView listView, Context context) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
	}
}
