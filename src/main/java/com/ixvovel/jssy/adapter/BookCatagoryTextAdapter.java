/*
 * Lists child category names as text rows and colors the row at the position given to the
 * constructor blue and every other row black. The highlighted position is fixed for the adapter's
 * lifetime, since nothing changes mPosition after construction.
 */
package com.ixvovel.jssy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.BookChildCategory;

import java.util.ArrayList;

public class BookCatagoryTextAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BookChildCategory> mList;
	private int fontSize;
	private int mPosition;

	public BookCatagoryTextAdapter(Context context,
	        ArrayList<BookChildCategory> list, int position) {
		this.mContext = context;
		this.mList = list;
		this.mPosition = position;
		// Computed once and applied in pixels only when a row is inflated.
		fontSize = ScreenAdapter.calcWidth(34);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
			        R.layout.item_allcatagory_layout, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookChildCategory acatagory = mList.get(position);
		if (acatagory != null) {

			String name = acatagory.mChildCatagoryName;
			if (!StringUtils.isEmpty(name)) {
				holder.tv_name.setText(name);
			}
		}
		
		// The color is set on every bind so a recycled row that was highlighted turns black again;
		// with mPosition 2, only row 2 is blue.
		if (mPosition == position) {
			holder.tv_name.setTextColor(mContext.getResources().getColor(
			        R.color.blue));
		} else {
			holder.tv_name.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	/**
	 * Holds the single name view so it is looked up only on inflation.
	 */
	private class ViewHolder {
		private TextView tv_name;
	}
}
