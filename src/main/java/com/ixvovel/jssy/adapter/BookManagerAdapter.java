/*
 * Lays out the shelf grid of books with selection checkboxes, where tapping a cover toggles
 * selection and reports it to a Handler. Each cell shows the name, a probation or local badge, and
 * a cover. The cover is decoded from a local file path when possible and otherwise loaded from its
 * URL. When the local file yields no bitmap, a background thread downloads the cover to a local
 * path and records that path in the database through BookDataManager. Selection state lives on
 * each Book's isSeleted field, which getView reads back when a cell is rebound.
 */
package com.ixvovel.jssy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hor.common.HttpManager;
import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书架上书籍适配
 */
public class BookManagerAdapter extends BaseAdapter {
	/** 保存图片的长度 */
	private int width;
	/** 保存图片的高度 */
	private int height;
	/**
	 * Cover size, scaled from 168 by 224 base units and shared by every cell.
	 */
	private RelativeLayout.LayoutParams iconParams;
	/**
	 * The checkbox is sized 44 by 44, placed above the book name and aligned to the cover's right
	 * edge.
	 */
	private RelativeLayout.LayoutParams checkParams;
	/**
	 * Size of the probation or local badge, 70 by 70 base units.
	 */
	private RelativeLayout.LayoutParams params;
	private List<Book> books;
	private Activity mContext;
	private int fontSize;
	/**
	 * The Handler receives what 1 when a book is deselected and what 2 when it is selected, with
	 * the book id as obj.
	 */
	private Handler mHandler;
	private MyApplication myapp;

	/**
	 * Constructor of BookManagerAdapter
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            列表数据
	 */
	public BookManagerAdapter(Activity context, List<Book> list,
			Handler handler) {
		mHandler = handler;
		this.mContext = context;
		this.books = list;
		myapp = (MyApplication) context.getApplicationContext();
		// 定义图层大小
		width = ScreenAdapter.calcWidth(168);
		// Width and height are the decode bounds for local cover bitmaps, matching the scaled icon
		// size.
		height = ScreenAdapter.calcWidth(224);
		iconParams = CalculateUtil.calculateParams(168, 224);
		checkParams = CalculateUtil.calculateParams(44, 44);
		params = CalculateUtil.calculateParams(70, 70);
		checkParams.addRule(RelativeLayout.ABOVE, R.id.center_book_name);
		checkParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.book_icon);
		fontSize = ScreenAdapter.calcWidth(25);
	}

	@Override
	public int getCount() {
		// There is no null check, so the list passed to the constructor must be non-null.
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.managergridlayout, null);
			holder.book_icon = (ImageView) convertView
					.findViewById(R.id.book_icon);
			holder.book_probation = (ImageView) convertView
					.findViewById(R.id.book_probation);
			holder.center_book_name = (TextView) convertView
					.findViewById(R.id.center_book_name);
			holder.center_book_progress = (TextView) convertView
					.findViewById(R.id.center_book_progress);
			holder.book_icon.setLayoutParams(iconParams);
			holder.book_probation.setLayoutParams(params);
			holder.center_book_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize);
			holder.center_book_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					fontSize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复选框
		final CheckBox bookm_check = (CheckBox) convertView
				.findViewById(R.id.bookm_check);
		// The checkbox is looked up on every bind rather than cached, and it receives the shared
		// checkParams each time.
		bookm_check.setLayoutParams(checkParams);
		bookm_check.setVisibility(View.VISIBLE);
		// A null book leaves the cell's previous name, badge, cover and click listener in place.
		final Book book = books.get(position);
		if (book != null) {
			String mName = book.mName;
			String mCover = book.mCover;

			String mCoverurl = book.mCoverurl;
			boolean isSeleted = book.isSeleted;
			int probationRate = book.mProbationRate;
			String isLocal = book.isLocal;
			if (!StringUtils.isEmpty(mName)) {
				holder.center_book_name.setText(mName);
			} else {
				holder.center_book_name.setText("");
			}
			// A nonzero probation rate takes priority over the local flag. isLocal shows the local
			// badge only when it parses as true, and otherwise the badge is hidden.
			if (probationRate != 0) {
				holder.book_probation.setVisibility(View.VISIBLE);
				holder.book_probation.setImageResource(R.drawable.icon_probation);
			} else if(!StringUtils.isEmpty(isLocal) && (Boolean.valueOf(isLocal))){
				holder.book_probation.setVisibility(View.VISIBLE);
				holder.book_probation.setImageResource(R.drawable.icon_local);
			}else{
				holder.book_probation.setVisibility(View.GONE);
			}

			if (!StringUtils.isEmpty(mCover)) {
				try {
					// The local file is decoded at the icon's scaled size. A null bitmap means the
					// file could not be decoded, which leads to the network fallback below.
					Bitmap bitmap = ImageUtils.getBitmap(mCover, width, height);
					if (bitmap != null) {
						holder.book_icon.setImageBitmap(bitmap);
					} else {
						holder.book_icon
								.setImageResource(R.drawable.temp_default_free);
						if (!StringUtils.isEmpty(mCoverurl)) {
							ImageLoader.getInstance().displayImage(mCoverurl,
									holder.book_icon);
							new Thread() {
								@Override
								public void run() {
									// mCover is switched to the download path before the download
									// runs. The database row is updated only when downloadResource
									// returns a non-empty result.
									String filePath = Constants.localbookbasepath + book.mBookID + ".png";
									book.mCover=filePath;
									String result = HttpManager
											.downLoadResource(book.mCoverurl,
													filePath);

									if (!StringUtils.isEmpty(result)) {
										// 更新数据库封面
										BookDataManager.UpdateBookCover(
												mContext, book);
									}
								}
							}.start();
						}
					}
				} catch (Exception e) {
					// Any exception while decoding or starting the fallback leaves the placeholder
					// cover.
					holder.book_icon
							.setImageResource(R.drawable.temp_default_free);
				}

			} else {
				if (!StringUtils.isEmpty(mCoverurl)) {
					// With no local path, the placeholder is set first so a recycled cell does not
					// show the old cover while the URL loads.
					holder.book_icon
							.setImageResource(R.drawable.temp_default_free);
					ImageLoader.getInstance().displayImage(mCoverurl,
							holder.book_icon, myapp.options);
				}else{
					holder.book_icon
					.setImageResource(R.drawable.temp_default_free);
				}

			}

			// 复选框选中状态
			if (isSeleted) {
				bookm_check.setChecked(true);
			} else {
				bookm_check.setChecked(false);
			}
			/**
			 * 点击封面切换选中状态并通知Handler
			 */
			holder.book_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The book is fetched again by position at click time. The checkbox state, not
					// isSeleted, decides which way the toggle goes, and both are then flipped
					// together before the Handler is told.
					Book book = books.get(position);
					if (bookm_check.isChecked()) {
						bookm_check.setChecked(false);
						book.isSeleted = false;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = book.mBookID;
						mHandler.sendMessage(msg);
						return;
					} else {
						bookm_check.setChecked(true);
						book.isSeleted = true;
						Message msg = new Message();
						msg.what = 2;
						msg.obj = book.mBookID;
						mHandler.sendMessage(msg);
						return;
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView book_icon;
		private ImageView book_probation;
		private TextView center_book_name;
		private TextView center_book_progress;

	}
}
