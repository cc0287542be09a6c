/*
 * Opens a stored book in the reader that matches its numeric type, and scans storage for book
 * files, reporting each find to a caller's Handler. read() copies book data into static fields of
 * the reader activity and checks that the file exists. It then launches the reader and records the
 * read time on a separate thread, or shows an error dialog instead. getFiles() walks a folder tree
 * and getTFfile() lists book folders on a removable card, both posting numbered messages.
 * getDoublePath() and getDoubleExtTFPath() pick a second storage volume by calling StorageManager
 * through reflection.
 */
package com.ixvovel.jssy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;

import com.hl.android.HLReader;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.pdf.PdfActivity;
import com.wellavo.common.FileUtils;
import com.wellavo.common.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import org.geometerplus.android.fbreader.FBReader;

public class ReadUtil {
	/**
	 * Set by the PDF branch of read() and never cleared in this class, so the last dialog shown
	 * stays referenced here.
	 */
	static ProgressDialog mydialog = null;

	/*****
	 * 阅读图书
	 * @param context
	 */
	public static void read(final Activity context, final Book book){

		// Assigned on every call, before the type is checked, so it is set even for types that the
		// branches below ignore.
		FBReader.purchase = new PurchaseUtil();//初始化本地阅读的购买跳转
		int bookType = book.mBookType;
		// Types 12 and 13 go to FBReader, 11 to PdfActivity and 10 to HLReader; any other value
		// falls through and nothing happens.
		if(bookType == 12 || bookType == 13){
			VipUserCache cache = new VipUserCache(context);
			FBReader.locktime = cache.getLockTime();
			FBReader.bookID = book.mBookID;
			FBReader.userId = cache.getUserId();
			FBReader.probationRate = book.mProbationRate;

			// With a download URL, mPath is treated as a folder and "/book.epub" is appended to
			// it; without one, mPath is used as the file path directly.
			if(!StringUtils.isEmpty(book.mDownurl)){
				FBReader.bookPath = StringUtils.contactForFile(book.mPath , "/book.epub");
			}else{
				FBReader.bookPath = book.mPath;
			}
			FBReader.coverPath = book.mCoverurl;

			final File f = new File(FBReader.bookPath);
			// The reader is launched only for an existing regular file; a missing file or a
			// directory gets the error dialog instead.
			if (f.exists() && f.isFile()) {
				Intent intent = new Intent(context, FBReader.class);
				context.startActivity(intent);
				//保存阅读时间
				new Thread(){
					// Runs off the calling thread, so the timestamp is taken when this thread
					// runs, not at the moment the activity was started.
					public void run() {
						long lastTime = new Date().getTime();
						BookDataManager.updateBookReadTime(context , book , lastTime);
					}
				}.start();
			}else{
				new AlertDialog.Builder(context)
				.setTitle("提示").setIcon(
						android.R.drawable.ic_menu_more).setMessage("打开"+book.mName+"出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}else if(bookType == 11){
			//PDF
			PdfActivity.userId = new VipUserCache(context).getUserId();
			PdfActivity.bookID = book.mBookID;
			PdfActivity.probationRate = book.mProbationRate;
			if(!StringUtils.isEmpty(book.mDownurl)){
				PdfActivity.bookPath = StringUtils.contactForFile(book.mPath , "/book.pdf");
			}else{
				PdfActivity.bookPath = book.mPath;
			}
			PdfActivity.bookTitle = book.mName;
			PdfActivity.coverPath = book.mCover;

			File f = new File(PdfActivity.bookPath);
			if (f.exists() && f.isFile()) {
				// The indeterminate dialog is shown before PDFThread starts, so it is already
				// visible while that thread works.
				mydialog = ProgressDialog
						.show(context, "请稍等...", "正在加载...", true);
				Thread t = new Thread(new PDFThread(context, book));
				t.start();
				//保存阅读时间
				new Thread(){
					public void run() {
						long lastTime = new Date().getTime();
						BookDataManager.updateBookReadTime(context , book , lastTime);
					};
				}.start();
			} else {
				new AlertDialog.Builder(context)
				.setTitle("提示").setIcon(
						android.R.drawable.ic_menu_more).setMessage("打开"+book.mName+"出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}else if(bookType == 10){
			// Type 10 uses mPath unchanged; only existence is checked here, so a directory also
			// passes.
			String newPath = book.mPath;
			File f = new File(newPath);
			if(!f.exists()){
				new AlertDialog.Builder(context)
				.setTitle("提示").setIcon(
						android.R.drawable.ic_menu_more).setMessage("打开"+book.mName+"出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}else{
				// Shelf mode is set before show(), so it is already in place when the reader opens
				// this path.
				HLReader.setShelves(true);
				HLReader.show(context, newPath);
				//保存阅读时间
				new Thread(){
					public void run() {
						long lastTime = new Date().getTime();
						BookDataManager.updateBookReadTime(context , book , lastTime);
					}
				}.start();
			}
		}
	}

	/**
	 * 扫描本地书籍，通过handler发送找到的书籍
	 * 
	 * @param path
	 */
	public static void getFiles(String path, Handler mHandler) {
		// A missing folder is created, so the first scan of a new path finds it empty instead of
		// failing.
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}

		File[] files = f.listFiles();
		if(files != null){
			// Constants.isRunning is checked before each entry, so clearing it stops this loop and
			// every recursive call at their next step.
			for (int ii = 0; ii < files.length && Constants.isRunning; ii++) {
				File ff = files[ii];
				if (ff.isDirectory()) {
					getFiles(ff.getPath(), mHandler);
				} else {
					// what=0 is sent for every file, matched or not, before its extension is
					// examined.
					mHandler.sendEmptyMessage(0);
					String fName = ff.getName();
					if (fName.indexOf(".") > -1) {
						// The extension is the text after the last dot, upper-cased:
						// "Tale.v2.epub" gives "EPUB" and title "Tale.v2", and a name with no dot
						// is skipped. what=1 marks EPUB and what=2 TXT, with obj holding the title
						// and the full path.
						String end = fName.substring(
								fName.lastIndexOf(".") + 1, fName.length())
								.toUpperCase();
						if ("EPUB".equals(end)) {
							Message msg = Message.obtain();
							msg.what = 1;
							String[] obj = { fName.substring(0,
									fName.lastIndexOf(".")), ff.getPath() };
							msg.obj = obj;
							mHandler.sendMessage(msg);
						} else if ("TXT".equals(end)) {
							Message msg = Message.obtain();
							msg.what = 2;
							String[] obj = { fName.substring(0,
									fName.lastIndexOf(".")), ff.getPath() };
							msg.obj = obj;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
			// Queued at the end of each directory's pass, so a tree with nested folders posts
			// several delayed what=3 messages.
			mHandler.sendEmptyMessageDelayed(3, 2000);
		}
	}

	/**
	 * 获取TF卡书籍
	 * 
	 * @param mHandler
	 */
	public static void getTFfile(Context context, Handler mHandler) {
		String base_path = getDoublePath(context);
		// No second volume path means what=8, and an existing volume without the Constants.TF_PATH
		// folder means what=9. Each of the three outcomes then queues what=3 after three seconds.
		if (base_path != null && !base_path.equals("")) {
			String bookPath = base_path + Constants.TF_PATH;

			File file = new File(bookPath);
			if (file.exists()) {
				ArrayList<File> fileBooks = FileUtils.getMyChildFileNames(
						bookPath, "");
				for (int i = 0; i < fileBooks.size(); i++) {
					String bookInfo = fileBooks.get(i).toString();
					// The last path segment names the book: ".../MyBook" gives "MyBook", with its
					// content in "book/" and its icon in "icon.png" under that folder.
					String[] bs = bookInfo.split("/");
					String bookLocalPath = bookInfo + "/book/";
					String bookName = bs[bs.length - 1];
					String bookIcon = bookInfo + "/icon.png";
					// Appending the current millisecond count makes the ID differ between scans,
					// so the same folder scanned twice gets two different IDs.
					String bookID = bookName + new Date().getTime();
					Message m = Message.obtain();
					m.obj = new String[] { bookID, bookName, bookLocalPath,
							bookIcon };
					// what=7 carries obj as {id, name, book folder, icon path}.
					m.what = 7;
					mHandler.sendMessage(m);
				}
				mHandler.sendEmptyMessageDelayed(3, 3000);
			} else {
				Message m = Message.obtain();
				m.what = 9;
				mHandler.sendMessage(m);
				mHandler.sendEmptyMessageDelayed(3, 3000);
			}
		} else {
			Message m = Message.obtain();
			m.what = 8;
			mHandler.sendMessage(m);
			mHandler.sendEmptyMessageDelayed(3, 3000);
		}
	}

	/**
	 * 获取扩展TF卡路径
	 * 
	 * @param mContext
	 * @return 正常返回路径 TF卡不存在或者路径错误，返回null
	 */
	public static String getDoublePath(Context mContext) {
		String path = null;
		// 1.Get the StorageManager instance
		try {
			StorageManager mStorageManager = (StorageManager) mContext
					.getSystemService(Context.STORAGE_SERVICE);

			// 2.Get the hidden getVolumePaths() method by reflection
			Method getVolumePaths = mStorageManager.getClass().getMethod(
					"getVolumePaths", null);
			String[] result = (String[]) getVolumePaths.invoke(mStorageManager, null);
			// 3.Iterate through the result array for the paths
			if (result.length == 2) {
				path = result[1];
			} else if (result.length >= 2) {
				for (int i = 0; i < result.length; i++) {
					String cont = result[i];

					// A case-sensitive substring test, so "/storage/extSdCard" matches but
					// "/storage/EXT" does not.
					if (cont.contains("ex")) {
						path = cont;
						break;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			// Every reflection failure is only printed and path stays null, so callers see the
			// same result as when no card is present.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 获取扩展TF卡路径
	 * 
	 * @param mContext
	 * @return 正常返回路径 TF卡不存在或者路径错误，返回null
	 */
	public static String getDoubleExtTFPath(Context mContext) {
		String path = null;
		// 1.Get the StorageManager instance
		try {
			StorageManager mStorageManager = (StorageManager) mContext
					.getSystemService(Context.STORAGE_SERVICE);

			// 2.Get the hidden getVolumePaths() method by reflection
			Method getVolumePaths = mStorageManager.getClass().getMethod(
					"getVolumePaths", null);
			String[] result = (String[]) getVolumePaths.invoke(mStorageManager, null);
			// 3.Iterate through the result array for the paths
			if (result.length >= 2) {
				for (int i = 0; i < result.length; i++) {
					String cont = result[i];

					if (cont.contains("ex")) {
						path = cont;
						break;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return path;
	}
}
