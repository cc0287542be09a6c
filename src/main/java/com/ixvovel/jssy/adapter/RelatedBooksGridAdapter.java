/*
 * Feeds a grid of related books, each cell a horizontally centred 168x224-unit cover above the
 * book name. Layout and font size are computed once in the constructor and shared by all cells.
 * Covers load through the universal ImageLoader from a fixed cover base URL plus each book's
 * mCoverurl, with no display options passed.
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
import com.ixvovel.jssy.utils.CalculateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相关书籍适配器
 */
public class RelatedBooksGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Book> list;
	private RelativeLayout.LayoutParams iconLp;
	private int fontSize;
	public RelatedBooksGridAdapter(Context context, List<Book> subList) {
		mContext = context;
		list = subList;
		iconLp = CalculateUtil.calculateParams(168, 224);
		// The centring rule lives on the shared params object, so every cell's cover is centred
		// the same way.
		iconLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fontSize = ScreenAdapter.calcWidth(25);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_relatedbooks_layout, null);
			holder.center_book_name = (TextView) convertView.findViewById(R.id.center_book_name);
			holder.book_icon = (ImageView) convertView.findViewById(R.id.book_icon);
			holder.book_icon.setLayoutParams(iconLp);
			holder.center_book_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Book bookDetail = list.get(position);
		// A null entry skips binding, leaving the recycled cell's previous name and cover.
		if(bookDetail != null){
			String bookName = bookDetail.mName;
			String coverurl = bookDetail.mCoverurl;
			// An empty name or cover URL clears the recycled row's previous text or shows the
			// default image.
			if(!StringUtils.isEmpty(bookName)){
				holder.center_book_name.setText(bookName);
			}else{
				holder.center_book_name.setText("");
			}
			if(!StringUtils.isEmpty(coverurl)){
				ImageLoader.getInstance().displayImage("http://203.0.113.10/bookstore/covers/" + coverurl, holder.book_icon);
			}else{
				holder.book_icon.setImageResource(R.drawable.temp_default_free);
			}
		}
		
		return convertView;
	}
	/**
	 * Keeps the cell's two views, found once at inflation and stored as the cell's tag.
	 */
	private class ViewHolder {

		private ImageView book_icon;
		private TextView center_book_name;
	}

}
