/*
 * Lists first-level category names from BookMainCatagory entries. Each row inflates
 * item_allcatagory_layout once and caches its name TextView in a ViewHolder tag. Font size and
 * colour are set only when a row is created; later calls only rebind the text.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.BookMainCatagory;

import java.util.ArrayList;

/**
 * 一级分类名称适配器
 */
public class CatagoryTextAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BookMainCatagory> mList;
	private int fontSize;

	public CatagoryTextAdapter(Context context, ArrayList<BookMainCatagory> list) {
		mContext = context;
		mList = list;
		// Font size in raw pixels from the 34-pixel design size. For example, a 1200-pixel-wide
		// screen gives 64.
		fontSize = ScreenAdapter.calcWidth(34);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout_* attributes on the inflated root are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_allcatagory_layout, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.tv_name.setTextColor(Color.BLACK);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every entry needs its category set, or this call throws on null.
		holder.tv_name.setText(mList.get(position).getmCatagory().mCatagoryName);
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name;
	}
}
