/*
 * Binds a collection of books to rows with cover, name, author, description, current and original
 * price, and a checkbox shown only in delete mode. setDeleteMode switches the mode, and rows pick
 * it up on their next getView. In delete mode each checkbox writes the book's isSeleted flag and
 * sends the owner's Handler a message with the Book as obj, what 1 when checked and 2 when
 * unchecked, so the owner can track the selection.
 */
package com.ixvovel.jssy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class BookCollectionAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Book> mList;
	private RelativeLayout.LayoutParams iconLp;
	private int fontSize_name, fontSize_author, fontSize_des, fontSize_price,
	fontSize_ori_price;
	private MyApplication myapp;
	private int item_gray_bg;
	/**
	 * Read both when a row is bound and inside the checkbox listeners.
	 */
	private boolean mIsDel = false;
	private int calcHeight;
	/**
	 * The owner's handler that receives the selection messages.
	 */
	private Handler mHandler;

	public BookCollectionAdapter(Context context, ArrayList<Book> result,
			Handler handler) {
		this.mContext = context;
		this.mList = result;
		this.mHandler = handler;
		iconLp = CalculateUtil.calculateParams(Constants.COVER_WIDTH, Constants.COVER_HEIGHT);
		iconLp.leftMargin = ConversionUtil.dip2px(mContext, 15);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		calcHeight = ScreenAdapter.calcWidth(Constants.ITEM_HEIGHT);
		fontSize_name = ScreenAdapter.calcWidth(36);
		fontSize_author = ScreenAdapter.calcWidth(28);
		fontSize_des = ScreenAdapter.calcWidth(20);
		fontSize_price = ScreenAdapter.calcWidth(25);
		fontSize_ori_price = ScreenAdapter.calcWidth(19);
		myapp = (MyApplication) context.getApplicationContext();
		item_gray_bg = context.getResources().getColor(R.color.item_gray_bg);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_booklist_layout, null);
			holder.item_layout = convertView.findViewById(R.id.item_layout);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.textView_author = (TextView) convertView
					.findViewById(R.id.textView_author);
			holder.textView_content = (TextView) convertView
					.findViewById(R.id.textView_content);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_ori_price = (TextView) convertView
					.findViewById(R.id.tv_ori_price);

			holder.item_layout.setLayoutParams(new LinearLayout.LayoutParams(-1,
					calcHeight));
			// iconLp is one object shared by every row, so the rule placing the cover right of the
			// checkbox is added to it on each inflation and holds for all rows.
			iconLp.addRule(RelativeLayout.RIGHT_OF, R.id.checkBox1);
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

		// Even positions are white and odd ones item_gray_bg, e.g. rows 0 and 2 white, rows 1 and
		// 3 gray.
		if (position % 2 == 0) {
			holder.item_layout.setBackgroundColor(Color.WHITE);
		} else {
			holder.item_layout.setBackgroundColor(item_gray_bg);
		}

		if (mIsDel) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The listener is replaced on each bind so it uses this row's position; it rechecks
			// mIsDel because setChecked(false) in the non-delete branch can fire a listener left
			// from an earlier bind, and that must not send a message.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Any exception, such as a position no longer in the list, is caught
							// and ignored.
							try {
								if (mIsDel) {
									Book book = mList.get(position);
									if (isChecked) {
										book.isSeleted = true;
										Message msg = new Message();
										msg.what = 1;
										msg.obj = book;
										mHandler.sendMessage(msg);
									} else {
										book.isSeleted = false;
										Message msg = new Message();
										msg.what = 2;
										msg.obj = book;
										mHandler.sendMessage(msg);
									}
								}
							} catch (Exception e) {

							}

						}
					});
			// Because the listener is attached first, restoring a stored selection that differs
			// from the box's current state sends message 1 or 2 for this book again.
			Book book = mList.get(position);
			if (book != null) {
				holder.checkBox.setChecked(book.isSeleted);
			}
		} else {
			// Outside delete mode the box is unchecked and set to GONE so it takes no space.
			holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.GONE);
		}

		Book bookDetail = mList.get(position);
		if (bookDetail != null) {
			String coverurl = bookDetail.mCoverurl;
			String bookName = bookDetail.mName;
			String bookauthors = bookDetail.mBookauthors;
			String description = bookDetail.mDescription;
			String cur_price = bookDetail.mNowPrice;
			String ori_Price = bookDetail.mPrice;
			if (!StringUtils.isEmpty(coverurl)) {

				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/bookstore/covers/" + coverurl.trim(),
						holder.imageView, myapp.options);

			} else {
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
				holder.textView_content.setText("简介：" + description);
			} else {
				holder.textView_content.setText("");
			}
			// Only an empty current price or one that trims to exactly "0.0" counts as free: "0.0"
			// shows 免费 (free) in blue, "12.5" shows ￥12.5 in red, and other zero forms such as "0"
			// show as a price.
			if (!StringUtils.isEmpty(cur_price)
					&& !cur_price.trim().equals("0.0")) {
				holder.tv_price.setText("￥" + cur_price);
				holder.tv_price.setTextColor(mContext.getResources().getColor(
						R.color.red_money_color));
			} else {
				holder.tv_price.setText("免费");
				holder.tv_price.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}
			// The strikethrough covers the whole text including the ￥ sign, e.g. ￥20.0 crossed
			// out; an empty or "0.0" original price leaves the field blank.
			if (!StringUtils.isEmpty(ori_Price)
					&& !ori_Price.trim().equals("0.0")) {
				SpannableString ss = new SpannableString("￥" + ori_Price);
				ss.setSpan(new StrikethroughSpan(), 0, ss.length(), // 设置中间线
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_ori_price.setText(ss);
			} else {
				holder.tv_ori_price.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Only stores the flag; the list must be redrawn, for example with notifyDataSetChanged,
	 * before rows show or hide their checkboxes.
	 */
	public void setDeleteMode(boolean isDelete) {
		mIsDel = isDelete;
	}

	/**
	 * Caches the row's views so lookups and sizing run only on inflation.
	 */
	private class ViewHolder {
		private CheckBox checkBox;
		private ImageView imageView;
		private TextView textView_name, textView_author, textView_content,
				tv_price, tv_ori_price;
		private View item_layout;
	}

}
