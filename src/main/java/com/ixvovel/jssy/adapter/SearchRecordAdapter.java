/*
 * Shows the text of each SearchRecord as a single TextView row, in list order. A row is built in
 * code once, sized from the 640-pixel design (row 70, font 28) with a 15 dp left inset, and only
 * its text changes when the list reuses it.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.bean.SearchRecord;
import com.ixvovel.jssy.utils.ConversionUtil;

import java.util.ArrayList;

/**
 * 本地搜索历史适配器，行序与列表一致
 */
public class SearchRecordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SearchRecord> mList;
	private int fontSize;
	private int rowHeight;

	public SearchRecordAdapter(Context context, ArrayList<SearchRecord> list) {
		mContext = context;
		mList = list;
		fontSize = ScreenAdapter.calcWidth(28);
		// Row height from the 70-pixel design size. For example, a 960-pixel-wide screen gives
		// 105.
		rowHeight = ScreenAdapter.calcWidth(70);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a row this adapter made earlier, so the cast to TextView holds.
		TextView tv_record = (TextView) convertView;
		if (tv_record == null) {
			tv_record = new TextView(mContext);
			tv_record.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
			tv_record.setGravity(Gravity.CENTER_VERTICAL);
			tv_record.setPadding(ConversionUtil.dip2px(mContext, 15), 0, 0, 0);
			tv_record.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			tv_record.setTextColor(Color.BLACK);
		}
		tv_record.setText(mList.get(position).getRecord());
		return tv_record;
	}
}
