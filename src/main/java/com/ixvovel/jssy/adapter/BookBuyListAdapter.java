/*
 * Binds a list of purchased Book records to rows showing cover, name, author and purchase date,
 * plus one button whose label and action follow each book's mIsRead state: 2 opens the stored
 * local copy, 0 starts a download, 1 shows it as in progress. A download click stores a fresh Book
 * record through BookDataManager, broadcasts Constants.ACTION_PROGRESS and runs a
 * BookDownLoadTask, which reports back through mHandler so the row switches to read or back to
 * download. getView also promotes state 0 to 2 when BookDataManager already holds the book, so the
 * list's Book objects carry the state between rebinds.
 */
package com.ixvovel.jssy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.utils.BookDownLoadTask;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ConversionUtil;
import com.ixvovel.jssy.utils.ReadUtil;
import com.ixvovel.jssy.utils.WifiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BookBuyListAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Held by reference, so the click handler, getView and mHandler all change mIsRead on these
	 * same Book objects, and a later rebind shows the updated state.
	 */
	private ArrayList<Book> mList;
	private RelativeLayout.LayoutParams iconLp;
	private int fontSize_name, fontSize, fontSize_des;
	private MyApplication myapp;
	private int item_gray_bg;
	/**
	 * One row height shared by every row, computed once from Constants.ITEM_HEIGHT.
	 */
	private int calcHeight;

	public BookBuyListAdapter(Activity context, ArrayList<Book> result,
			ArrayList<Book> bookList) {
		this.mContext = context;
		this.mList = result;
		// Layout params and pixel font sizes are computed once here and applied only when a row is
		// first inflated, with one params object shared by every cover image.
		calcHeight = ScreenAdapter.calcWidth(Constants.ITEM_HEIGHT);
		iconLp = CalculateUtil.calculateParams(Constants.COVER_WIDTH, Constants.COVER_HEIGHT);
		iconLp.leftMargin = ConversionUtil.dip2px(mContext, 15);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		fontSize_name = ScreenAdapter.calcWidth(36);
		fontSize = ScreenAdapter.calcWidth(28);
		fontSize_des = ScreenAdapter.calcWidth(20);
		myapp = (MyApplication) context.getApplicationContext();
		item_gray_bg = context.getResources().getColor(R.color.item_gray_bg);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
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
		// Views are inflated and sized only when no recycled row is given; otherwise the holder
		// kept in the view's tag is reused, and the sizes set earlier stay in place.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_bookbuylist_layout, null);
			holder.item_layout = convertView.findViewById(R.id.item_layout);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView_name = (TextView) convertView
					.findViewById(R.id.textView_name);
			holder.textView_author = (TextView) convertView
					.findViewById(R.id.textView_author);
			holder.textView_content = (TextView) convertView
					.findViewById(R.id.textView_content);
			holder.btn = (Button) convertView.findViewById(R.id.button1);
			holder.item_layout.setLayoutParams(new LinearLayout.LayoutParams(-1,
					calcHeight));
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
		// Even positions get white and odd ones item_gray_bg, e.g. rows 0 and 2 are white and rows
		// 1 and 3 gray.
		if (position % 2 == 0) {
			holder.item_layout.setBackgroundColor(Color.WHITE);
		} else {
			holder.item_layout.setBackgroundColor(item_gray_bg);
		}

		// The listener is replaced on every bind so it reads the position this view currently
		// shows; state 1 matches neither branch, so a click during a download does nothing.
		holder.btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Book bookDetail = mList.get(position);
				int isRead = bookDetail.mIsRead;
				if (isRead == 2) {
					// Reloads the book list before looking up the local record; if no record is
					// found the click is ignored.
					BookDataManager.initBookList(mContext);
					Book book = BookDataManager.getBookByID(mContext,
							bookDetail.mBookID);
					if (book != null)
						ReadUtil.read(mContext, book);
				} else if (isRead == 0) {

					VipUserCache userCache = new VipUserCache(mContext);
					// When the wifi-only setting is on and wifi is not connected, a toast says
					// downloads are limited to wifi and nothing else changes.
					boolean wifiIsOpen = userCache.getWifiIsOpen();
					if (wifiIsOpen) {
						boolean wifiConnected = WifiUtils
								.isWifiConnected(mContext);
						if (!wifiConnected) {
							Toast.makeText(mContext, "wifi没有连接，已设置只有在wifi情况下下载。",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Marking the row as downloading before the task starts keeps later getView
					// calls from showing the download label again.
					bookDetail.mIsRead = 1;
					((Button) v).setText("下载中");
					// Builds the stored record: the cover gets the full URL prefix, the local path
					// is the book ID folder under Constants.localbookbasepath ending in book.zip,
					// and the download URL comes from mBookurl.
					Book mBook = new Book();
					mBook.mName = bookDetail.mName;
					mBook.mBookauthors = bookDetail.mBookauthors;
					mBook.mBookID = bookDetail.mBookID;
					mBook.mCoverurl = "http://203.0.113.10/bookstore/covers/" + bookDetail.mCoverurl;
					mBook.mPath = Constants.localbookbasepath
							+ bookDetail.mBookID + "/book.zip";
					mBook.mDownurl = bookDetail.mBookurl;
					mBook.mDesc = bookDetail.mDescription;
					// A book type that is not an integer leaves mBookType at its default and skips
					// resetting mProbationRate; the download still goes ahead.
					try {
						mBook.mBookType = (Integer.valueOf(bookDetail.mBookType));
						mBook.mProbationRate = 0;
					} catch (Exception e) {
					}
					// Any earlier record for this book is deleted first, then a new one is created
					// with state 0.
					BookDataManager.deleteBook(mContext, mBook);
					mBook.state = 0;
					BookDataManager.createNewBook(mContext, mBook);
					Intent intent = new Intent();
					intent.putExtra("book", mBook);
					intent.setAction(Constants.ACTION_PROGRESS);
					mContext.sendBroadcast(intent);
					String sdk = Build.VERSION.SDK;// sdk版本
					BookDownLoadTask task = new BookDownLoadTask(mContext,
							mHandler, ((Button) v), bookDetail);
					// The SDK string picks how the task runs: an empty value or one below 11, e.g.
					// "10", uses execute(); "19" runs it on THREAD_POOL_EXECUTOR so several
					// downloads can proceed at once.
					if (StringUtils.isEmpty(sdk)
							|| Double.valueOf(sdk) < 11.0) {
						task.execute(mBook);
					} else {
						task.executeOnExecutor(
								BookDownLoadTask.THREAD_POOL_EXECUTOR, mBook);
					}
				}
			}
		});

		// The row content is bound from the same list entry the button listener reads.
		Book bookDetail = mList.get(position);
		if (bookDetail != null) {
			String coverurl = bookDetail.mCoverurl;
			String bookName = bookDetail.mName;
			String bookauthors = bookDetail.mBookauthors;
			String purchaseTime = bookDetail.mPurchaseTime;
			String bookID = bookDetail.mBookID;
			int mIsRead = bookDetail.mIsRead;

			// State 0 is checked against BookDataManager on each bind: a book already stored
			// locally becomes 2 and shows 阅读 (read), otherwise it stays 0 and shows 下载 (download).
			if (mIsRead == 2) {
				holder.btn.setText("阅读");
			} else if (mIsRead == 1) {
				holder.btn.setText("下载中");
			} else {
				Book book = BookDataManager.getBookByID(mContext, bookID);
				if (book != null) {
					holder.btn.setText("阅读");
					bookDetail.mIsRead = 2;
				} else {
					holder.btn.setText("下载");
					bookDetail.mIsRead = 0;
				}
			}

			// Covers load through the shared ImageLoader with the application's display options,
			// using the trimmed name after a fixed URL prefix; an empty name shows the bundled
			// default cover.
			if (!StringUtils.isEmpty(coverurl)) {

				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10/bookstore/covers/" + coverurl.trim(),
						holder.imageView, myapp.options);

			} else {
				holder.imageView.setImageResource(R.drawable.temp_default_free);
			}
			// Empty fields are cleared explicitly so a recycled row does not keep the previous
			// book's text.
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
			if (!StringUtils.isEmpty(purchaseTime)) {
				holder.textView_content.setText("购买日期：" + purchaseTime);
			} else {
				holder.textView_content.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Expects msg.obj to be an Object[] of the result string, the Book and the Button that started
	 * the download. A non-empty result marks the book read (2), relabels the button and sets
	 * stored state 1 via updateBookState; a null or empty one returns it to 0 and shows a failure
	 * toast naming the book.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] objects = (Object[]) msg.obj;
			String result = (String) objects[0];
			Book book = (Book) objects[1];
			Button view = (Button) objects[2];
			if (result != null && !result.equals("")) {
				book.mIsRead = 2;
				view.setText("阅读");
				BookDataManager.updateBookState(mContext, book.mBookID, 1);
			} else {
				book.mIsRead = 0;
				view.setText("下载");
				Toast.makeText(mContext, book.mName + "下载失败，请重新下载。",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		private ImageView imageView;
		private View item_layout;
		private TextView textView_name, textView_author, textView_content;
		private Button btn;
	}
}
