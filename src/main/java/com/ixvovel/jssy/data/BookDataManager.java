/*
 * Keeps the reader's bookshelf in a local SQLite table, table_book, with a static in-memory copy
 * of it, and fetches store content from a remote web service as XML. Shelf methods run SQL through
 * DataUtils and map each cursor row to a Book using one column order shared by the four SELECT
 * statements. The create and delete methods change the table and the cached list together while
 * holding a lock on that list. initBookList must run before getBookList or getBookByID can return
 * stored books, because it is what loads the cache from the table. Network methods build a URL,
 * fetch the body with HttpManager and hand it to decodeModel, whose SAX handler fills the object
 * they return; the overloads that take an xmlString parse XML the caller already holds in the same
 * way.
 */
package com.ixvovel.jssy.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

import com.hor.common.DataUtils;
import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.ixvovel.jssy.bean.AD;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.BookCategory;
import com.ixvovel.jssy.bean.BookCommentsList;
import com.ixvovel.jssy.bean.BookMainCatagory;
import com.ixvovel.jssy.bean.BookSum;
import com.ixvovel.jssy.bean.HotWord;
import com.ixvovel.jssy.bean.Subject;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.utils.KingPeanXMLUtile;
import com.wellavo.common.FileUtils;
import com.wellavo.common.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookDataManager {
	/**
	 * Shared cache of shelf books. getBookList hands out this same list object, so any change made
	 * through it is seen by every caller. initBookList replaces it with a new list rather than
	 * clearing it.
	 */
	private static ArrayList<Book> books= new ArrayList<Book>();

	//内部id的顺序号的排列 降序
	private static String NReader_List_SQL="" +
			" select bookorder,iconPath,bookPath," +
			"bookid,state,iconUrl,downUrl," +
			"bookdesc,bookname,booktype,book_progress," +
			"probationrate,last_read_time,is_local,book_author,download_progress" +
			" from table_book order by bookorder desc";

	/**
	 * Selects up to four books that have a read time, newest first. It uses the same sixteen
	 * columns in the same order as the full list query, so rows map to Book fields by the same
	 * indexes.
	 */
	private static String NReader_TimeList_SQL="" +
			" select bookorder,iconPath,bookPath," +
			"bookid,state,iconUrl,downUrl," +
			"bookdesc,bookname,booktype,book_progress," +
			"probationrate,last_read_time,is_local,book_author,download_progress" +
			"  from table_book where last_read_time is not null order by last_read_time desc limit 4";

	//插入
	public static String NReader_Insert_SQL="" +
			"insert into table_book(" +
				"bookorder,iconPath,bookPath," +
				"bookid,state,iconUrl," +
				"downUrl,bookdesc,bookname," +
				"booktype,book_progress,probationrate," +
				"last_read_time,is_local,book_author," +
				"download_progress)" +
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	//取最大的位置
	public static String NReader_MaxOrder_SQL=""
			+ "select max(bookorder) from table_book";
	
	/**
	 * Removes only the table row. The book's files on disk are deleted separately in deleteBook.
	 */
	private static String NReader_Delete_SQL="" +
			" delete from table_book where bookid=?";

	/**
	 * updateBookReadTime passes the read time as the decimal string of a long.
	 */
	private static String NReader_Update_Book_ReadTime_SQL="" +
			" update table_book set last_read_time =? where bookid=?";
	/**
	 * Writes the state column only. A Book already held in memory keeps its old state until it is
	 * reloaded.
	 */
	private static String NReader_Update_Book_State_SQL="" +
			" update table_book set state=? where bookid=?";
	/**
	 * Clears probationrate to zero for one book. No value is bound for it, so the only parameter
	 * is the bookid.
	 */
	private static String NReader_Update_Book_Probationrate_SQL="" +
			" update table_book set probationrate=0 where bookid=?";
	/**
	 * Same column list as the shelf query but matched on bookid. getBookProgress reads only the
	 * first row.
	 */
	private static String NReader_Progress_SQL="" +
			" select bookorder,iconPath,bookPath," +
			"bookid,state,iconUrl,downUrl," +
			"bookdesc,bookname,booktype,book_progress," +
			"probationrate,last_read_time,is_local,book_author,download_progress" +
			" from table_book where bookid=?";
	/**
	 * Matches on the exact stored bookPath rather than on the id, so the same book stored under a
	 * different path is not found.
	 */
	private static String NReader_Exist_SQL="" +
			" select bookorder,iconPath,bookPath," +
			"bookid,state,iconUrl,downUrl," +
			"bookdesc,bookname,booktype,book_progress," +
			"probationrate,last_read_time,is_local,book_author,download_progress" +
			" from table_book where bookPath=?";
	/**
	 * The caller supplies the complete LIKE pattern, including any % wildcards.
	 * getSearchLocalContent adds them on both sides.
	 */
	private static String NReader_Search_SQL="" +
			" select bookorder,iconPath,bookPath," +
			"bookid,state,iconUrl,downUrl," +
			"bookdesc,bookname,booktype,book_progress," +
			"probationrate,last_read_time,is_local,book_author,download_progress" +
			" from table_book where bookname like ?";
	
/**
 * updateBookDownloadProgress binds the progress as a string.
 */
private static String NReader_Update_Book_DownloadProgress_SQL="" +
			" update table_book set download_progress=? where bookid=?";

	/**
	 * 删除指定的书
	 * */
	public static void deleteBook(Activity activity,Book book) {
		// Holding the cache lock keeps this removal from interleaving with the create methods,
		// which lock the same list.
		synchronized (books) {
			// Set before anything else, so any code still holding this Book sees state -1, and
			// getBookByID skips it even if the list removal below does not find it.
			book.state=-1;
			DataUtils.execSQL(activity, NReader_Delete_SQL, 
					new Object[]{book.mBookID});
			// getBookList returns the static list itself, so this removes the entry from the
			// shared cache.
			BookDataManager.getBookList(activity).remove(book);
			String bookBasePath = book.mPath;
			// Deletes the folder at mPath. For books added through createNewBook that path is the
			// base path, then the id, then /book.
			FileUtils.delFolder(bookBasePath);
		}
	}

	/**
	 * 读取书籍列表
	 * */
	public static ArrayList<Book> getBookList(Activity activity) {
		// Returns the live cache, not a copy. It is empty until initBookList or one of the create
		// methods has added books.
		return books;
	}
	
	public static void updateBookState(Activity activity,String bookid,int state) {
		// Only the stored row changes. Callers that also want the cached Book updated must set its
		// state themselves.
		DataUtils.execSQL(activity, NReader_Update_Book_State_SQL, new Object[]{state,bookid});
	}
	public static void updateBookReadTime(Activity activity,Book book,long readTime) {
		// Sets the in-memory state to 1 along with saving the read time. The stored state column
		// is left as it was.
		book.state=1;
		DataUtils.execSQL(activity, NReader_Update_Book_ReadTime_SQL, 
				new Object[]{readTime+"",book.mBookID});
	}
	public static void updateBookProbationrate(Activity activity,Book book) {
		// Sets the in-memory state to 1 and zeroes probationrate in the table. The Book's
		// mProbationRate field keeps its old value.
		book.state=1;
		DataUtils.execSQL(activity, NReader_Update_Book_Probationrate_SQL,
				new Object[]{book.mBookID});
	}
	public static void updateBookDownloadProgress(Activity activity,String bookid,int progress) {
		// Writes only the table column. The Book's mDownloadProgress is not changed here.
		DataUtils.execSQL(activity, NReader_Update_Book_DownloadProgress_SQL, new Object[]{progress+"",bookid});
	}

	/**
	 * 更新书的作者字段
	 * */
	public static void UpdateBookAuthor(Activity activity,Book newBook){
		// Uses ContentValues instead of the SQL strings above, so only book_author changes, in the
		// row whose bookid matches.
		ContentValues updateValues = new ContentValues();
		updateValues.put("book_author", newBook.mBookauthors);
		DataUtils.update(activity, "table_book", updateValues, "bookid=?", new String[]{newBook.mBookID});
	}
	public static void UpdateBookCover(Activity activity,Book newBook){
		// Same pattern as UpdateBookAuthor, but the cover path goes into the iconPath column.
		ContentValues updateValues = new ContentValues();
		updateValues.put("iconPath", newBook.mCover);
		DataUtils.update(activity, "table_book", updateValues, "bookid=?", new String[]{newBook.mBookID});
	}

	/**
	 * 读取所有书籍
	 * */
	public static ArrayList<Book> initBookList(Activity activity) {
		// The returned list and the new cache receive the same Book objects, so an edit made
		// through one is visible through the other.
		ArrayList<Book> bookslist = new ArrayList<Book>();
		// The cache is replaced before the query runs. If reading stops partway, the cache holds
		// only the rows read up to that point.
		books=new ArrayList<Book>();
		Cursor query = DataUtils.rawQuery(activity, NReader_List_SQL);
		try {
			// Rows arrive in descending bookorder. Indexes follow the SELECT list, from 0 for
			// bookorder up to 15 for download_progress; changing that list means changing this
			// mapping and the three like it.
			while (query.moveToNext()) {
				Book book = new Book();
				book.mOrder = query.getInt(0);
				book.mCover = query.getString(1);
				book.mPath = query.getString(2);
				book.mBookID = query.getString(3);
				book.state = query.getInt(4);
				book.mCoverurl = query.getString(5);
				book.mDownurl = query.getString(6);
				book.mDesc = query.getString(7);
				book.mName = query.getString(8);
				try {
					// booktype is read as text and parsed. A null or non-numeric value leaves
					// mBookType at its default, and the rest of the row is still read.
					book.mBookType=Integer.valueOf(query.getString(9));
				} catch (Exception e) {
				}
				book.bookProgress = query.getString(10);
				book.mProbationRate = query.getInt(11);
				book.mLastReadTime = query.getString(12);
				book.isLocal = query.getString(13);
				book.mBookauthors = query.getString(14);
				book.mDownloadProgress=query.getInt(15);
				bookslist.add(book);
				books.add(book);
			}
		} catch (Exception e) {
			
		}finally{
			// The cursor is closed on every path. An exception thrown while reading rows is
			// swallowed, and the rows already read are returned.
			if (query!= null) {
				query.close();	
			}
		}
		return bookslist;
	}
	

	
	/**
	 * 读取时间最近阅读书籍
	 * */
	public static ArrayList<Book> getTimeBookList(Activity activity) {
		// This local list hides the static cache, so results from this method never enter the
		// shelf cache.
		ArrayList<Book> books= new ArrayList<Book>();
		Cursor query = DataUtils.rawQuery(activity, NReader_TimeList_SQL);
		try {
			// Returns at most four rows, mapped by the same column indexes as initBookList.
			while (query.moveToNext()) {
				Book book = new Book();
				book.mOrder = query.getInt(0);
				book.mCover = query.getString(1);
				book.mPath = query.getString(2);
				book.mBookID = query.getString(3);
				book.state = query.getInt(4);
				book.mCoverurl = query.getString(5);
				book.mDownurl = query.getString(6);
				book.mDesc = query.getString(7);
				book.mName = query.getString(8);
				try {
					book.mBookType=Integer.valueOf(query.getString(9));
				} catch (Exception e) {
				}
				book.bookProgress = query.getString(10);
				book.mProbationRate = query.getInt(11);
				book.mLastReadTime = query.getString(12);
				book.isLocal = query.getString(13);
				book.mBookauthors = query.getString(14);
				book.mDownloadProgress=query.getInt(15);
				books.add(book);
			}
		} catch (Exception e) {
			
		}finally{
			if (query!= null) {
				query.close();	
			}
		}
		return books;
	}
	
	public static Book getBookProgress(Activity activity,String bookId) {
		// A Book is returned even when no row matches. In that case its fields keep whatever the
		// Book constructor set, so callers cannot tell a miss from an empty row by a null result.
		Book book= new Book();
		Cursor query = DataUtils.rawQuery(activity, NReader_Progress_SQL,bookId);
		try {
			// Only the first matching row is used; any further rows with the same bookid are
			// ignored.
			if (query.moveToNext()) {
				book.mOrder = query.getInt(0);
				book.mCover = query.getString(1);
				book.mPath = query.getString(2);
				book.mBookID = query.getString(3);
				book.state = query.getInt(4);
				book.mCoverurl = query.getString(5);
				book.mDownurl = query.getString(6);
				book.mDesc = query.getString(7);
				book.mName = query.getString(8);
				try {
					book.mBookType=Integer.valueOf(query.getString(9));
				} catch (Exception e) {
				}
				book.bookProgress = query.getString(10);
				book.mProbationRate = query.getInt(11);
				book.mLastReadTime = query.getString(12);
				book.isLocal = query.getString(13);
				book.mBookauthors = query.getString(14);
				book.mDownloadProgress=query.getInt(15);
			}
		} catch (Exception e) {
			
		}finally{
			if (query!= null) {
				query.close();	
			}
		}
		return book;
	}

	public static boolean getBookIsExist(Activity activity,String bookpath) {
		Cursor query = DataUtils.rawQuery(activity, NReader_Exist_SQL,bookpath);
		try {
			// Returns true when at least one row has exactly this bookPath. The finally block
			// still closes the cursor after the result has been computed.
			return query.moveToNext();
		} catch (Exception e) {
			
		}finally{
			if (query!= null) {
				query.close();	
			}
		}
		// Reached only when moveToNext throws, and that failure is reported as the book not
		// existing.
		return false;
	}

	public static void createNewBook(Activity activity,Book book) {
		// Taken before the lock: one more than the largest stored bookorder, so the new book comes
		// first in the shelf query's descending order the next time initBookList runs.
		book.mOrder = getNextOrder(activity);
		// Overwrites any mPath the caller set with a path derived from mBookID, so mBookID must
		// already be set.
		setBookPath(activity,book);
		synchronized (books) {
			// Removing before adding means calling this twice with the same Book object does not
			// list it twice in the cache.
			BookDataManager.books.remove(book);
			Log.d("wellavo", "add new book");
			BookDataManager.books.add(book);
			// The sixteen values must stay in the same order as the column list in
			// NReader_Insert_SQL, because they bind by position to its placeholders.
			DataUtils.execSQL(activity, NReader_Insert_SQL, 
					new Object[]{book.mOrder,book.mCover,book.mPath,
						book.mBookID,book.state,book.mCoverurl,
						book.mDownurl,book.mDesc,book.mName,
						book.mBookType,book.bookProgress,book.mProbationRate,
						book.mLastReadTime,book.isLocal,book.mBookauthors,book.mDownloadProgress});
		}
	}
	
	public static void createNewLocalBook(Activity activity,Book book) {
		// Unlike createNewBook, this keeps the caller's mPath and appends the book without first
		// removing an earlier entry.
		book.mOrder = getNextOrder(activity);
		synchronized (books) {
			Log.d("wellavo", "add new book");
			books.add(book);
			DataUtils.execSQL(activity, NReader_Insert_SQL, 
					new Object[]{book.mOrder,book.mCover,book.mPath,
						book.mBookID,book.state,book.mCoverurl,
						book.mDownurl,book.mDesc,book.mName,
						book.mBookType,book.bookProgress,book.mProbationRate,
						book.mLastReadTime,book.isLocal,book.mBookauthors,book.mDownloadProgress});
		}
	}
	
	public static int getNextOrder(Activity activity) {
		// max() yields a single row. For example, if the largest bookorder is 7, the result is 8.
		// If the cursor yields no row, the result stays 0.
		Cursor query = DataUtils.rawQuery(activity, NReader_MaxOrder_SQL);
		int maxorder=0;
		try {
			while (query.moveToNext()) {
				maxorder=query.getInt(0)+1;
			}
		}finally{
			if (query!= null) {
				query.close();	
			}
		}
		return maxorder;
	}


	
	public static void setBookPath(Activity activity,Book book) {
		// For an id of 42 the path is Constants.localbookbasepath followed by 42/book, which is
		// the folder that deleteBook later removes.
		book.mPath=Constants.localbookbasepath+book.mBookID+"/book";
	}
	
	public static Book getBookByID(Activity activity,String id) {
		// An id that StringUtils.isEmpty rejects returns null without scanning the cache.
		if (!StringUtils.isEmpty(id)) {
			Iterator<Book> iterator = getBookList(activity).iterator();
			while (iterator.hasNext()) {
				Book book = iterator.next();
				// Null entries and books marked -1 are skipped, and the first live match in cache
				// order is returned. The scan sees only what the cache holds, never the table.
				if (book!=null&&book.mBookID!=null&&book.mBookID.equals(id)&&book.state!=-1) {
					return book;
				}
			}
		}
		return null;
	}
	
	public static void startDownBook(final Book book,final Book downbook,final Handler handler,final Button v) {
		// The zip is stored inside the book's own folder, and unzipping targets that same folder,
		// so the extracted files end up next to the zip.
		final String zipPath=Constants.localbookbasepath+downbook.mBookID+"/book.zip";
		// The download and unzip run on a new thread. This method returns at once, and callers
		// learn the outcome only from the handler message.
		new Thread(){
			public void run() {
				// downbook supplies the id and the download URL. book is only passed back to the
				// handler unchanged.
				String result = HttpManager.downLoadResource("http://203.0.113.10/store/bsdsc/"+downbook.mDownurl, zipPath);
				// A null result from the download means it failed, and unzipping is skipped.
				if (result!=null) {
					try {
						ZipUtil.UnZipFolder(zipPath, Constants.localbookbasepath+downbook.mBookID);
					} catch (Exception e) {
						Log.d("This is ZipUtil Exception : ",e.toString());
						// A failed unzip is reported the same way as a failed download, by setting
						// result to null.
						result=null;
					}
				}
				// The handler receives what=0 and obj as Object[]{result, book, v}. result is null
				// after any failure, and both book and v come back exactly as they were passed in.
				Object[] objects={result,book,v};
				Message msg = Message.obtain();
				msg.what=0;
				msg.obj=objects;
				// sendMessage queues the message for the handler's own thread, so the receiver
				// runs there and not on this worker thread.
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	public static ArrayList<Book> getSearchContent(String searchWords, int start,String userId) {
		ArrayList<Book> searchList= new ArrayList<Book>();
		HashMap<String, String> params= new HashMap<String, String>();
		// Unlike the other store requests, the shelf id here comes from Constants rather than
		// being fixed in the URL, and all the parameters go in the POST body.
		params.put("bookShelfId", Constants.shelfId);
		params.put("userId", userId);
		// start is the position of the first result to return, and the page length comes from
		// Constants.pageSize.
		params.put("start", start+"");
		params.put("pageSize", String.valueOf(Constants.pageSize));
		params.put("key", searchWords);
		String urlContent =HttpManager.postDataToUrl("http://203.0.113.10:8080/bsdweb/front/book/search", params);
		// A missing or empty response gives null, which callers can tell apart from an empty
		// result list.
		if (StringUtils.isEmpty(urlContent)) {
			searchList=null;
		}
		else {
			 try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				// The handler is given searchList, so whatever it adds to that list is the result.
				decodeModel(bais,new BookListXMLHandler(searchList));
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure also gives null, rather than a partly filled list.
				searchList=null;
			}
		}
		return searchList;
	}
	
	public static ArrayList<HotWord> getHotWords() {
		ArrayList<HotWord> hotWords= new ArrayList<HotWord>();
		// The shelf id is fixed in the URL here, unlike getSearchContent. A null return means
		// either an empty response or a failed parse.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/hotword/getHotWordList?shelfId=3", "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			hotWords=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new HotWordXMLHandler(hotWords));
			} catch (Exception e) {
				e.printStackTrace();
				hotWords=null;
			}
		}
		return hotWords;
	}
	
	public static ArrayList<Book> getSearchLocalContent(Activity activity,String searchWords) {
		ArrayList<Book> books= new ArrayList<Book>();
		// The words are wrapped in % on both sides for a substring match; for example, sea matches
		// any stored name containing sea. This local list hides the static cache, so the cache is
		// not changed.
		Cursor query = DataUtils.rawQuery(activity, NReader_Search_SQL,"%"+searchWords+"%");
		try {
			while (query.moveToNext()) {
				Book book = new Book();
				book.mOrder = query.getInt(0);
				book.mCover = query.getString(1);
				book.mPath = query.getString(2);
				book.mBookID = query.getString(3);
				book.state = query.getInt(4);
				book.mCoverurl = query.getString(5);
				book.mDownurl = query.getString(6);
				book.mDesc = query.getString(7);
				book.mName = query.getString(8);
				try {
					book.mBookType=Integer.valueOf(query.getString(9));
				} catch (Exception e) {
				}
				book.bookProgress = query.getString(10);
				book.mProbationRate = query.getInt(11);
				book.mLastReadTime = query.getString(12);
				book.isLocal = query.getString(13);
				book.mBookauthors = query.getString(14);
				book.mDownloadProgress=query.getInt(15);
				books.add(book);
			}
		} catch (Exception e) {
			
		}finally{
			if (query!= null) {
				query.close();	
			}
		}
		return books;
	}
	public static ArrayList<Book> getFreeList(int start){
		ArrayList<Book> freeList= new ArrayList<Book>();
		// The error handling differs from getSearchContent: an empty response gives null, but a
		// parse failure is swallowed and the list is returned in whatever state the handler left
		// it.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=nullPrice&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			freeList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(freeList));
			} catch (Exception e) {
			}
		}
		return freeList;
	}
	
	public static ArrayList<Book> getSingleFreeList(int start){
		ArrayList<Book> freeList= new ArrayList<Book>();
		// The same request as getFreeList with pageSize fixed at 1, so start picks out a single
		// book by its position.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&pronullprice=nullPrice&start="+start+"&pageSize=1", "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			freeList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(freeList));
			} catch (Exception e) {
			}
		}
		return freeList;
	}
	
	public static void decodeModel(InputStream is, ContentHandler ch) {
		// A null stream is ignored and nothing is parsed. Otherwise the reader calls ch for each
		// part of the document as it reads it.
		if(is!=null){
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					// Namespace awareness changes which name arguments the handler receives in its
					// element callbacks.
					spf.setNamespaceAware(true);
					XMLReader xr = spf.newSAXParser().getXMLReader();
					// 不加载外部实体，解析器不支持时忽略
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
					}
					// The handler must be set before parse, because parse delivers every event to
					// the handler registered at that moment.
					xr.setContentHandler(ch);
					xr.parse(new InputSource(is));
				} catch (Exception ex) {
					Log.e("wellavo", ex.getMessage(), ex);		
					// Any failure in setup or parsing is logged and rethrown unchecked. Each
					// caller's own catch block then decides whether to return null or keep the
					// partial result.
					throw new RuntimeException(ex);
				} finally {
					try {
						// The stream is closed whether or not parsing succeeded. A failure to
						// close is printed and not rethrown.
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	}
	
	public static ArrayList<Book> getRecommendList(String size){
		ArrayList<Book> recommendList= new ArrayList<Book>();
		// start is fixed at 0 and size is sent as pageSize unchanged, so this always returns the
		// first page of that column.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3"
				+"&pronullprice=&columnId=62"
				+"&start=0"+
				"&pageSize="+size
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			recommendList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(recommendList));
			} catch (Exception e) {
			}
		}
		return recommendList;
	}
	
	public static ArrayList<Book> getBookList(String xmlString){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Parses XML the caller already has, using the same handler as the network book lists. An
		// empty string gives null, and a parse failure keeps the partial list.
		if (StringUtils.isEmpty(xmlString)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getSpecialList(String size){
		ArrayList<Book> specialList= new ArrayList<Book>();
		// Differs from getRecommendList only in its pronullprice value and in sending no columnId.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3"
				+"&pronullprice=promotionPrice"
				+"&start=0"
				+"&pageSize="+size
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			specialList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(specialList));
			} catch (Exception e) {
			}
		}
		return specialList;
	}
	
	public static ArrayList<Book> getNewestList(String size){
		ArrayList<Book> newestList= new ArrayList<Book>();
		// Built like getRecommendList but with a different columnId, with start also fixed at 0.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3"
				+"&pronullprice=&columnId=64"
				+"&start=0"+
				"&pageSize="+size
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			newestList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(newestList));
			} catch (Exception e) {
			}
		}
		return newestList;
	}

	public static ArrayList<AD> getAdList(){
		ArrayList<AD> adList= new ArrayList<AD>();
		// The four network ad methods differ only in adCode. Each returns null for an empty
		// response and keeps a partial list when parsing fails.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?"
				+"adCode=1121"
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			adList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new AdXMLHandler(adList));
			} catch (Exception e) {
			}
		}
		return adList;
	}


	public static ArrayList<AD> getAdList(String xmlString){
		// Parses ad XML the caller already has, with the same handler and the same results as the
		// network ad methods.
		ArrayList<AD> adList= new ArrayList<AD>();
		if (StringUtils.isEmpty(xmlString)) {
			adList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new AdXMLHandler(adList));
			} catch (Exception e) {
			}
		}
		return adList;
	}

	public static ArrayList<AD> getRecommendAdList(){
		ArrayList<AD> adList= new ArrayList<AD>();
		// Same request and error handling as getAdList, with a different adCode.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?"
				+"adCode=1122"
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			adList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new AdXMLHandler(adList));
			} catch (Exception e) {
			}
		}
		return adList;
	}
	
	public static ArrayList<AD> getCatagoryAdList(){
		ArrayList<AD> adList= new ArrayList<AD>();
		// Same request and error handling as getAdList, with a different adCode.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?"
				+"adCode=1124"
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			adList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new AdXMLHandler(adList));
			} catch (Exception e) {
			}
		}
		return adList;
	}
	
	public static ArrayList<AD> getLatestAdList(){
		ArrayList<AD> adList= new ArrayList<AD>();
		// Same request and error handling as getAdList, with a different adCode.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/ad/getADListByCode?"
				+"adCode=1123"
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			adList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new AdXMLHandler(adList));
			} catch (Exception e) {
			}
		}
		return adList;
	}
	
	public static ArrayList<Book> getCheckBook(String code){
		ArrayList<Book> checkList= new ArrayList<Book>();
		// code is appended to the URL as given. The result is null after an empty response or a
		// failed parse.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/userBook/selectCardBookList?shelfId=3&code="+code, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			checkList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(checkList));
			} catch (Exception e) {
				e.printStackTrace();
				checkList=null;
			}
		}
		return checkList;
	}
	
	public static Book getBookDetail(String bookid,Context context) {
		Book book= new Book();
		// The Context is needed only to read the current user id through VipUserCache.
		// BookDetailXMLHandler fills the new Book in place.
		String urlContent = HttpManager.getUrlContent(
				"http://203.0.113.10:8080/bsdweb/front/book/getBookInforByBookIdAndUserId?bookShelfId=3"
				+"&special=true"+"&bookId="+bookid+
				"&userId="+new VipUserCache(context).getUserId()
				, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			book=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookDetailXMLHandler(book));
			} catch (Exception e) {
				e.printStackTrace();
				// Null here means either the response was empty or parsing failed. Callers cannot
				// tell these two apart.
				book=null;
			}
		}
		return book;
	}
	
	public static Book getBookDetail(String xmlString) {
		// Parses detail XML the caller already has. The empty-string and failure cases give null,
		// as in the network version.
		Book book= new Book();
		if (StringUtils.isEmpty(xmlString)) {
			book=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new BookDetailXMLHandler(book));
			} catch (Exception e) {
				e.printStackTrace();
				book=null;
			}
		}
		return book;
	}
	
	public static ArrayList<Book> getRelBookDetail(String bookid){
		ArrayList<Book> relList= new ArrayList<Book>();
		// Fetches the books related to bookid. Null is returned after an empty response or a
		// failed parse.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getRelBooks?bookShelfId=3&bookId="+bookid, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			relList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(relList));
			} catch (Exception e) {
				e.printStackTrace();
				relList=null;
			}
		}
		return relList;
	}
	
	public static BookCommentsList getBookDetailComment(int start,String bookid){
		// Comments are paged by start with the page length from Constants.pageSize. The shelf id
		// is fixed in the URL.
		String url_Comment="http://203.0.113.10:8080/bsdweb/front/comments/getCommentsBySIdAndBId?shelfId=3&start="+start+"&pageSize="+Constants.pageSize+"&bookId="+bookid;
		BookCommentsList bComments= new BookCommentsList();
		String urlContent = HttpManager.getUrlContent(url_Comment, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bComments=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookCommentsXMLHandler(bComments));
			} catch (Exception e) {
				e.printStackTrace();
				bComments=null;
			}
		}
		return bComments;
	}

	public static BookCommentsList getBookDetailShowComment(int start,String bookid){
		// The same request as getBookDetailComment but with pageSize fixed at 3, so it returns
		// only a short preview.
		String url_Comment="http://203.0.113.10:8080/bsdweb/front/comments/getCommentsBySIdAndBId?shelfId=3&start="+start+"&pageSize=3&bookId="+bookid;
		BookCommentsList bComments= new BookCommentsList();
		String urlContent = HttpManager.getUrlContent(url_Comment, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bComments=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookCommentsXMLHandler(bComments));
			} catch (Exception e) {
				e.printStackTrace();
				bComments=null;
			}
		}
		return bComments;
	}

	public static BookCommentsList getBookDetailShowComment(String xmlString){
		// Parses comment XML the caller already has. The empty-string and failure cases give null.
		BookCommentsList bComments= new BookCommentsList();
		if (StringUtils.isEmpty(xmlString)) {
			bComments=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new BookCommentsXMLHandler(bComments));
			} catch (Exception e) {
				e.printStackTrace();
				bComments=null;
			}
		}
		return bComments;
	}

	
	public static ArrayList<Book> getBookList(int start,String columnId) {
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Lists the books in one column, paged by start and Constants.pageSize. Null is returned
		// after an empty response or a failed parse.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByColumId?bookShelfId=3&start="+start+"&pageSize="+Constants.pageSize+"&columnId="+columnId, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getRankingBestsellerList(int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// The four ranking methods send the same request except for rankType, which here is 1 and
		// in the next three is 2, 3 and 4.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=1&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getRankingPraisedList(int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Same as getRankingBestsellerList with rankType 2.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=2&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getRankingLatestList(int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Same as getRankingBestsellerList with rankType 3.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=3&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getRankingFreeList(int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Same as getRankingBestsellerList with rankType 4.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBooksByRanking?bookShelfId=3&rankType=4&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<BookCategory> getCategoryList(){
		ArrayList<BookCategory> categoryList= new ArrayList<BookCategory>();
		// twoLevel=false goes with CategoryXMLHandler, which fills flat BookCategory entries. A
		// parse failure keeps the partial list.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getCatagoryList?bookShelfId=3&twoLevel=false", "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			categoryList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new CategoryXMLHandler(categoryList));
			} catch (Exception e) {
			}
		}
		return categoryList;
	}
	
	public static ArrayList<BookMainCatagory> getCategoryMainList(){
		ArrayList<BookMainCatagory> categoryList= new ArrayList<BookMainCatagory>();
		// The same endpoint with twoLevel=true, parsed into BookMainCatagory entries by a
		// different handler.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getCatagoryList?bookShelfId=3&twoLevel=true", "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			categoryList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new CategoryMainXMLHandler(categoryList));
			} catch (Exception e) {
			}
		}
		return categoryList;
	}

	public static ArrayList<BookMainCatagory> getCategoryMainList(String xmlString){
		// Parses two-level category XML the caller already has.
		ArrayList<BookMainCatagory> categoryList= new ArrayList<BookMainCatagory>();
		if (StringUtils.isEmpty(xmlString)) {
			categoryList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new CategoryMainXMLHandler(categoryList));
			} catch (Exception e) {
			}
		}
		return categoryList;
	}
	
	public static ArrayList<Subject> getLeftSubjectList(String type){
		ArrayList<Subject> subjectList= new ArrayList<Subject>();
		// type is passed through to the query unchanged. A parse failure keeps the partial list
		// instead of returning null.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/subjectbook/shelfSubject?shelfId=3&type="+type, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			subjectList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new SubjectXMLHandler(subjectList));
			} catch (Exception e) {
			}
		}
		return subjectList;
	}
	public static ArrayList<Subject> getLeftSubjectContentList(String xmlString){
		// Parses subject XML the caller already has, with the same handler as getLeftSubjectList.
		ArrayList<Subject> subjectList= new ArrayList<Subject>();
		if (StringUtils.isEmpty(xmlString)) {
			subjectList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new SubjectXMLHandler(subjectList));
			} catch (Exception e) {
			}
		}
		return subjectList;
	}

	public static ArrayList<Book> getPurchaseBookList(String userId){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Fetches the user's cart. Null is returned after an empty response or a failed parse.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/userBook/getUserCartByUserId?shelfId=3&userId="+userId, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static BookSum getHasPurchaseBookList(String userId,String orderType,int start){
		BookSum bookSum= new BookSum();
		// BookHasBuyListXMLHandler fills the BookSum in place. orderType and start are passed
		// through, with pages sized by Constants.pageSize.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBuyBooksByuserId?shelfId=3&userId="+userId+"&orderType="+orderType+"&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookSum=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookHasBuyListXMLHandler(bookSum));
			} catch (Exception e) {
				e.printStackTrace();
				bookSum=null;
			}
		}
		return bookSum;
	}
	
	public static BookSum getHasPurchaseBookList(String xmlString){
		// Parses purchased-book XML the caller already has, into a BookSum.
		BookSum bookSum= new BookSum();
		if (StringUtils.isEmpty(xmlString)) {
			bookSum=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
				decodeModel(bais,new BookHasBuyListXMLHandler(bookSum));
			} catch (Exception e) {
				e.printStackTrace();
				bookSum=null;
			}
		}
		return bookSum;
	}
	
	public static ArrayList<Book> getCollectionBookList(String userId,int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Fetches the user's favourites, paged by start and Constants.pageSize.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/userBook/getUserFavoriteBooks?shelfId=3&userId="+userId+"&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getBookCatagoryList(String cataID){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Sends no paging parameters, unlike getBookCatagoryByOrderList, which uses the same
		// endpoint.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBookListByCatagoryCodeForFlipPage?bookShelfId=3&cataId="+cataID, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getBookCatagoryByOrderList(String id,String order,int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// The same endpoint as getBookCatagoryList, with orderType and paging added.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBookListByCatagoryCodeForFlipPage?bookShelfId=3&cataId="+id+"&orderType="+order+"&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getBookChildCatagoryByOrderList(String id,String order,int start){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// The same parameters as getBookCatagoryByOrderList but a different endpoint, for a
		// second-level category id.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBookListBySeCatagoryCode?bookShelfId=3&cataId="+id+"&orderType="+order+"&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static ArrayList<Book> getThemeSubjectBookList(int start,String themeId){
		ArrayList<Book> bookList= new ArrayList<Book>();
		// Unlike the other book lists, this request carries no shelf id. Pages are sized by
		// Constants.pageSize.
		String urlContent = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/subjectbook/getBooksBySubject?subjectId="+themeId+"&start="+start+"&pageSize="+Constants.pageSize, "utf-8");
		if (StringUtils.isEmpty(urlContent)) {
			bookList=null;
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(urlContent.getBytes("utf-8"));
				decodeModel(bais,new BookListXMLHandler(bookList));
			} catch (Exception e) {
				e.printStackTrace();
				bookList=null;
			}
		}
		return bookList;
	}
	
	public static String addKingPean(String userid,String value,String type){
		// Returns the status string that KingPeanXMLUtile reads from the response, or null when
		// the response is empty. There is no catch here, so anything readSTATUSXML throws reaches
		// the caller.
		String response = null;
		// userId, value and type are appended to the query as given.
		String urlPath=String.format("http://203.0.113.10:8080/bsdweb/front/KingPean/add?userId="+userid+"&value="+value+"&type="+type);
		String urlGetData = HttpManager.getUrlContent(urlPath, "utf-8");
		if (StringUtils.isEmpty(urlGetData)) {
			response = null;
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(urlGetData.getBytes());
			response = KingPeanXMLUtile.readSTATUSXML(bais);
		}
		return response;
	}
	
	public static String getKingPeanById(String userId){
		// Same response handling as addKingPean: null for an empty response, otherwise the status
		// text.
		String response = null;
		String urlPath="http://203.0.113.10:8080/bsdweb/front/KingPean/getValue?userId="+userId;
		String xmlString = HttpManager.getUrlContent(urlPath, "utf-8");
		if (StringUtils.isEmpty(xmlString)) {
			response = null;
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());
			response = KingPeanXMLUtile.readSTATUSXML(bais);
		}
		return response;
	}
	
	public static String addKingPeanByCode(String userId,String code){
		String response = null;
		// String.format fills the first placeholder with userId and the second with code.
		String urlPath="http://203.0.113.10:8080/bsdweb/front/KingPean/chargeCode?userId=%1s&code=%2s";
		String urlAddData = HttpManager.getUrlContent(String.format(urlPath, userId, code), "utf-8");
		if(StringUtils.isEmpty(urlAddData)){
			response = null;
		}else{
			ByteArrayInputStream bais = new ByteArrayInputStream(urlAddData.getBytes());
			response = KingPeanXMLUtile.readSTATUSXML(bais);
		}
		return response;
		
	}
	
	public static String kingPeanBuyBook(String bookId,String userId,String Price){
		String response = null;
		// Price is sent as the amount parameter. The returned status string is read in the same
		// way as the other KingPean calls.
		String urlAddData = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/KingPean/KingPeanBuyBook?shelfId=3&bookId="+bookId+"&userId="+userId+"&amount="+Price, "utf-8");
		if(StringUtils.isEmpty(urlAddData)){
			response = null;
		}else{
			ByteArrayInputStream bais = new ByteArrayInputStream(urlAddData.getBytes());
			response = KingPeanXMLUtile.readSTATUSXML(bais);
		}
		return response;
	}
	
}
