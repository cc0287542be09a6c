/*
 * Lists scanned books with a check box, a name and a path; each Book holds its own selection in
 * isSeleted. Tapping a row flips that flag, updates the box and sends the supplied Handler a
 * message whose obj is the Book and whose what is 1 when selected or 2 when cleared. Rows are
 * built in code once and reused. The holder records which position a row shows now, so the row's
 * single click listener acts on the right book.
 */
package com.ixvovel.jssy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hor.common.ScreenAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.utils.ConversionUtil;

import java.util.ArrayList;

/**
 * 扫描结果适配器：点一行切换选中，选中发what 1、取消发what 2，obj为该Book
 */
public class ImportResultBaseAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Book> mList;
	private Handler mHandler;
	private int fontSize_name, fontSize_path, rowHeight;

	public ImportResultBaseAdapter(Context context, ArrayList<Book> list, Handler handler) {
		mContext = context;
		mList = list;
		mHandler = handler;
		fontSize_name = ScreenAdapter.calcWidth(32);
		fontSize_path = ScreenAdapter.calcWidth(22);
		rowHeight = ScreenAdapter.calcWidth(120);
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
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(mContext);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = ConversionUtil.dip2px(mContext, 15);
			row.setPadding(pad, 0, pad, 0);
			holder.checkBox = new CheckBox(mContext);
			// The check box ignores clicks and focus so taps reach the row listener, which keeps
			// the box and isSeleted in step.
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			row.addView(holder.checkBox);
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			holder.tv_name = new TextView(mContext);
			holder.tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_name);
			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_name.setSingleLine(true);
			holder.tv_path = new TextView(mContext);
			holder.tv_path.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_path);
			holder.tv_path.setTextColor(Color.GRAY);
			holder.tv_path.setSingleLine(true);
			texts.addView(holder.tv_name);
			texts.addView(holder.tv_path);
			row.addView(texts);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read from the holder at click time, because a recycled row
					// may show a different book than when the listener was attached.
					Book book = mList.get(holder.position);
					book.isSeleted = !book.isSeleted;
					holder.checkBox.setChecked(book.isSeleted);
					// Message.obtain takes a pooled message aimed at mHandler. For example,
					// selecting a book sends what 1, and tapping it again sends what 2 with the
					// same Book.
					mHandler.sendMessage(Message.obtain(mHandler, book.isSeleted ? 1 : 2, book));
				}
			});
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This must be set on every bind, new or recycled, or a click would toggle the book the
		// row showed before.
		holder.position = position;
		Book book = mList.get(position);
		// The box is reset from the model on each bind, so a reused row does not keep the previous
		// book's check state.
		holder.checkBox.setChecked(book.isSeleted);
		holder.tv_name.setText(book.mName);
		holder.tv_path.setText(book.mPath);
		return convertView;
	}

	private class ViewHolder {
		private int position;
		private CheckBox checkBox;
		private TextView tv_name, tv_path;
	}
}
