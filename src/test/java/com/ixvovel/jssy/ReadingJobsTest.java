/*
 * Drives the store's reading flows under Robolectric. It logs a user in by writing the user cache,
 * starts activities and clicks buttons, then waits for labels, shelf cells and stored rows to
 * change. Class setup gives the server two accounts, and the second already owns books 1003 and
 * 1005. Each test first marks external storage as mounted so downloads can write. Static helpers
 * build shelf rows through BookDataManager, copy one entry out of a served book zip, record a
 * TextView's text history and find views by their text. Reader launches are checked through the
 * next started intent and static fields on the reader activities.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hor.common.HttpManager;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.interbook.InterBookActivity;
import com.ixvovel.jssy.pdf.PdfActivity;
import com.ixvovel.jssy.ui.BookDetailActivity;
import com.ixvovel.jssy.ui.BookShelfActivity;
import com.ixvovel.jssy.ui.HasBuyActivity;
import com.ixvovel.jssy.ui.LoginActivity;
import com.ixvovel.jssy.ui.WifiActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 15, 16: download from the detail page and the purchased list, reading each book type, the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest extends StoreTestBase {

	/**
	 * Runs once for the class: user 1 owns nothing, while user 2 owns the two books that the
	 * purchased-list test downloads.
	 */
	@BeforeClass
	public static void readers() throws Exception {
		startServer("<user id=\"1\" name=\"reader01\" password=\"password1\" nick=\"one\" email=\"a@example.com\" beans=\"0\"/>"
				+ "<user id=\"2\" name=\"reader02\" password=\"password2\" nick=\"two\" email=\"b@example.com\" beans=\"0\" bought=\"1003,1005\"/>");
	}

	/**
	 * Runs before every test, so the removed card set by the SD-card test does not carry into the
	 * next test.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Writes only the local login flags; no server call is made. Activities started afterwards
	 * read this account.
	 */
	static void login(String userId) {
		VipUserCache cache = new VipUserCache(RuntimeEnvironment.getApplication());
		cache.setIsLogin(true);
		cache.setUserId(userId);
	}

	/** Saves an entry of the stand-in's zip of a book (book/book.epub, book/book.pdf) or a cover at path. */
	static String fetch(String url, String entry, String path) throws Exception {
		// The target folder may not exist yet, as with a per-book folder under localbookbasepath.
		File f = new File(path);
		f.getParentFile().mkdirs();
		// A null entry means the whole response is the file, which is how covers are fetched.
		// Files.copy without REPLACE_EXISTING throws if the file is already there.
		if (entry == null) {
			Files.copy(new URL(url).openStream(), f.toPath());
			return path;
		}
		// Entries are scanned in order and only the matching one is copied. If no entry matches,
		// nothing is written but the path is still returned.
		try (ZipInputStream z = new ZipInputStream(new URL(url).openStream())) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				if (e.getName().equals(entry)) {
					Files.copy(z, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return path;
	}

	static String zip(String id) {
		return "http://203.0.113.10/store/bsdsc/books/" + id + "/book.zip";
	}

	/** A shelf book as the imports (local) or the detail page (with a download URL) store it. */
	static Book shelfBook(Activity a, String id, String name, int type, String path, int state) {
		// A null path makes a remote book with a relative download URL, a cover URL and a 20
		// percent trial rate. Any other path makes a local book. The state is stored as given: the
		// tests pass 2 for books that are in place and -2 for a paused download.
		Book b = new Book();
		b.mBookID = id;
		b.mName = name;
		b.mBookType = type;
		b.state = state;
		b.mPath = path;
		if (path == null) {
			b.mDownurl = "books/" + id + "/book.zip";
			b.mCoverurl = "http://203.0.113.10/bookstore/bsdsc/covers/" + id + ".png";
			b.mProbationRate = 20;
			BookDataManager.createNewBook(a, b);
		} else {
			b.isLocal = "true";
			BookDataManager.createNewLocalBook(a, b);
		}
		return b;
	}

	/**
	 * Each text change appends the new text, so entry 0 is the first label set after the watcher
	 * is added.
	 */
	static List<String> record(TextView view) {
		final List<String> seen = new ArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		});
		return seen;
	}

	/**
	 * Searches only the direct children, which suits grid and list rows. It returns the first
	 * child whose texts include the name, and otherwise fails with all the texts found.
	 */
	static View cell(ViewGroup parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (texts(parent.getChildAt(i)).contains(name)) {
				return parent.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + texts(parent));
	}

	/**
	 * Depth-first search for a TextView whose text equals the given text exactly; returns null
	 * when none matches.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Returns an empty string when no alert has been shown, so callers can use contains without a
	 * null check.
	 */
	static String alert() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Consumes the started intent, so a second call waits for a further start.
	 */
	static Intent next(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static String screenText(Activity a) {
		return texts(a.getWindow().getDecorView()).toString();
	}

	/**
	 * The shelf is started before the detail page so it is running when the download completes and
	 * can add the book.
	 */
	@Test
	public void downloadFromTheDetailPageWithProgressOnTheShelfThenRead() throws Exception {
		login("1");
		final BookShelfActivity shelf = start(BookShelfActivity.class, new Intent());
		final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("id", "1002"));
		final Button free = (Button) detail.findViewById(R.id.Button_free_read);
		final Button read = (Button) detail.findViewById(R.id.imageButton_payment);
		// Recording starts only after the page has loaded its label, so the load-time change is
		// not in the list.
		waitFor(() -> free.getText().toString().equals("免费下载"));
		List<String> seen = record(free);
		free.performClick();
		// The download is done when the free button switches to its comment label. On the way its
		// first new text was the downloading label, and it passed through 100%.
		waitFor(() -> free.getText().toString().equals("我要评论"));
		assertEquals("下载中", seen.get(0));
		assertTrue(seen.toString(), seen.contains("100%"));
		assertEquals("阅读", read.getText().toString());
		// the shelf got the book and hid its bar; the free book is recorded as the user's
		final ViewGroup grid = (ViewGroup) shelf.findViewById(R.id.bookshelf_grid);
		// The grid must hold exactly this one book, and its progress bar is hidden once the state
		// reaches 1.
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals(View.GONE, cell(grid, "山间来信").findViewById(R.id.pb_book_item).getVisibility());
		assertEquals(1, BookDataManager.getBookProgress(shelf, "1002").state);
		// Asks the server directly for user 1's bought list, which must now contain the free book.
		String bought = HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/book/getBuyBooksByuserId?shelfId=3&userId=1", "UTF-8");
		assertTrue(bought, bought.contains("<BOOKID>1002</BOOKID>"));

		// The read button opens FBReader on the EPUB extracted under the book's folder. The trial
		// rate is 0 because the whole book was downloaded.
		read.performClick();
		Intent reader = next(detail);
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(Constants.localbookbasepath + "1002/book/book.epub", FBReader.bookPath);
		assertTrue(new File(FBReader.bookPath).isFile());
		assertEquals(0, FBReader.probationRate);
	}

	@Test
	public void downloadFromThePurchasedListThenReadPdfAndInteractiveBooksAndTheCarousel() throws Exception {
		login("2");
		// Built through a controller so the shelf can later be paused and resumed to refresh its
		// recently-read area.
		ActivityController<BookShelfActivity> controller = Robolectric.buildActivity(BookShelfActivity.class).setup();
		final BookShelfActivity shelf = controller.get();
		final HasBuyActivity bought = start(HasBuyActivity.class, new Intent());
		final ViewGroup list = (ViewGroup) bought.findViewById(R.id.listView);
		waitFor(() -> screenText(bought).contains("编程入门"));
		// Each pair holds a title in user 2's purchased list and the reader activity its button
		// must start.
		String[][] books = { { "编程入门", PdfActivity.class.getName() }, { "小熊的一天", InterBookActivity.class.getName() } };
		for (String[] book : books) {
			// The same row button first downloads, changes from the download label to the read
			// label when done, and then starts the reader.
			final Button button = (Button) cell(list, book[0]).findViewById(R.id.button1);
			assertEquals("下载", button.getText().toString());
			button.performClick();
			waitFor(() -> button.getText().toString().equals("阅读"));
			button.performClick();
			Intent reader = next(bought);
			assertEquals(book[1], reader.getComponent().getClassName());
			// The reader is started with the captured intent to check the path it shows: the PDF
			// file for 1003, the book folder for 1005.
			Activity screen = start((Class<Activity>) Class.forName(book[1]), reader);
			assertTrue(screenText(screen), screenText(screen).contains(Constants.localbookbasepath + (book[0].equals("编程入门") ? "1003/book/book.pdf" : "1005/book")));
		}
		assertEquals(0, PdfActivity.probationRate);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // PDFThread closed "正在加载..."
		// both downloads reached the shelf; their read time is stored and the shelf shows them as recently read
		assertEquals(2, ((ViewGroup) shelf.findViewById(R.id.bookshelf_grid)).getChildCount());
		// Opening the books stores their read times; the shelf shows these two entries once pause
		// and resume reload it.
		waitFor(() -> BookDataManager.getTimeBookList(shelf).size() == 2);
		controller.pause().resume();
		final View carousel = shelf.findViewById(R.id.ad_layout);
		waitFor(() -> carousel.getVisibility() == View.VISIBLE);
		assertTrue(screenText(shelf), texts(carousel).containsAll(java.util.Arrays.asList("编程入门", "小熊的一天")));
		// A down and an up at the same point and time act as a tap on the pager, which opens one
		// of the two books.
		long t = SystemClock.uptimeMillis();
		View pager = shelf.findViewById(R.id.viewPager);
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		String opened = next(shelf).getComponent().getClassName();
		assertTrue(opened, opened.equals(books[0][1]) || opened.equals(books[1][1]));
	}

	@Test
	public void shelfGridListCoversPauseContinueMenuAndButtons() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No login and no books yet, so the shelf shows its empty view with its three buttons.
		final BookShelfActivity empty = start(BookShelfActivity.class, new Intent());
		waitFor(() -> screenText(empty).contains("去书城逛逛"));
		empty.findViewById(R.id.go_button).performClick();
		// The go button's only effect checked is a broadcast, and it is the first broadcast of
		// this test.
		assertEquals("com.ixvovel.change", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// Without a login, the buy button shows a toast and sends the user to LoginActivity.
		empty.findViewById(R.id.buy_button).performClick();
		assertEquals("请先登录再查看", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(empty).getComponent().getClassName());
		empty.findViewById(R.id.wifi_button).performClick();
		assertEquals(WifiActivity.class.getName(), next(empty).getComponent().getClassName());

		// an imported EPUB and TXT, a PDF sent over Wi-Fi, an interactive book with its icon, an unfinished download
		shelfBook(empty, "e1", "江南", 12, fetch(zip("1001"), "book/book.epub", Constants.LOCAL_PATH + "/江南.epub"), 2);
		String txt = Constants.LOCAL_PATH + "/笔记.txt";
		Files.write(new File(txt).toPath(), "第一行\n第二行\n".getBytes("UTF-8"));
		shelfBook(empty, "t1", "笔记", 13, txt, 2);
		shelfBook(empty, "p1", "地图", 11, fetch(zip("1009"), "book/book.pdf", Constants.localbookbasepath + "p1/book/book.pdf"), 2);
		// The book with type 10 gets its cover from a fetched icon file, which is stored with
		// UpdateBookCover.
		Book meb = shelfBook(empty, "m1", "数字", 10, Constants.localbookbasepath + "m1/book/", 2);
		meb.mCover = fetch("http://203.0.113.10/bookstore/bsdsc/covers/1012.png", null, Constants.localbookbasepath + "m1/icon.png");
		BookDataManager.UpdateBookCover(empty, meb);
		shelfBook(empty, "1007", "四季随笔", 12, null, -2);
		// The second shelf starts after all rows exist, so it loads all five.
		login("2");
		final BookShelfActivity shelf = start(BookShelfActivity.class, new Intent());
		final ViewGroup grid = (ViewGroup) shelf.findViewById(R.id.bookshelf_grid);
		waitFor(() -> grid.getChildCount() == 5);
		// covers: the EPUB's through epublib, the PDF's first page through MuPDF, the icon file
		waitFor(() -> new File(Constants.localbookbasepath + "e1.png").isFile() && new File(Constants.localbookbasepath + "p1.png").isFile());
		for (String name : new String[] { "江南", "地图", "数字" }) {
			ImageView cover = (ImageView) cell(grid, name).findViewById(R.id.book_icon);
			// Each cover must move off the default drawable once it is loaded.
			waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.temp_default_free);
		}
		// the paused download shows "continue"; continue then pause at once, then continue to the end
		View download = cell(grid, "四季随笔");
		ImageView action = (ImageView) download.findViewById(R.id.iv_action_book_item);
		assertEquals(R.drawable.download_continue, shadowOf(action.getDrawable()).getCreatedFromResId());
		synchronized (server) { // the stand-in answers only after both taps
			action.performClick();
			// Between the two taps the icon shows pause; the second tap stops the download before
			// any data has arrived.
			assertEquals(R.drawable.download_pause, shadowOf(action.getDrawable()).getCreatedFromResId());
			action.performClick();
		}
		// After the hold ends, some progress is stored but the state stays -2 and the icon is back
		// to continue.
		waitFor(() -> BookDataManager.getBookProgress(shelf, "1007").mDownloadProgress > 0);
		assertEquals(-2, BookDataManager.getBookProgress(shelf, "1007").state);
		assertEquals(R.drawable.download_continue, shadowOf(action.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, download.findViewById(R.id.pb_book_item).getVisibility());
		// A third tap runs the download to the end: the action icon is hidden, the state is 1 and
		// the EPUB exists.
		action.performClick();
		waitFor(() -> action.getVisibility() == View.GONE && BookDataManager.getBookProgress(shelf, "1007").state == 1);
		assertTrue(new File(Constants.localbookbasepath + "1007/book/book.epub").isFile());

		// list mode shows every book; a tap on the TXT opens it in the reader
		shelf.findViewById(R.id.img_list).performClick();
		final ViewGroup list = (ViewGroup) shelf.findViewById(R.id.listView);
		assertEquals(View.GONE, grid.getVisibility());
		waitFor(() -> list.getChildCount() == 5);
		View row = cell(list, "笔记");
		// a row reused for a book without an author shows none
		View epubRow = cell(list, "江南");
		assertTrue(texts(epubRow).toString().contains("林远"));
		// Asks the adapter for the TXT row with the EPUB row as the view to convert; the author
		// text must be cleared.
		View reused = ((android.widget.ListView) list).getAdapter().getView(list.indexOfChild(row), epubRow, list);
		assertFalse(texts(reused).toString().contains("林远"));
		((android.widget.ListView) list).performItemClick(row, list.indexOfChild(row), 0);
		assertEquals(FBReader.class.getName(), next(shelf).getComponent().getClassName());
		assertEquals(txt, FBReader.bookPath);
		shelf.findViewById(R.id.img_grid).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());

		// The menu's Wi-Fi item is found inside the latest popup window.
		shelf.findViewById(R.id.bookshelf_menu).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wifi_layout).performClick();
		assertEquals(WifiActivity.class.getName(), next(shelf).getComponent().getClassName());
		shelf.findViewById(R.id.cloud_btn).performClick();
		assertEquals(HasBuyActivity.class.getName(), next(shelf).getComponent().getClassName());
	}

	@Test
	public void downloadNeedsAnSdCardAndWifiWhenWifiOnlyIsSet() throws Exception {
		login("2");
		VipUserCache cache = new VipUserCache(RuntimeEnvironment.getApplication());
		// The Wi-Fi-only setting is on while the active network is mobile, so both download
		// buttons must refuse.
		cache.setWifiIsOpen(true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		String noWifi = "wifi没有连接，已设置只有在wifi情况下下载。";
		final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("id", "1010"));
		final Button free = (Button) detail.findViewById(R.id.Button_free_read);
		waitFor(() -> free.getText().toString().equals("免费下载"));
		free.performClick();
		// The click is refused with a toast and the label stays the same.
		assertEquals(noWifi, ShadowToast.getTextOfLatestToast());
		assertEquals("免费下载", free.getText().toString());
		final HasBuyActivity bought = start(HasBuyActivity.class, new Intent());
		final ViewGroup list = (ViewGroup) bought.findViewById(R.id.listView);
		waitFor(() -> screenText(bought).contains("编程入门"));
		Button download = (Button) cell(list, "编程入门").findViewById(R.id.button1);
		download.performClick();
		assertEquals(noWifi, ShadowToast.getTextOfLatestToast());
		assertEquals("下载", download.getText().toString());

		// Wi-Fi-only is off now but the card is removed, so the failure comes from the storage
		// check.
		cache.setWifiIsOpen(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		free.performClick();
		assertEquals("没有可用的sdcard", ShadowToast.getTextOfLatestToast());
		assertEquals("免费下载", free.getText().toString());
		// Reloads the stored list: neither refused download left a book row behind.
		BookDataManager.initBookList(detail);
		assertNull(BookDataManager.getBookByID(detail, "1010"));
		assertNull(BookDataManager.getBookByID(detail, "1003"));
	}

	@Test
	public void restartedTrialDownloadReadsTheStoredBookAndAMissingFileShowsTheErrorDialog() throws Exception {
		// A plain activity serves only as the context for shelfBook.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// With a paused trial row for 1001, the detail page offers the trial button.
		shelfBook(host, "1001", "春江夜话", 12, null, -2); // a trial download paused on the shelf
		final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("id", "1001"));
		final Button free = (Button) detail.findViewById(R.id.Button_free_read);
		waitFor(() -> free.getText().toString().equals("免费试读"));
		// The first click finishes the trial download and the label changes to open the trial; the
		// second click opens it with no error alert.
		free.performClick();
		waitFor(() -> free.getText().toString().equals("打开试读"));
		free.performClick();
		assertFalse(alert().contains("出错"));
		Intent intent = next(detail);
		assertEquals(Constants.localbookbasepath + "1001/book/book.epub", FBReader.bookPath);
		// the reader gets the trial rate and its buy link opens the book's detail page
		FBReader reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
		assertTrue(screenText(reader), screenText(reader).contains("试读 20%"));
		find(reader.getWindow().getDecorView(), "购买").performClick();
		assertEquals("1001", next(reader).getStringExtra("id"));

		// With the book file deleted, the open click shows the error alert and starts no activity.
		new File(FBReader.bookPath).delete();
		free.performClick();
		assertEquals("打开春江夜话出错，请删除后重新下载", alert());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
