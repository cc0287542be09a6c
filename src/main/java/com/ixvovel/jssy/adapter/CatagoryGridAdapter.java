/*
 * Fills a grid with one image cell per AD, loading each AD.URL through the shared ImageLoader with
 * the application's rounded display options. Each cell is a plain ImageView that is sized once
 * when created and reused by the grid.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.bean.AD;
import com.ixvovel.jssy.framework.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 广告图片网格适配器，AD.URL已是完整地址
 */
public class CatagoryGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AD> mList;
	private int cellHeight;
	private MyApplication myapp;

	public CatagoryGridAdapter(Context context, ArrayList<AD> list) {
		mContext = context;
		mList = list;
		// The cell height comes from the 140-pixel design height and is computed once here.
		cellHeight = ScreenAdapter.calcWidth(140);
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
		// convertView is a cell this adapter made earlier, so the cast holds. Only new cells get
		// layout params and crop scaling.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The image is requested on every call, new cell or recycled, so a reused cell switches to
		// this position's picture.
		ImageLoader.getInstance().displayImage(mList.get(position).URL, imageView, myapp.rouned_options);
		return imageView;
	}
}
