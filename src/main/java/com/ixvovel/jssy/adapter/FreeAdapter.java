/*
 * Binds free-book records to list rows with a cover, name, author and description. Sizes are
 * scaled once per adapter through ScreenAdapter and CalculateUtil and shared by every row. Covers
 * load through the universal ImageLoader from a fixed cover base URL joined to each book's
 * mCoverurl, using the display options held by MyApplication. Books without a cover URL show the
 * default image.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 免费书籍listview适配器
 */
public class FreeAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Book> mList;
	private RelativeLayout.LayoutParams iconLp;
	private RelativeLayout.LayoutParams right_params;
	private int fontSize;
	private int fontSize_30;
	private int fontSize_25;
	private MyApplication myapp;
	public FreeAdapter(Context context, ArrayList<Book> result) {
		mContext = context;
		mList = result;
		// Design sizes 36, 30 and 25 are used for the name, author and description text.
		fontSize = ScreenAdapter.calcWidth(36);
		fontSize_30 = ScreenAdapter.calcWidth(30);
		fontSize_25 = ScreenAdapter.calcWidth(25);
		iconLp = CalculateUtil.calculateParams(168, 224);
		right_params = CalculateUtil.calculateParams(140, 224);
		// Pins the text block to the row's right edge; it is 224 units tall, the same height as
		// the cover.
		right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		myapp = (MyApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Returns null for every position, as getItemId returns 0, so callers must read books from the
	 * list they passed in.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_free_layout,null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.right_layout = convertView.findViewById(R.id.right_layout);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
			viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			viewHolder.imageView.setLayoutParams(iconLp);
			viewHolder.right_layout.setLayoutParams(right_params);
			viewHolder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			viewHolder.tv_author.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_30);
			viewHolder.tv_des.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_25);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Book book = mList.get(position);
		// A null entry skips binding, so a recycled row keeps whatever it last showed.
		if(book != null){
			String bookName = book.mName;
			String coverurl = book.mCoverurl;
			String bookauthors = book.mBookauthors;
			String mDescription = book.mDescription;
			// Empty fields clear the text, so a recycled row shows none of the previous book's name,
			// author or description.
			if(!StringUtils.isEmpty(bookName)){
				viewHolder.tv_name.setText(bookName);
			}else{
				viewHolder.tv_name.setText("");
			}
			if(!StringUtils.isEmpty(bookauthors)){
				viewHolder.tv_author.setText(bookauthors);
			}else{
				viewHolder.tv_author.setText("");
			}
			if(!StringUtils.isEmpty(mDescription)){
				viewHolder.tv_des.setText(mDescription);
			}else{
				viewHolder.tv_des.setText("");
			}
			if(!StringUtils.isEmpty(coverurl)){
				// mCoverurl is appended directly to the base path, so it must be a path relative
				// to the covers folder.
				ImageLoader.getInstance().displayImage("http://203.0.113.10/bookstore/covers/" + coverurl, viewHolder.imageView, myapp.options);
			}else{
				viewHolder.imageView.setImageResource(R.drawable.temp_default_free);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once at inflation and kept as the row's tag.
	 */
	private class ViewHolder {

		private ImageView imageView;
		private View right_layout;
		private TextView tv_name;
		private TextView tv_author;
		private TextView tv_des;
	}
}
