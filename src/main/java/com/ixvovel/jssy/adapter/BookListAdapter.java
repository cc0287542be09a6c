/*
 * Binds Book entries into rows of a striped book list, each row showing a cover, name, author,
 * description and two prices. The constructor precomputes the row height, the cover LayoutParams,
 * five font sizes and the gray stripe color. getView sets these on a row only when it is first
 * inflated, and a ViewHolder kept in the view tag saves the lookups on reuse. On every bind the
 * background is chosen by position parity and each field is either filled or cleared. Covers load
 * through ImageLoader with display options held by the application object.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Book> mList;
	private RelativeLayout.LayoutParams iconLp;
	private int calcHeight;
	private int fontSize_name;
	private int fontSize_author;
	private int fontSize_des;
	private int fontSize_price;
	private int fontSize_ori_price;
	private int item_gray_bg;
	private MyApplication myapp;

	public BookListAdapter(Context context, ArrayList<Book> result) {
		this.mContext = context;
		this.mList = result;
		// The cover size comes from shared constants and is scaled by CalculateUtil. It gets a
		// 15dp left margin converted to pixels and is centered vertically in the row, and this one
		// instance is shared by every row.
		iconLp = CalculateUtil.calculateParams(Constants.COVER_WIDTH, Constants.COVER_HEIGHT);
		iconLp.leftMargin = ConversionUtil.dip2px(mContext, 15);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The row height is scaled like the fonts, so rows keep their proportion across screen
		// widths.
		calcHeight = ScreenAdapter.calcWidth(Constants.ITEM_HEIGHT);
		fontSize_name = ScreenAdapter.calcWidth(36);
		fontSize_author = ScreenAdapter.calcWidth(28);
		fontSize_des = ScreenAdapter.calcWidth(20);
		fontSize_price = ScreenAdapter.calcWidth(25);
		fontSize_ori_price = ScreenAdapter.calcWidth(19);
		// The application object is kept only for its image display options used in getView.
		myapp = (MyApplication) context.getApplicationContext();
		// The stripe color is resolved once here instead of on every bind.
		item_gray_bg = mContext.getResources().getColor(R.color.item_gray_bg);
		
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_booklist_layout, null);
			holder.item_layout=convertView.findViewById(R.id.item_layout);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.textView_author = (TextView) convertView
					.findViewById(R.id.textView_author);
			holder.textView_content = (TextView) convertView
					.findViewById(R.id.textView_content);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_ori_price = (TextView) convertView.findViewById(R.id.tv_ori_price);

			// The row gets full width and the scaled height. LinearLayout params are used, so the
			// layout's parent is expected to be a LinearLayout.
			holder.item_layout.setLayoutParams(new
					 LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				calcHeight));
			
			holder.imageView.setLayoutParams(iconLp);
			holder.textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_name);
			holder.textView_author.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_author);
			holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_price);
			holder.textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_des);
			holder.tv_ori_price.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize_ori_price);
			
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The stripe is set before the null check, so every row is striped, including one whose
		// book is null. Positions 0, 2 and 4 are white, and 1, 3 and 5 take the gray stripe.
		if(position%2==0){
			holder.item_layout
			.setBackgroundColor(
					Color.WHITE);
		}else{
			holder.item_layout
			.setBackgroundColor(item_gray_bg);
		}

		// A null book keeps the recycled row's earlier text and cover, though the stripe still
		// updates.
		Book bookDetail = mList.get(position);
		if (bookDetail != null) {
			String coverurl = bookDetail.mCoverurl;
			String bookName = bookDetail.mName;
			String bookauthors = bookDetail.mBookauthors;
			String description = bookDetail.mDescription;
			String promotionPrice = bookDetail.mNowPrice;
			String oriPrice = bookDetail.mPrice;

			if (!StringUtils.isEmpty(coverurl)) {
				// The trimmed cover path is joined to the base URL and loaded with the
				// application's display options.
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/store/bsdsc/" + coverurl.trim(),
						holder.imageView,myapp.options);
			}else{
				holder.imageView.setImageResource(R.drawable.temp_default_free);
			}
			if (!StringUtils.isEmpty(bookName)) {
				holder.textView_name.setText(bookName);
			} else {
				holder.textView_name.setText("");
			}
			if (!StringUtils.isEmpty(bookauthors)) {
				holder.textView_author.setText(bookauthors);
			} else {
				holder.textView_author.setText("");
			}
			if (!StringUtils.isEmpty(description)) {
				// A fixed label is prepended to the description, and an empty description clears
				// the view rather than showing the label alone.
				holder.textView_content.setText("简介："+description);
			} else {
				holder.textView_content.setText("");
			}
			// Empty or "0.0" after trimming means free, shown in blue. Any other value shows the
			// currency sign and the raw string in red, so "9.9" becomes "￥9.9".
			if (!StringUtils.isEmpty(promotionPrice)
					&& !promotionPrice.trim().equals("0.0")) {
				holder.tv_price.setText("￥" + promotionPrice);
				holder.tv_price.setTextColor(mContext.getResources().getColor(
						R.color.red_money_color));
			} else {
				holder.tv_price.setText("免费");
				holder.tv_price.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}
			// The same test applies to the original price. A valid value is struck through end to
			// end, and otherwise the view is cleared.
			if (!StringUtils.isEmpty(oriPrice)
					&& !oriPrice.trim().equals("0.0")) {
				SpannableString ss = new SpannableString("￥" + oriPrice);
				StrikethroughSpan ss1 = new StrikethroughSpan();// 删除线
				ss.setSpan(ss1, 0, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_ori_price.setText(ss);
			} else {
				holder.tv_ori_price.setText("");
			}

		}

		return convertView;
	}

	private class ViewHolder {
		private View item_layout;
		private ImageView imageView;
		private TextView textView_name;
		private TextView textView_author;
		private TextView textView_content;
		private TextView tv_price;
		private TextView tv_ori_price;

	}

}
