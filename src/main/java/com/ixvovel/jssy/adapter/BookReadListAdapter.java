/*
 * Binds a list of Book records to reading-list rows, with a cover, a format icon, a probation or
 * local badge, the title, the author and the reading progress. Sizes and layout params are
 * computed once in the constructor and shared by every inflated row. getView picks a cover source
 * in order: a stored cover path, then a cover URL, then the cover image inside the EPUB file at
 * the book's path. Cover paths and authors found along the way are written back to the Book and
 * saved through BookDataManager. setReadProgress sets a book that replaces the matching list entry
 * at its next bind.
 */
package com.ixvovel.jssy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixvovel.jssy.utils.ConversionUtil;
import com.ixvovel.jssy.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * List adapter over a mutable ArrayList of Book; the list is both displayed and updated in place
 * during binding.
 */
public class BookReadListAdapter extends BaseAdapter {

	private int item_gray_bg;
	private String bookId = "";
	/**
	 * Book set by setReadProgress; it replaces the list entry whose mBookID equals readBook.
	 */
	private Book mBook;
	private String readBook;
	private boolean isEnd = true;
	private Activity mContext;
	private ArrayList<Book> mList;
	/**
	 * Defaults only; the constructor overwrites width and height with screen-scaled cover
	 * dimensions used to decode local cover bitmaps.
	 */
	private int width = 168;
	private int height = 224;
	private int calcHeight;
	private RelativeLayout.LayoutParams iconLp;
	private int fontSize_name;
	private int fontSize_des;
	private int fontSize;
	private MyApplication myapp;

	/**
	 * Single LayoutParams instances for the badge and the type icon, handed to every row that is
	 * inflated, so changing them affects all rows.
	 */
	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params_type;

	/**
	 * Every size comes from ScreenAdapter.calcWidth, CalculateUtil or dip2px, so text and covers
	 * scale with the screen; only the badge and cover left margins are in dip.
	 */
	public BookReadListAdapter(Activity mContext, ArrayList<Book> result) {
		this.mContext = mContext;
		mList = result;
		width = ScreenAdapter.calcWidth(97);
		height = ScreenAdapter.calcWidth(134);
		calcHeight = ScreenAdapter.calcWidth(160);
		iconLp = CalculateUtil.calculateParams(97, 134);
		iconLp.leftMargin = ConversionUtil.dip2px(mContext, 15);
		iconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		fontSize_name = ScreenAdapter.calcWidth(30);
		fontSize = ScreenAdapter.calcWidth(25);
		fontSize_des = ScreenAdapter.calcWidth(20);
		myapp = (MyApplication) mContext.getApplicationContext();

		params = CalculateUtil.calculateParams(70, 70);
		params_type = CalculateUtil.calculateParams(77, 31);
		params.leftMargin = ConversionUtil.dip2px(mContext, 15);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and sized only when there is no recycled view; recycled rows reuse
		// the ViewHolder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bookreadlist_layout, null);
			holder.item_layout = convertView.findViewById(R.id.item_layout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.book_probation = (ImageView) convertView.findViewById(R.id.book_probation);
			holder.book_type = (ImageView) convertView.findViewById(R.id.book_type);
			holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			holder.textView_author = (TextView) convertView.findViewById(R.id.textView_author);
			holder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_ori_price = (TextView) convertView.findViewById(R.id.tv_ori_price);
			holder.item_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, calcHeight));
			holder.imageView.setLayoutParams(iconLp);

			params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView1);
			holder.book_probation.setLayoutParams(params);

			params_type.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView1);
			params_type.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageView1);
			holder.book_type.setLayoutParams(params_type);

			holder.textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_name);
			holder.textView_author.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.textView_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_des);
			holder.tv_ori_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows alternate by position: even positions are white and odd positions gray, so position
		// 3 is gray.
		if (position % 2 == 0) {
			holder.item_layout.setBackgroundColor(Color.WHITE);
		} else {
			holder.item_layout.setBackgroundColor(item_gray_bg);
		}
		final Book bookDetail = mList.get(position);
		if(bookDetail!=null){
			final String mBookId = bookDetail.mBookID;
			final String coverurl = bookDetail.mCoverurl;
			String bookName = bookDetail.mName;
			String bookauthors = bookDetail.mBookauthors;
			String bookProgress = bookDetail.bookProgress;
			String mCover = bookDetail.mCover;
			int bookType = bookDetail.mBookType;
			int probationRate = bookDetail.mProbationRate;
			String isLocal = bookDetail.isLocal;

			// When this row's id equals the one from setReadProgress, the stored Book permanently
			// replaces the list entry and its progress is shown instead.
			if(!StringUtils.isEmpty(mBookId)){
				if(mBook != null && !StringUtils.isEmpty(readBook) && readBook.equals(mBookId)){
					mList.set(position, mBook);
					bookProgress = mList.get(position).bookProgress;
				}
			}

			// The probation badge takes precedence over the local badge; the local badge shows
			// only when Boolean.valueOf parses isLocal as true, so "TRUE" counts but "yes" does
			// not.
			if(probationRate!=0){
				holder.book_probation.setVisibility(View.VISIBLE);
				holder.book_probation.setImageResource(R.drawable.icon_probation);
			}else if(!StringUtils.isEmpty(isLocal) && Boolean.valueOf(isLocal)){
				holder.book_probation.setVisibility(View.VISIBLE);
				holder.book_probation.setImageResource(R.drawable.icon_local);
			}else{
				holder.book_probation.setVisibility(View.GONE);
			}

			// Only codes 10, 11 and 12 have an icon. Any other code shows none.
			if(bookType == 12){
				holder.book_type.setImageResource(R.drawable.icon_type_epub);
			}else if(bookType == 11){
				holder.book_type.setImageResource(R.drawable.icon_type_pdf);
			}else if(bookType == 10){
				holder.book_type.setImageResource(R.drawable.icon_type_meb);
			}else{
				holder.book_type.setImageDrawable(null);
			}

			if(!StringUtils.isEmpty(bookName)){
				holder.textView_name.setText(bookName);
			}else{
				holder.textView_name.setText("");
			}
			if(!StringUtils.isEmpty(bookauthors)){
				holder.textView_author.setText(bookauthors);
			}else{
				holder.textView_author.setText("");
			}
			// Type 10 rows show no reading progress.
			if(bookType!=10){
				// Non-empty progress is shown with a read-progress prefix, and an empty value
				// shows the unread label.
				if(!StringUtils.isEmpty(bookProgress)){
					holder.textView_content.setText("已阅读"+bookProgress);
				}else{
					holder.textView_content.setText("未读");
				}
			}else{
				holder.textView_content.setText("");
			}

			// A stored cover path is decoded at the row's cover size; if that fails, the URL is
			// shown through ImageLoader while a background thread downloads it to a per-id PNG
			// path.
			if(!StringUtils.isEmpty(mCover)){
				try {
					Bitmap bitmap = ImageUtils.getBitmap(mCover, width, height);
					if(bitmap!=null){
						holder.imageView.setImageBitmap(bitmap);
					}else{
						holder.imageView.setImageResource(R.drawable.temp_default_free);
						if(!StringUtils.isEmpty(coverurl)){
							ImageLoader.getInstance().displayImage(coverurl, holder.imageView);
							new Thread(){
								public void run() {
									String localPath = Constants.localbookbasepath+mBookId+".png";
									// mCover is switched to the local path before the download
									// runs, but the record is saved only when downLoadResource
									// returns a non-empty result.
									bookDetail.mCover = localPath;
									String resource = HttpManager.downLoadResource(coverurl,localPath);
									if(!StringUtils.isEmpty(resource)){
										BookDataManager.UpdateBookCover(mContext,bookDetail);
									}
								};
							}.start();
						}
					}
				} catch (Exception e) {
					holder.imageView.setImageResource(R.drawable.temp_default_free);
				}
			}else if(!StringUtils.isEmpty(coverurl)){
				// The URL path runs only when the id does not contain the book name; it downloads
				// the file but saves no new cover path to the record.
				if(!StringUtils.isEmpty(mBookId) && !StringUtils.isEmpty(bookName) && !mBookId.contains(bookName)){
					holder.imageView.setImageResource(R.drawable.temp_default_free);
					ImageLoader.getInstance().displayImage(coverurl, holder.imageView,myapp.options);
					new Thread(){
						public void run() {
							String localPath = Constants.localbookbasepath+mBookId+".png";
							HttpManager.downLoadResource(coverurl,localPath);
						};
					}.start();
				}
			}else{
				// No cover path or URL, so the cover is read from the EPUB at mPath on the calling
				// thread.
				EpubReader epubReader = new EpubReader();
				nl.siegmann.epublib.domain.Book ebook = null;
				InputStream inputStream = null;
				net.sf.jazzlib.ZipFile zip = null;
				try {
					// TODO: 时间过长UI会卡顿
					ebook = epubReader.readEpubLazy(zip = new net.sf.jazzlib.ZipFile(bookDetail.mPath), "utf-8");
					List<Author> authors = ebook.getMetadata().getAuthors();
					if (authors != null && authors.size() != 0) {
						// Only the first author is kept, with commas removed. It is stored through
						// UpdateBookAuthor.
						String authorName = authors.get(0).toString().replaceAll(",", "");
						bookDetail.mBookauthors = authorName;
						BookDataManager.UpdateBookAuthor(mContext, bookDetail);
					}
					Bitmap bitmap = null;
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					// 设定加载格式
					newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
					// 图片大小
					newOpts.inSampleSize = 4;
					Resource coverImage = ebook.getCoverImage();
					if (coverImage != null) {
						bitmap = BitmapFactory.decodeStream(inputStream = coverImage.getInputStream(), null, newOpts);
					} else {
						// When the EPUB declares no cover image, the resource with id "cover" is
						// tried; any exception in this block leads to the catch path below.
						Resource coverResource = ebook.getResources().getById("cover");
						inputStream = coverResource.getInputStream();
						bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
					}
					if (bitmap != null) {
						saveBitmap(mBookId, bitmap, bookDetail);
						holder.imageView.setImageBitmap(bitmap);
					} else {
						holder.imageView.setImageResource(R.drawable.temp_default_free);
						// Storing "error" makes mCover non-empty, so later binds of this book take
						// the stored-path branch instead of parsing the EPUB again.
						bookDetail.mCover = "error";
						BookDataManager.UpdateBookCover(mContext, bookDetail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					holder.imageView.setImageResource(R.drawable.temp_default_free);
					bookDetail.mCover = "error";
					BookDataManager.UpdateBookCover(mContext, bookDetail);
				} finally {
					// The stream and the zip file are closed whatever the outcome; each is null if
					// the failure happened before it was opened.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (zip != null) {
						try {
							zip.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Only stores the id and end flag; getView does not read them.
	 */
	public void setProDate(String bookid, boolean isEnd){
		this.bookId = bookid;
		this.isEnd = isEnd;
	}

	/**
	 * Takes effect at the next getView for the row whose id matches bookId.
	 */
	public void setReadProgress(String bookId, Book book){
		this.readBook = bookId;
		this.mBook = book;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the same per-id PNG path used for downloads; the
	 * cover path is saved only when compress returns true.
	 */
	private void saveBitmap(String bookId, Bitmap result, Book book){
		if (result != null) {
			String localPath = Constants.localbookbasepath + bookId + ".png";
			File fFile = new File(localPath);
			File p = fFile.getParentFile();
			if (!p.exists()) {
				if (!p.mkdirs()) {
					p.mkdirs();
				}
			}
			// try-with-resources closes the stream even when compress or the database update
			// throws.
			try (FileOutputStream fOut = new FileOutputStream(fFile)) {
				if (result.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
					book.mCover = localPath;
					BookDataManager.UpdateBookCover(mContext, book);
					fOut.flush();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must refresh the
	 * view.
	 */
	public void setBooks(ArrayList<Book> mBooks) {
		mList = mBooks;
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private View item_layout;
		private ImageView imageView;
		private ImageView book_probation;
		private ImageView book_type;
		private TextView textView_name;
		private TextView textView_author;
		private TextView textView_content;
		private TextView tv_price;
		private TextView tv_ori_price;
	}
}
