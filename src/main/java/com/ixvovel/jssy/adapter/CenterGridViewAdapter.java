/*
 * Binds a grid of Book records to cover tiles that show the name, read progress, a type badge, a
 * probation or local marker and a download control. Tapping a tile passes the book to
 * ReadUtil.read once it counts as finished or local. Covers come from a stored path, else a remote
 * URL saved on a background thread, else from the book file itself (EPUB on a thread, PDF inline).
 * EPUB results return through mHandler, which shows them and persists them via saveBitmap and
 * BookDataManager. getView records each book's progress bar and action icon by book id for getPb
 * and getActionImg.
 */
package com.ixvovel.jssy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.hor.common.HttpManager;
import com.hor.common.ScreenAdapter;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.R;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.utils.BookDownLoadTask;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.ImageUtils;
import com.ixvovel.jssy.utils.ReadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.epub.EpubReader;

import org.horner.wifi.util.Utils;

public class CenterGridViewAdapter extends BaseAdapter {
	private ArrayList<Book> mBooks;
	private Activity mContext;
	private Book mBook;
	/**
	 * Book id stored by setReadProgress; when getView binds a row with this id, it replaces that
	 * list entry with mBook.
	 */
	private String readBook;
	/**
	 * Base tile size in design units. The constructor rescales both through
	 * ScreenAdapter.calcWidth, and the pixel values are reused for the icon layout, cover decoding
	 * and PDF page rendering.
	 */
	private int width = 168;
	private int height = 224;
	/**
	 * While true, each unfinished book bound in getView is forced to state -2 with the continue
	 * icon. The first tap on any action icon clears it for the rest of the adapter's life.
	 */
	private boolean mIsInit;
	private RelativeLayout.LayoutParams iconParams;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params_type;
	private RelativeLayout.LayoutParams params_coating_view;
	private int fontSize;
	
	public CenterGridViewAdapter(Activity context, ArrayList<Book> books, boolean isInit) {
		mContext = context;
		mBooks = books;
		mIsInit = isInit;
		// Both dimensions go through calcWidth, so width and height are scaled by the same
		// screen-width rule.
		width = ScreenAdapter.calcWidth(width); 
		height = ScreenAdapter.calcWidth(height);
		iconParams = new RelativeLayout.LayoutParams(width, height);
		// These params objects are built once and set on every inflated row, so all rows share the
		// same instances and sizes.
		params = CalculateUtil.calculateParams(70, 70);
		params_type = CalculateUtil.calculateParams(77, 31);
		params_coating_view = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		fontSize = ScreenAdapter.calcWidth(25); 
	}

	@Override
	public int getCount() {
		return mBooks == null ? 0 : mBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return mBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row, then sets both click listeners again on every call. One listener
	 * reads mBooks by the captured position and the other reads the book from the view tag, so a
	 * recycled row acts on its current book.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.centergridlayout, null);
			holder.downLoadPro = (ProgressBar) convertView.findViewById(R.id.pb_book_item);
			holder.book_icon = (ImageView) convertView.findViewById(R.id.book_icon);
			holder.book_type = (ImageView) convertView.findViewById(R.id.book_type);
			holder.book_probation = (ImageView) convertView.findViewById(R.id.book_probation);
			holder.iv_action_book_item =  (ImageView) convertView.findViewById(R.id.iv_action_book_item);
			holder.coating_view = convertView.findViewById(R.id.coating_view);
			holder.center_book_name = (TextView) convertView.findViewById(R.id.center_book_name);
			holder.center_book_progress = (TextView) convertView.findViewById(R.id.center_book_progress);
			holder.book_icon.setLayoutParams(iconParams);
			holder.book_probation.setLayoutParams(params);
			holder.iv_action_book_item.setLayoutParams(iconParams);
			// Anchors the type badge to the bottom-right corner of the cover image.
			params_type.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.book_icon);
			params_type.addRule(RelativeLayout.ALIGN_RIGHT, R.id.book_icon);
			holder.book_type.setLayoutParams(params_type);
			holder.center_book_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			holder.center_book_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The book is looked up at tap time, so the listener sees any record swapped in by
		// setReadProgress.
		holder.coating_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Book book = mBooks.get(position);
				if(book != null){
					int downloadProgress = book.mDownloadProgress;
					int state = book.state;
					String isLocal = book.isLocal;
					// A book opens only when its progress is 1000, its state is 1, or isLocal
					// parses as true. Boolean.valueOf accepts only "true" in any letter case, so
					// strings such as "yes" count as not local.
					if(downloadProgress == 1000 || state == 1 || (!StringUtils.isEmpty(isLocal) && Boolean.valueOf(isLocal))){
						ReadUtil.read(mContext, book);
					}
				}
			}
		});
		
		//子线程给图片赋值
		Book book = mBooks.get(position);
		// Row contents are bound only when the position equals the number of children the parent
		// currently holds.
		if(book != null && position == parent.getChildCount()){
			// The tag lets the action-icon listener fetch the book without relying on the
			// position.
			holder.iv_action_book_item.setTag(book);
			final String mName = book.mName;
			final String mCover = book.mCover;
			final String mBookId = book.mBookID;
			final String mCoverurl = book.mCoverurl;
			String bookProgress = book.bookProgress;
			int bookType = book.mBookType;
			int probationRate = book.mProbationRate;
			String isLocal = book.isLocal;
			int downloadProgress = book.mDownloadProgress;
			int state = book.state;
			if(!StringUtils.isEmpty(mBookId)){
				// Later binds of the same id overwrite the entry, so each map points at the views
				// bound last for that id.
				pbList.put(mBookId, holder.downLoadPro);
				imgActionList.put(mBookId, holder.iv_action_book_item);
				// This is the same finished-or-local test the tap listener uses; such books hide
				// both the progress bar and the action icon.
				if(state == 1 || (!StringUtils.isEmpty(isLocal) && Boolean.valueOf(isLocal)) || downloadProgress == 1000){
					holder.downLoadPro.setVisibility(View.GONE);
					holder.iv_action_book_item.setVisibility(View.GONE);
				}else{
					holder.downLoadPro.setVisibility(View.VISIBLE);
					holder.iv_action_book_item.setVisibility(View.VISIBLE);
					if(mIsInit){
						book.state = -2;
						holder.iv_action_book_item.setImageResource(R.drawable.download_continue);	
					}else {
						// State 0 shows the pause icon; any other state, such as -2, shows the
						// continue icon.
						if(state == 0){
							holder.iv_action_book_item.setImageResource(R.drawable.download_pause);
						}else{
							holder.iv_action_book_item.setImageResource(R.drawable.download_continue);
						}
					}
					holder.downLoadPro.setProgress(downloadProgress);
				}
				// The record from setReadProgress replaces this entry only when its id matches.
				// Only the progress text is then taken from it; name, type and cover still come
				// from the locals read above.
				if(mBook != null && !StringUtils.isEmpty(readBook)){
					if(readBook.equals(mBookId)){
						mBooks.set(position, mBook);
						bookProgress = mBooks.get(position).bookProgress;
					}
				}
			}
			if (!StringUtils.isEmpty(mName)) {
				holder.center_book_name.setText(mName);
			} else {
				holder.center_book_name.setText("");
			}
			// Type 10 books show no progress text.
			if(bookType != 10){
				if (!StringUtils.isEmpty(bookProgress)) {
					holder.center_book_progress.setText("已阅读" + bookProgress);
				} else {
					holder.center_book_progress.setText("未读");
				}
			} else {
				holder.center_book_progress.setText("");
			}
			// A nonzero probation rate wins over the local marker, so a book that is both shows
			// only the probation icon.
			if (probationRate != 0) {
				holder.book_probation.setVisibility(View.VISIBLE);
				holder.book_probation.setImageResource(R.drawable.icon_probation);
			} else if (!StringUtils.isEmpty(isLocal) && Boolean.valueOf(isLocal)) {
				holder.book_probation.setVisibility(View.VISIBLE);
				holder.book_probation.setImageResource(R.drawable.icon_local);
			} else {
				holder.book_probation.setVisibility(View.GONE);
			}
			// Type 12 gets the EPUB badge, 11 the PDF badge and 10 icon_type_meb. Any other type
			// clears the badge, so a recycled row loses its old one.
			if (bookType == 12) {
				holder.book_type.setImageResource(R.drawable.icon_type_epub);
			} else if (bookType == 11) {
				holder.book_type.setImageResource(R.drawable.icon_type_pdf);
			}else if (bookType == 10) {
				holder.book_type.setImageResource(R.drawable.icon_type_meb);
			}else{
				holder.book_type.setImageDrawable(null);
			}
			
			// A non-empty mCover path is tried first, decoded at tile size.
			if (!StringUtils.isEmpty(mCover)) {
				try {
					Bitmap bitmap = ImageUtils.getBitmap(mCover, width, height);
					if (bitmap != null) {
						holder.book_icon.setImageBitmap(bitmap);
					}else{
						holder.book_icon.setImageResource(R.drawable.temp_default_free);
						if(!StringUtils.isEmpty(mCoverurl)){
							ImageLoader.getInstance().displayImage(mCoverurl, holder.book_icon);
							new Thread(){
								@Override
								public void run() {
									String mCoverPath = Constants.localbookbasepath + mBookId + ".png";
									book.mCover = mCoverPath;
									String result = HttpManager.downLoadResource(mCoverurl, mCoverPath);
									if(!StringUtils.isEmpty(result)){
										BookDataManager.UpdateBookCover(mContext, book);
									}
								}
							}.start();
						}
					}
				}catch(Exception e){
					holder.book_icon.setImageResource(R.drawable.temp_default_free);
				}
			}else if(!StringUtils.isEmpty(mCoverurl)){
				// The remote cover is fetched only when the book id is non-empty and does not
				// contain the name. Otherwise this branch leaves the icon as it was.
				if(!StringUtils.isEmpty(mBookId) && !StringUtils.isEmpty(mName) && !mBookId.contains(mName)){
					holder.book_icon.setImageResource(R.drawable.temp_default_free);
					ImageLoader.getInstance().displayImage(mCoverurl, holder.book_icon);
					new Thread(){
						@Override
						public void run() {
							String mCoverPath = Constants.localbookbasepath + mBookId + ".png";
							book.mCover = mCoverPath;
							String result = HttpManager.downLoadResource(mCoverurl, mCoverPath);
							if(!StringUtils.isEmpty(result)){
								BookDataManager.UpdateBookCover(mContext, book);
							}
						}
					}.start();
				}
			}else{
				try {
					holder.book_icon.setImageResource(R.drawable.temp_default_free);
					// With neither a cover path nor a URL, the cover comes from the file at mPath.
					// EPUB extraction runs on a thread and reports through mHandler; PDF rendering
					// runs here, on the calling thread.
					if (bookType == 12) {
						epub_png(book, holder.book_icon);
					}else if (bookType == 11) {
						Pdf_Png(book, holder.book_icon);
					}else{
						holder.book_icon.setImageResource(R.drawable.temp_default_free);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Toggles the download state. State 0 becomes -2 with the continue icon and raises the
		// global MSG_DOWN_STATE_CHANGE flag. Any other state becomes 0, is stored, and starts a
		// new BookDownLoadTask for the book.
		holder.iv_action_book_item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Book b = (Book) v.getTag();
				ImageView iv = (ImageView)v;
				if(b != null){	
					mIsInit = false;
					boolean sdCardUsable = Utils.IsCanUseSdCard();
					if (!sdCardUsable) {
						Toast.makeText(mContext, "没有可用的sdcard", Toast.LENGTH_SHORT).show();
					} else {
						
						if (b.state == 0) {
							iv.setImageResource(R.drawable.download_continue);
							b.state = -2;
							BookDataManager.updateBookState(mContext, b.mBookID, -2);
							Constants.MSG_DOWN_STATE_CHANGE = true;
						} else {
							iv.setImageResource(R.drawable.download_pause);
							b.state = 0;
							BookDataManager.updateBookState(mContext, b.mBookID, 0);
							BookDownLoadTask task = new BookDownLoadTask(mContext);
							// Build.VERSION.SDK is the API level as a string. Levels 11 and up
							// pass the task to THREAD_POOL_EXECUTOR; lower levels call execute.
							String sdk = Build.VERSION.SDK;
							if(!StringUtils.isEmpty(sdk) && (Double.valueOf(sdk) >= 11.0)){
								task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, b);
							}else{
								task.execute(b);
							}
						}
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * Caches the views found once per inflated row; it is stored as the row's tag and read back
	 * when the row is recycled.
	 */
	public class ViewHolder {
		private ProgressBar downLoadPro;
		private ImageView book_icon;
		private ImageView book_probation;
		private ImageView book_type;
		private ImageView iv_action_book_item;
		private View coating_view;
		private TextView center_book_name;
		private TextView center_book_progress;
	}
	
	/**
	 * On a new thread, opens the EPUB at book.mPath lazily through a jazzlib ZipFile and saves the
	 * first author, with commas removed, through UpdateBookAuthor. Every outcome, including a
	 * missing cover or an exception, posts a what=1 message carrying the bitmap (possibly null),
	 * the view and the book.
	 */
	private void epub_png(final Book book, final ImageView book_icon) throws OutOfMemoryError {
		new Thread() {
			public void run() {
				InputStream is = null;
				net.sf.jazzlib.ZipFile zip = null;
				try {
					EpubReader epubReader = new EpubReader();
					nl.siegmann.epublib.domain.Book ebook;
					ebook = epubReader.readEpubLazy(zip = new net.sf.jazzlib.ZipFile(book.mPath), "utf-8");
					List<Author> authors = ebook.getMetadata().getAuthors();
					if(authors != null && authors.size() != 0){
						book.mBookauthors = authors.get(0).toString().replaceAll(",", "");
						BookDataManager.UpdateBookAuthor(mContext, book);
					}
					Bitmap bitmap = null;
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
					// Sampling by 4 in RGB_565 turns a 1200x1600 cover into 300x400 at 2 bytes per
					// pixel. That is about 240 KB instead of about 7.7 MB at full size in
					// ARGB_8888.
					newOpts.inSampleSize = 4;
			        Resource coverImage = ebook.getCoverImage();
			        if (coverImage != null) {
			        	bitmap = BitmapFactory.decodeStream(is = coverImage.getInputStream(), null, newOpts);
			        } else {
			        	 // Without a declared cover image, the resource with id "cover" is tried.
			        	 Resources res = ebook.getResources();
			        	 if(res!= null){
			        		 Resource resource = res.getById("cover");
			        		 if(resource != null){
			        			 is = resource.getInputStream();
			        			 if(is != null){
			        				 bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			        			 }
			        		 }
			        	 }
			        }
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = new Object[] { bitmap, book_icon, book };
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = new Object[] { null, book_icon, book };
					mHandler.sendMessage(msg);
				}finally{
					try {
						if(is != null){
							is.close();
						}
						if(zip != null){
							zip.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			};
		}.start();
	}
	
	
	/**
	 * Filled by getView under book ids; getPb and getActionImg return null for ids never bound.
	 */
	private HashMap<String, ProgressBar> pbList = new HashMap<String,ProgressBar>();
	private HashMap<String, ImageView> imgActionList = new HashMap<String,ImageView>();
	
	public ProgressBar getPb(String bookId) {
		return pbList.get(bookId);
	}
	
	public ImageView getActionImg(String bookId) {
		return imgActionList.get(bookId);
	}
	
	/**
	 * Renders through MuPDFCore.drawPage at the tile's pixel size, then shows and saves the
	 * bitmap. A null bitmap or any exception stores "error" as mCover through UpdateBookCover.
	 */
	private void Pdf_Png(Book book, ImageView book_icon) {
		try {
			MuPDFCore mMuPDFCore = new MuPDFCore(book.mPath);
			if(mMuPDFCore != null){
				Bitmap bitmap = mMuPDFCore.drawPage(-2, width, height,  
						0, 0, 
						width, height);
				if(bitmap != null){
					book_icon.setImageBitmap(bitmap);
					saveBitmap(book.mBookID, bitmap, book);
				}else{
					book.mCover = "error";
					BookDataManager.UpdateBookCover(mContext, book);
				}
			}
		} catch (Exception e) {
			book.mCover = "error";
			BookDataManager.UpdateBookCover(mContext, book);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the bitmap, encoded as JPEG at quality 100, to <localbookbasepath><bookId>.png and
	 * creates missing parent folders first. mCover is set and saved only after compress succeeds,
	 * and try-with-resources closes the stream on every path.
	 */
	private void saveBitmap(String mBookId, Bitmap bitmap, Book book) {
		if(bitmap != null){
			String coverPath = Constants.localbookbasepath + mBookId + ".png";
			File file = new File(coverPath);
			File fileParent = file.getParentFile();
			if (!fileParent.exists()) {
				if (!fileParent.mkdirs()) {
					fileParent.mkdirs();
				}
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					book.mCover = coverPath;
					BookDataManager.UpdateBookCover(mContext, book);
					out.flush();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Built with the no-argument constructor, so it runs handleMessage on the looper of the thread
	 * that constructs the adapter. That is where epub_png's results touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object[] obj = (Object[]) msg.obj;
				Bitmap bitmap = (Bitmap) obj[0];
				final ImageView book_icon = (ImageView) obj[1];
				final Book book = (Book) obj[2];
				// With no bitmap, the default image is shown and "error" is persisted as the
				// cover.
				if (bitmap == null || book_icon == null) {
					book_icon.setImageResource(R.drawable.temp_default_free);
					book.mCover = "error";
					BookDataManager.UpdateBookCover(mContext, book);
				}else{
					book_icon.setImageBitmap(bitmap);
					saveBitmap(book.mBookID, bitmap, book);
				}
			}
		}
	};
	
	/**
	 * Only stores the pair; the list shows it after the matching row is bound again, for example
	 * after notifyDataSetChanged.
	 */
	public void setReadProgress(String bookid, Book book){
		readBook = bookid;
		mBook = book;
	}
	
	/**
	 * Replaces the list without calling notifyDataSetChanged; the caller must trigger the refresh.
	 */
	public void setBooks(ArrayList<Book> books){
		mBooks = books;
	}
}
