/*
 * Shows books as grid cells, each with a cover, name, author, current price and struck-through
 * original price. The constructor computes one shared cover LayoutParams and two scaled font
 * sizes. getView applies them once per inflated cell and caches the child views in a ViewHolder
 * tag. Every bind sets each field either to data or to an explicit default, so recycled cells do
 * not carry stale text. Covers load asynchronously through ImageLoader from a fixed server base
 * path joined to the book's cover url.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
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

import java.util.ArrayList;

public class BookGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Book> mList;
	/**
	 * Text size for the name and author, in pixels scaled from base width 24.
	 */
	private int fontSize = 0;
	private int fontSize_16;
	/**
	 * A single LayoutParams instance, sized from 168 by 224 base units, that is set on every
	 * cell's cover view.
	 */
	private RelativeLayout.LayoutParams iconLp;
	public BookGridAdapter(Context mContext, ArrayList<Book> result) {
		this.mContext = mContext;
		this.mList = result;
		iconLp = CalculateUtil.calculateParams(168, 224);
		fontSize = ScreenAdapter.calcWidth(24);
		fontSize_16 = ScreenAdapter.calcWidth(16);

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
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bookgrid_layout, null);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.center_book_name);
			holder.tv_author = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.book_icon = (ImageView) convertView
					.findViewById(R.id.book_icon);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_ori_price = (TextView) convertView.findViewById(R.id.tv_oriprice);

			// Every cover shares iconLp, so changing it after construction would resize all covers
			// at once.
			holder.book_icon.setLayoutParams(iconLp);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.tv_author.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_16);
			holder.tv_ori_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_16);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null book skips binding, leaving a recycled cell with its previous contents.
		Book book = mList.get(position);
		if (book != null) {
			String name = book.mName;
			String bookauthors = book.mBookauthors;
			String coverurl = book.mCoverurl;
			String promotionPrice = book.mNowPrice;
			String oriPrice = book.mPrice;
			if (!StringUtils.isEmpty(name)) {
				holder.tv_name.setText(name);
			} else {
				holder.tv_name.setText("");
			}
			if (!StringUtils.isEmpty(bookauthors)) {
				holder.tv_author.setText(bookauthors);
			} else {
				holder.tv_author.setText("");
			}
			if (!StringUtils.isEmpty(coverurl)) {
				// The cover path is trimmed and appended to the base URL, and the image is loaded
				// asynchronously into the view.
				ImageLoader.getInstance().displayImage("http://203.0.113.10/store/bsdsc/"+coverurl.trim(),
						holder.book_icon);
			} else {
				holder.book_icon.setImageResource(R.drawable.temp_default_free);
			}
			// The price counts as free when it is empty or exactly "0.0" after trimming. For
			// example, "12.5" shows "￥12.5" in red, while "0" is not "0.0" and so shows "￥0"
			// rather than the blue free label.
			if(!StringUtils.isEmpty(promotionPrice)&&!promotionPrice.trim().equals("0.0")){
				holder.tv_price.setText("￥"+promotionPrice);
				holder.tv_price.setTextColor(mContext.getResources().getColor(
						R.color.red_money_color));
			}else{
				holder.tv_price.setText("免费");
				holder.tv_price.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}
			// The original price follows the same emptiness and "0.0" test, and the strikethrough
			// span covers the whole string including the currency sign.
			if(!StringUtils.isEmpty(oriPrice)&&!oriPrice.trim().equals("0.0")){
				SpannableString ss = new SpannableString("￥"+oriPrice);
				StrikethroughSpan ss1=new StrikethroughSpan();//删除线
			    ss.setSpan(ss1, 0,ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_ori_price.setText(ss);
			}else{
				holder.tv_ori_price.setText("");
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name;
		private TextView tv_author;
		private TextView tv_price;
		private TextView tv_ori_price;
		private ImageView book_icon;

	}

}
