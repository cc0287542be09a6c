/*
 * Robolectric tests for the app's base layers, all against one app instance. The Application
 * setup, the local shelf table (insert, order, read time, delete), the XML decoders for book
 * lists, details, ads and comments, the zip download task, XListView's header offset and the
 * screen-scaling helpers are each tested without the UI. The shelf and download tests build a bare
 * Activity and hand it to DataBase.initDataBase before any BookDataManager call. Their books get
 * fixed ids so paths under Constants.localbookbasepath can be checked exactly.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvovel.jssy.adapter.BookListAdapter;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.DataBase;
import com.ixvovel.jssy.framework.MyApplication;
import com.ixvovel.jssy.utils.BookDownLoadTask;
import com.ixvovel.jssy.utils.CalculateUtil;
import com.ixvovel.jssy.utils.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the app stands on: its Application, the shelf table, the XML handlers, the download task and list/size helpers. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest extends StoreTestBase {

	/**
	 * Any BookDataManager call that takes a context expects DataBase.initDataBase to have run on
	 * it first, so tests take their activity from here.
	 */
	private static Activity activity() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DataBase.initDataBase(a);
		return a;
	}

	/**
	 * Book type 12 is set so the shelf test can see that mBookType survives the round trip through
	 * the table.
	 */
	private static Book book(String id, String name) {
		Book b = new Book();
		b.mBookID = id;
		b.mName = name;
		b.mBookType = 12;
		return b;
	}

	@Test
	public void hostCreatesMyApplicationWithImageLoaderAndCrashHandler() {
		// The runner builds the app's own Application class, so this cast checks that the manifest
		// names MyApplication.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(app.options);
		assertNotNull(app.rouned_options);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
	}

	@Test
	public void shelfTableInsertListReadTimeAndDelete() {
		Activity a = activity();
		// Ids 101 to 106 go in one after another, so the insert order decides the expected list
		// order.
		for (int i = 1; i <= 6; i++) {
			BookDataManager.createNewBook(a, book("10" + i, "书" + i));
		}
		// The list comes back newest first (bookorder desc); the in-memory list is the same.
		ArrayList<Book> list = BookDataManager.initBookList(a);
		assertEquals(Arrays.asList("106", "105", "104", "103", "102", "101"), ids(list));
		assertEquals(list, BookDataManager.getBookList(a));
		// Index 3 of the newest-first list is id 103, and its path is derived from the base path
		// plus the id plus "/book".
		assertEquals(Constants.localbookbasepath + "103/book", list.get(3).mPath);
		assertEquals("书3", list.get(3).mName);
		assertEquals(12, list.get(3).mBookType);
		// Recently read: only books with a read time, latest first, at most 4.
		assertTrue(BookDataManager.getTimeBookList(a).isEmpty());
		// Indices 1 to 5 are ids 105 to 101, with read times 9000, 2000, 3000, 4000 and 5000.
		// Sorting by time, latest first, gives 105, 101, 102, 103, 104, and the cap of 4 drops
		// 104.
		for (int i = 1; i <= 5; i++) {
			BookDataManager.updateBookReadTime(a, list.get(i), 1000L * (i == 1 ? 9 : i));
		}
		assertEquals(Arrays.asList("105", "101", "102", "103"), ids(BookDataManager.getTimeBookList(a)));
		// Delete: out of the table, the list and the disk.
		Book gone = list.get(0);
		// The directory is created first, so the exists check after deleteBook shows the book's
		// files were removed from disk.
		new File(gone.mPath).mkdirs();
		BookDataManager.deleteBook(a, gone);
		assertFalse(new File(gone.mPath).exists());
		assertNull(BookDataManager.getBookByID(a, "106"));
		assertEquals(5, BookDataManager.initBookList(a).size());
		assertFalse(ids(BookDataManager.initBookList(a)).contains("106"));
	}

	@Test
	public void xmlOfListsAndDetailAndMalformedXml() {
		// The second BOOK has only an id, so a sparse entry still yields a Book. The &amp; entity
		// must come back decoded as a single "&".
		ArrayList<Book> l = BookDataManager.getBookList("<BOOKS><BOOK><BOOKID>7</BOOKID><BOOKNAME>A &amp; B</BOOKNAME>"
				+ "<PRICE>20.0</PRICE><NOWPRICE>12.0</NOWPRICE><FREE>false</FREE></BOOK><BOOK><BOOKID>8</BOOKID></BOOK></BOOKS>");
		assertEquals(Arrays.asList("7", "8"), ids(l));
		assertEquals("A & B", l.get(0).mName);
		assertEquals("12.0", l.get(0).mNowPrice);
		// The detail tags map to typed fields (bookType and PROBATIONRATE to ints) and to the
		// string flags mIsCollection, mIsBuy and mHasBuy. In CATALOGUE the "#@###@@" marker turns
		// into a newline.
		Book d = BookDataManager.getBookDetail("<BOOK><BOOKID>7</BOOKID><bookType>11</bookType><PROBATIONRATE>15</PROBATIONRATE>"
				+ "<FACORITEFLAG>true</FACORITEFLAG><SHOPPINGCART>false</SHOPPINGCART><SALESFLAG>true</SALESFLAG>"
				+ "<CATALOGUE>一#@###@@二</CATALOGUE></BOOK>");
		assertEquals(11, d.mBookType);
		assertEquals(15, d.mProbationRate);
		assertEquals("true", d.mIsCollection);
		assertEquals("false", d.mIsBuy);
		assertEquals("true", d.mHasBuy);
		assertEquals("一\n二", d.mCatalogue);
		// Malformed XML: decodeModel logs the parse error; what was read before it is kept, nothing after.
		assertEquals(Arrays.asList("7"), ids(BookDataManager.getBookList("<BOOKS><BOOK><BOOKID>7</BOOKID></BOOK><BOOK><BOOKID>8</BOOKS>")));
		// Input that is not XML gives an empty list, but an empty string gives null, so callers
		// have to handle both.
		assertTrue(BookDataManager.getBookList("not xml").isEmpty());
		assertNull(BookDataManager.getBookList(""));
	}

	@Test
	public void adUrlAndCommentTextSplitAroundAnEntityStayWhole() {
		// The parser hands text around an entity over in pieces, as BookStoreActivity and BookDetailActivity get it.
		assertEquals(Constants.DOWNURL + "ads/a.png?w=1&h=2",
				BookDataManager.getAdList("<ADS><IMAGE><URL>ads/a.png?w=1&amp;h=2</URL><TYPE>2</TYPE></IMAGE></ADS>").get(0).URL);
		// The relative ad URL gets Constants.DOWNURL put in front, and the text split at &amp; is
		// joined back into one query string.
		assertEquals("好书 & 好评", BookDataManager.getBookDetailShowComment("<COMMENTS><COMMENT><CONTENT>好书 &amp; 好评</CONTENT>"
				+ "</COMMENT></COMMENTS>").getBookComments().get(0).mContent);
	}

	@Test
	public void downloadBroadcastsProgressAndUnzipsTheBook() throws Exception {
		Activity a = activity();
		final List<Intent> got = new ArrayList<Intent>();
		// The receiver is registered before the task starts, so the opening MSG_BOOK_START
		// broadcast is not missed.
		a.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(Constants.ACTION_PROGRESS));
		Book b = book("1001", "春江夜话");
		b.mDownurl = "books/1001/book.zip";
		b.state = 0;
		BookDataManager.createNewBook(a, b);
		// The book is on the shelf with state 0 before the download, so the task can later set
		// that row's state to 1.
		new BookDownLoadTask(a).execute(b);
		// The wait also ends on MSG_BOOK_PAUSE, so a failed download stops the wait and then fails
		// the assertions below.
		waitFor(() -> got.size() > 1 && Arrays.asList(Constants.MSG_DOWN_OVER, Constants.MSG_BOOK_PAUSE)
				.contains(got.get(got.size() - 1).getIntExtra(Constants.EXTRA_TYPE, 0)));
		assertEquals(Constants.MSG_BOOK_START, got.get(0).getIntExtra(Constants.EXTRA_TYPE, 0));
		Intent last = got.get(got.size() - 1);
		assertEquals(Constants.MSG_DOWN_OVER, last.getIntExtra(Constants.EXTRA_TYPE, 0));
		assertEquals("1001", last.getStringExtra(Constants.EXTRA_BOOK_ID));
		// The final broadcast reports a rate of exactly 1, meaning the whole file arrived.
		assertEquals(1d, last.getDoubleExtra("currentRate", 0), 0);
		// Every broadcast between the first and the last is a plain progress update.
		for (Intent i : got.subList(1, got.size() - 1)) {
			assertEquals(Constants.MSG_PROGRESS, i.getIntExtra(Constants.EXTRA_TYPE, 0));
		}
		// The zip is unpacked into the book's "book" directory as book.epub, and the zip file
		// itself is deleted afterwards.
		File epub = new File(Constants.localbookbasepath + "1001/book/book.epub");
		assertTrue(epub.length() > 0);
		assertFalse(new File(Constants.localbookbasepath + "1001/book.zip").exists());
		assertEquals(1, BookDataManager.getBookProgress(a, "1001").state);
	}

	@Test
	public void xListViewItemClickOnFirstBookRowGivesPositionOne() {
		Activity a = activity();
		ArrayList<Book> books = new ArrayList<Book>(Arrays.asList(book("1", "第一本"), book("2", "第二本")));
		// XListView adds a header row, so adapter positions sit one above the index in the books
		// list.
		XListView list = new XListView(a);
		list.setAdapter(new BookListAdapter(a, books));
		FrameLayout root = new FrameLayout(a);
		root.addView(list, new FrameLayout.LayoutParams(480, 800));
		a.setContentView(root);
		// Measure and layout are done by hand so the rows exist as children before rowShowing
		// looks for them.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		final int[] clicked = { -1 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		View row = rowShowing(list, "第一本");
		int position = list.getPositionForView(row);
		// The click goes through getPositionForView, as a real tap would, so the header shift
		// shows up in the position.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		assertEquals(1, clicked[0]);
		// Position 1 minus the header gives index 0, the first book.
		assertEquals("第一本", books.get(clicked[0] - 1).mName);
	}

	/**
	 * Returns the first laid-out child whose text views include the given text, and fails the test
	 * if no child does.
	 */
	private static View rowShowing(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void calculateUtilScalesTheDesignWidthToTheScreen() {
		// The expected sizes below show that the scaling maps the design width to the full screen
		// width.
		int screen = Resources.getSystem().getDisplayMetrics().widthPixels;
		View v = new View(RuntimeEnvironment.getApplication());
		v.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		// A view that is the full design width by half of it becomes the screen width by half the
		// screen width, rounded.
		CalculateUtil.calculateViewSize(v, Constants.DESIGN_WIDTH, Constants.DESIGN_WIDTH / 2);
		assertEquals(screen, v.getLayoutParams().width);
		assertEquals(Math.round(screen / 2f), v.getLayoutParams().height);
		CalculateUtil.setTitleParams(v);
		// The title height scales by screen / 640, as do a text size of 64 (a tenth of the screen)
		// and a width of 160 (a quarter of it).
		assertEquals(Math.round(Constants.TITLE_HEIGHT * screen / 640f), v.getLayoutParams().height);
		TextView t = new TextView(RuntimeEnvironment.getApplication());
		CalculateUtil.calculateTextSize(t, 64);
		assertEquals(Math.round(screen / 10f), t.getTextSize(), 0.01);
		assertEquals(screen / 4, CalculateUtil.calculateParams(160, 0).width);
	}
}
