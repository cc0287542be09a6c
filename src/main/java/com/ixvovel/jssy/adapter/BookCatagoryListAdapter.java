/*
 * Binds the books of a category to rows showing cover, name, author and description, with no click
 * actions attached. Layout params and font sizes are computed once in the constructor and applied
 * only when a row is first inflated; later binds reuse the view holder kept in the row's tag and
 * just refill the cover and text.
 */
package com.ixvovel.jssy.adapter;

import android.annotation.SuppressLint;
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

public class BookCatagoryListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Book> mList;
	private RelativeLayout.LayoutParams iconLp;
	private int fontSize_name, fontSize, fontSize_des;
	private MyApplication myapp;

	/**
	 * The cover size is fixed at 168 by 224 through CalculateUtil, and the margins of 50, 50 and
	 * 15 are raw pixels, not dip-converted; one params object is shared by every row's image.
	 */
	public BookCatagoryListAdapter(Context context, ArrayList<Book> result) {
		this.mContext = context;
		this.mList = result;
		iconLp = CalculateUtil.calculateParams(168, 224);
		iconLp.topMargin = 50;
		iconLp.bottomMargin = 50;
		iconLp.leftMargin = 15;
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		fontSize_name = ScreenAdapter.calcWidth(30);
		fontSize = ScreenAdapter.calcWidth(25);
		fontSize_des = ScreenAdapter.calcWidth(20);
		myapp = (MyApplication)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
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
		// Inflation and sizing happen only for new rows; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_catagory_booklist_layout, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.textView_author = (TextView) convertView
					.findViewById(R.id.textView_author);
			holder.textView_content = (TextView) convertView
					.findViewById(R.id.textView_content);
			holder.imageView.setLayoutParams(iconLp);
			holder.textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_name);
			holder.textView_author.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize);
			holder.textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_des);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Book bookDetail = mList.get(position);
		if (bookDetail != null) {
			String coverurl = bookDetail.mCoverurl;
			String bookName = bookDetail.mName;
			String bookauthors = bookDetail.mBookauthors;
			String description = bookDetail.mDescription;
			// An empty cover name shows the bundled default image; otherwise the trimmed name is
			// appended to a fixed URL prefix and loaded with the application's display options.
			if (!StringUtils.isEmpty(coverurl)) {
				
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/bookstore/covers/" + coverurl.trim(),
						holder.imageView,myapp.options);
			} else {
				holder.imageView.setImageResource(R.drawable.temp_default_free);
			}
			// Each field is cleared when empty so a recycled row does not show the previous book's
			// text; the author gets a "作者:" (author) prefix.
			if (!StringUtils.isEmpty(bookName)) {
				holder.textView_name.setText(bookName);
			} else {
				holder.textView_name.setText("");
			}
			if (!StringUtils.isEmpty(bookauthors)) {
				holder.textView_author.setText("作者:" + bookauthors);
			} else {
				holder.textView_author.setText("");
			}
			if (!StringUtils.isEmpty(description)) {
				holder.textView_content.setText(description);
			} else {
				holder.textView_content.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's views so lookups run only on inflation.
	 */
	private class ViewHolder {
		private ImageView imageView;
		private TextView textView_name, textView_author, textView_content;
	}
}
