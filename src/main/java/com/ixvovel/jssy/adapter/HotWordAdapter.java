/*
 * Shows the mWord of each HotWord as a single TextView row. Rows are built in code with a height
 * and font size scaled from the 640-pixel design and a 15 dp left inset, and the list reuses them.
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
import com.ixvovel.jssy.bean.HotWord;
import com.ixvovel.jssy.utils.ConversionUtil;

import java.util.ArrayList;

/**
 * 热词列表适配器
 */
public class HotWordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HotWord> mList;
	private int fontSize;
	private int rowHeight;

	public HotWordAdapter(Context context, ArrayList<HotWord> list) {
		mContext = context;
		mList = list;
		fontSize = ScreenAdapter.calcWidth(28);
		// Row height from the 60-pixel design size. For example, a 960-pixel-wide screen gives 90.
		rowHeight = ScreenAdapter.calcWidth(60);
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
		// A recycled row is the TextView built below, so on reuse only its text changes.
		TextView tv_word = (TextView) convertView;
		if (tv_word == null) {
			tv_word = new TextView(mContext);
			tv_word.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
			tv_word.setGravity(Gravity.CENTER_VERTICAL);
			tv_word.setPadding(ConversionUtil.dip2px(mContext, 15), 0, 0, 0);
			tv_word.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			tv_word.setTextColor(Color.BLACK);
		}
		tv_word.setText(mList.get(position).mWord);
		return tv_word;
	}
}
