/*
 * Serves a fixed list of ready-made Views as ViewPager pages. The page key is the View itself,
 * added to the pager when instantiated and removed when destroyed.
 */
package com.ixvovel.jssy.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager页面适配器：第i页即list.get(i)
 */
public class PagerViewAdapter extends PagerAdapter {
	private ArrayList<View> mList;

	public PagerViewAdapter(ArrayList<View> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View as its key, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
