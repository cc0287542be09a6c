/*
 * Lists subjects as rows with a cropped picture on the left and the mDes text on the right. mImage
 * is loaded through the shared ImageLoader with the application's rounded options. All sizes come
 * from the 640-pixel design and are computed once in the constructor. Each row is built in code,
 * its views are kept in a ViewHolder tag, and the row is rebound when reused.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.bean.Subject;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 专题列表适配器：左为专题图片(mImage)，右为名称(mDes)
 */
public class SubjectAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Subject> mList;
	private LinearLayout.LayoutParams iconLp;
	private int fontSize;
	private int rowHeight;
	private MyApplication myapp;

	public SubjectAdapter(Context context, ArrayList<Subject> list) {
		mContext = context;
		mList = list;
		// This one LayoutParams object is shared by the image of every row, so changing it would
		// resize all of them. The size is 200 by 110 design pixels, which is 338 by 186 on a
		// 1080-pixel screen.
		iconLp = new LinearLayout.LayoutParams(ScreenAdapter.calcWidth(200), ScreenAdapter.calcWidth(110));
		// The 15 dp right margin keeps the picture apart from the text.
		iconLp.rightMargin = ConversionUtil.dip2px(context, 15);
		fontSize = ScreenAdapter.calcWidth(32);
		rowHeight = ScreenAdapter.calcWidth(140);
		myapp = (MyApplication) context.getApplicationContext();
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
			LinearLayout row = new LinearLayout(mContext);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(ConversionUtil.dip2px(mContext, 15), 0, 0, 0);
			holder.imageView = new ImageView(mContext);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(holder.imageView, iconLp);
			holder.tv_name = new TextView(mContext);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.tv_name.setTextColor(Color.BLACK);
			row.addView(holder.tv_name);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Subject subject = mList.get(position);
		holder.tv_name.setText(subject.mDes);
		// The image is requested on every bind, so a reused row's old picture is replaced by this
		// subject's picture.
		ImageLoader.getInstance().displayImage(subject.mImage, holder.imageView, myapp.rouned_options);
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView tv_name;
	}
}
