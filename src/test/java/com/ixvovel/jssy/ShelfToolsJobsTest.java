/*
 * Exercises the shelf's tools under Robolectric. These are scanning the local folder and a second
 * storage volume and importing the chosen books, the Wi-Fi upload server on port 2014, deleting in
 * the book manager, local search with history, and store search with paging, pull-to-refresh and
 * hot words. Class setup adds ten series books to the server, and every test empties both local
 * book folders first. Helpers write real EPUB and PDF bytes, seed table_book rows with SQL, read
 * columns back in bookorder and drive the main looper and its clock while background work
 * finishes.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.DataBase;
import com.ixvovel.jssy.ui.BookDetailActivity;
import com.ixvovel.jssy.ui.BookManagerActivity;
import com.ixvovel.jssy.ui.BookShelfActivity;
import com.ixvovel.jssy.ui.ImportResultActivity;
import com.ixvovel.jssy.ui.SearchActivity;
import com.ixvovel.jssy.ui.SearchLocalActivity;
import com.ixvovel.jssy.ui.WifiActivity;
import com.wellavo.common.FileUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-22: import, Wi-Fi transfer, book manager, local and online search, import chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShelfToolsJobsTest extends StoreTestBase {

	/**
	 * The ids are "20" plus 10 + i, so i = 1 gives 2011 and i = 10 gives 2020. All ten share one
	 * keyword, which the online search test pages through.
	 */
	@BeforeClass
	public static void seriesBooks() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			sb.append("<book id=\"20" + (10 + i) + "\" name=\"丛书第" + i + "册\" author=\"编者\" type=\"12\" cat=\"0101\" price=\"5.0\" keywords=\"丛书\"/>");
		}
		startServer(sb.toString());
	}

	/** Constants keeps the first test's folders: empty them for each test. */
	@Before
	public void emptyFolders() {
		// Deletes both folders whole, so files from an earlier test cannot be found by a later
		// scan.
		FileUtils.delFolder(Constants.LOCAL_PATH);
		FileUtils.delFolder(Constants.localbookbasepath);
	}

	// ---- import from bsdlocalbook (sub-folders) and the TF card's bsdtfsj, through the chooser
	@Test
	public void importFromLocalFolderAndTfCard() throws Exception {
		// Three books: an EPUB at the top, a TXT with an upper-case extension one level down and
		// an EPUB two levels down. The JPG must not count, so the scan reports three.
		epub(new File(Constants.LOCAL_PATH, "春水.epub"), "春水");
		write(new File(Constants.LOCAL_PATH, "sub/秋声.TXT"), "秋声".getBytes("UTF-8"));
		epub(new File(Constants.LOCAL_PATH, "sub/deeper/冬雪.epub"), "冬雪");
		write(new File(Constants.LOCAL_PATH, "sub/cover.jpg"), new byte[] { 1 });
		ActivityController<BookShelfActivity> c = shelfController();
		BookShelfActivity shelf = c.get();
		menu(shelf, R.id.book_import_layout);
		assertEquals("请把需要导入的txt或epub格式的书放到bsdlocalbook目录下", ShadowToast.getTextOfLatestToast());
		ImportResultActivity chooser = chooser(shelf);
		assertTrue(shown(chooser).contains("扫描结果(3)"));
		// Nothing is stored until the chooser imports.
		assertTrue(rows("bookname").isEmpty());
		chooser.findViewById(R.id.right_btn).performClick(); // 全选
		importTo(c, chooser);
		assertEquals("已成功导入3本书", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shown(shelf).contains("冬雪"));
		// Sorted because the order of the rows is not asserted; the two EPUBs store type 12 and
		// the TXT type 13.
		assertEquals("[冬雪, 春水, 秋声]", sorted(rows("bookname")));
		assertEquals("[12, 12, 13]", sorted(rows("booktype")));
		assertTrue(shown(shelf).containsAll(rows("bookname")));

		// The book folder on the card has a book subfolder and an icon, the layout imported as
		// type 10.
		File card = tfCard();
		write(new File(card, "bsdtfsj/小熊绘本/book/page1.xml"), "<p/>".getBytes());
		write(new File(card, "bsdtfsj/小熊绘本/icon.png"), new byte[] { 1 });
		menu(shelf, R.id.book_importb_layout);
		chooser = chooser(shelf);
		chooser.findViewById(R.id.right_btn).performClick();
		importTo(c, chooser);
		waitFor(() -> shown(shelf).contains("小熊绘本"));
		// The stored path is the book subfolder on the card, with a trailing slash.
		assertTrue(rows("booktype||' '||bookPath").contains("10 " + card + "/bsdtfsj/小熊绘本/book/"));
	}

	// rules: one chooser a scan, each found book once, a second scan finds none, counts, a missing card or folder
	@Test
	public void importRules() throws Exception {
		// A single EPUB three folders deep checks that the scan descends.
		epub(new File(Constants.LOCAL_PATH, "a/b/c/一.epub"), "一");
		ActivityController<BookShelfActivity> c = shelfController();
		BookShelfActivity shelf = c.get();
		menu(shelf, R.id.book_import_layout);
		// The scan dialog is captured before the chooser starts, so its count text can be read
		// after it closes.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImportResultActivity chooser = chooser(shelf);
		// Further folder-end callbacks run here; any second chooser would show up as another
		// started activity.
		settle();
		assertNull(shadowOf(shelf).getNextStartedActivity());
		assertFalse(dialog.isShowing());
		assertEquals("找到：EPUB(1)TXT(0)", ((TextView) dialog.findViewById(R.id.tv_scan_num)).getText().toString());
		chooser.findViewById(R.id.right_btn).performClick();
		importTo(c, chooser);
		assertEquals("[一]", rows("bookname").toString());
		// A second scan finds the book already imported: a toast and no chooser.
		menu(shelf, R.id.book_import_layout);
		waitClock(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("没有本地书籍可以导入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
		// No second volume gives one toast; with a card but no book folder on it another toast
		// follows, and the shelf still holds one row.
		menu(shelf, R.id.book_importb_layout);
		waitClock(() -> "TF卡不存在".equals(ShadowToast.getTextOfLatestToast()));
		tfCard();
		menu(shelf, R.id.book_importb_layout);
		waitClock(() -> "目标路径不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows("bookname").size());
	}

	// ---- Wi-Fi transfer: page, an EPUB and a PDF posted to the running server land on the shelf
	@Test
	public void wifiTransferPutsUploadsOnTheShelf() throws Exception {
		BookShelfActivity shelf = shelf();
		// List mode is switched on first so the uploads must show in the list too.
		shelf.findViewById(R.id.img_list).performClick(); // the list shows each upload too
		ActivityController<WifiActivity> wifi = wifi(shelf);
		try {
			// The page must carry its title and the change handler that the multi-file control
			// calls.
			String page = get();
			assertTrue(page.contains("全民阅读-wifi传书"));
			// the multi-file control calls a handler the page defines
			assertTrue(page.contains("onchange=\"changeHandler(event)\"") && page.contains("function changeHandler(e)"));
			// The EPUB is also written to the storage root; the bytes returned are the ones
			// uploaded.
			byte[] book = epub(new File(Environment.getExternalStorageDirectory(), "小王子.epub"), "小王子");
			assertEquals(200, upload("小王子.epub", book));
			waitFor(() -> shown(shelf).contains("小王子"));
			byte[] pdf = pdf();
			assertEquals(200, upload("地图.pdf", pdf));
			waitFor(() -> shown(shelf).contains("地图"));
			// Rows in bookorder have the EPUB first and the PDF second; the stored files hold
			// exactly the uploaded bytes.
			assertEquals("[11, 12]", sorted(rows("booktype")));
			List<String> paths = rows("bookPath");
			assertArrayEquals(pdf, Files.readAllBytes(new File(paths.get(1)).toPath()));
			assertTrue(paths.get(1).endsWith("/book/book.pdf"));
			assertArrayEquals(book, Files.readAllBytes(new File(paths.get(0)).toPath()));
			// The progress area is hidden once the uploads are done.
			assertEquals(View.GONE, wifi.get().findViewById(R.id.progress_layout).getVisibility());
			// Bytes that are not a PDF are still accepted with 200; the stored icon path is then
			// "error", so name plus icon reads as below.
			assertEquals(200, upload("坏档.pdf", "不是PDF".getBytes("UTF-8"))); // the shelf marks an unreadable PDF's cover "error"
			waitFor(() -> rows("bookname||iconPath").contains("坏档error"));
		} finally {
			// Destroying the activity stops the server, so the next GET must fail with an
			// IOException.
			wifi.pause().stop().destroy();
		}
		try {
			get();
			fail("server still up");
		} catch (java.io.IOException expected) {
		}
	}

	// error path: an upload without a file part is refused; nothing lands, nothing is left behind
	@Test
	public void uploadWithoutFilePartIsRefused() throws Exception {
		BookShelfActivity shelf = shelf();
		ActivityController<WifiActivity> wifi = wifi(shelf);
		try {
			// A body with only the submit field is refused with 400. After the progress area
			// hides, no row exists and the book folder is empty or absent.
			assertEquals(400, upload(null, "Submit".getBytes()));
			waitFor(() -> wifi.get().findViewById(R.id.progress_layout).getVisibility() == View.GONE);
			assertEquals(0, rows("bookname").size());
			String[] left = new File(Constants.localbookbasepath).list();
			assertTrue(left == null || left.length == 0);
		} finally {
			wifi.pause().stop().destroy();
		}
	}

	// ---- book manager: select two, delete, the shelf gets the rest back
	@Test
	public void bookManagerDeletesSelectedBooks() throws Exception {
		// Seeds get bookorder 0, 1 and 2 in call order.
		File[] files = { seed("甲"), seed("乙"), seed("丙") };
		BookShelfActivity shelf = shelf();
		menu(shelf, R.id.book_manager_layout);
		// The manager is started for a result; its intent is kept to deliver the result back
		// later.
		Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
		BookManagerActivity manager = start(BookManagerActivity.class, intent);
		AdapterView<?> grid = (AdapterView<?>) manager.findViewById(R.id.gridView1);
		waitFor(() -> grid.getChildCount() == 3);
		TextView count = (TextView) manager.findViewById(R.id.btn_select_num);
		// Confirming with nothing selected only shows a toast.
		manager.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请选中书籍", ShadowToast.getTextOfLatestToast());
		// Tapping index 2 twice toggles that book off again, leaving two selected.
		for (int i : new int[] { 0, 1, 2, 2 }) { // 丙 乙 甲, then 甲 again: deselected
			grid.getChildAt(i).findViewById(R.id.book_icon).performClick();
		}
		// Lets the posted count update run before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", count.getText().toString());
		manager.findViewById(R.id.confirm_btn).performClick();
		// Confirming the delete dialog removes the two rows and their files; the unselected book
		// and its file remain.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_del).performClick();
		assertEquals("[甲]", rows("bookname").toString());
		assertTrue(files[0].exists());
		assertFalse(files[1].exists() || files[2].exists());
		// Cancel finishes with result code 300. Delivering it to the shelf makes the shelf reload
		// without the deleted books.
		manager.findViewById(R.id.cancel_btn).performClick();
		assertEquals(300, shadowOf(manager).getResultCode());
		shadowOf(shelf).receiveResult(intent, 300, shadowOf(manager).getResultIntent());
		waitFor(() -> !shown(shelf).contains("丙"));
		assertTrue(shown(shelf).contains("甲"));
	}

	// ---- local search on the shelf, its history, on to the store search
	@Test
	public void localSearchWithHistory() throws Exception {
		// Two of the three titles contain the search character, one of them with an underscore.
		seed("海边的房子");
		seed("海_风");
		seed("山居");
		BookShelfActivity shelf = shelf();
		shelf.findViewById(R.id.search_edit).performClick();
		SearchLocalActivity search = start(SearchLocalActivity.class, shadowOf(shelf).getNextStartedActivity());
		ListView results = (ListView) search.findViewById(R.id.listView2);
		enter(search, "海");
		// After the search completes, the result list holds the two matching books and a footer.
		waitFor(() -> results.getCount() == 3); // two books and the footer
		// The second matching row opens the second seeded book, whose id is its name plus "1".
		results.performItemClick(null, 1, 0);
		assertEquals(rows("bookid").get(1), shadowOf(search).getNextStartedActivity().getStringExtra("id"));
		EditText edit = (EditText) search.findViewById(R.id.editText1);
		// Clearing the text shows the history list, which holds the one query entered. Tapping it
		// puts the query back and searches again.
		edit.setText("");
		ListView history = (ListView) search.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(null, 0, 0);
		assertEquals("海", edit.getText().toString());
		waitFor(() -> results.getCount() == 3);
		// The footer sits at position 2; its go button hands the query to the store search and
		// closes the local search.
		results.getAdapter().getView(2, null, results).findViewById(R.id.go_btn).performClick();
		Intent online = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), online.getComponent().getClassName());
		assertEquals("海", online.getStringExtra("text"));
		assertTrue(search.isFinishing());
	}

	// rule: blank input is no search and no history
	@Test
	public void localSearchRules() throws Exception {
		SearchLocalActivity search = start(SearchLocalActivity.class, new Intent());
		// Only spaces: the Enter key stores no search record.
		enter(search, "   ");
		assertEquals(0, DataBase.getSearchRecord(search).size());
	}

	// ---- online search: query passed in, load more and refresh with it, then a hot word
	@Test
	public void onlineSearchPagesHotWords() throws Exception {
		// Ten matches fill the first page of 9 rows between a header and a footer, 11 items in
		// all.
		SearchActivity search = start(SearchActivity.class, new Intent().putExtra("text", "丛书"));
		ListView list = (ListView) search.findViewById(R.id.listView2);
		waitFor(() -> list.getCount() == 11); // header, 9 rows, footer
		((ViewGroup) list.getAdapter().getView(10, null, list)).getChildAt(0).performClick(); // 查看更多
		waitFor(() -> list.getCount() == 12);
		pull(list);
		waitFor(() -> list.getCount() == 11);
		assertTrue(texts(list).contains("丛书第1册"));
		EditText edit = (EditText) search.findViewById(R.id.editText1);
		// Clearing the text shows the hot words, and item 1 is the one tapped.
		edit.setText("");
		ListView words = (ListView) search.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.hotword_layout).getVisibility());
		assertEquals("历史", ((com.ixvovel.jssy.bean.HotWord) words.getAdapter().getItem(1)).mWord);
		words.performItemClick(null, 1, 1);
		// The hot word search gives two rows between header and footer, 4 items; pulling again
		// keeps that query, not the earlier one.
		waitFor(() -> list.getCount() == 4);
		assertEquals("历史", edit.getText().toString());
		pull(list);
		waitFor(() -> list.getCount() == 4 && texts(list).contains("古地图集"));
		assertFalse(texts(list).contains("丛书第1册"));
		// The first row after the header opens BookDetailActivity with one of the two matching
		// ids.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("id").matches("1008|1009"));
	}

	// error path: a search without results shows the empty view; blank input searches nothing
	@Test
	public void onlineSearchWithoutResults() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		enter(search, "没有这本书");
		// No match shows the content layout with the empty text.
		waitFor(() -> search.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertTrue(texts(search.getWindow().getDecorView()).contains("没有找到相关图书"));
		// A blank entry starts no new search, so the layout stays as it was.
		enter(search, " ");
		assertEquals(View.VISIBLE, search.findViewById(R.id.content_layout).getVisibility());
	}

	// ---- the import chooser: pick, select all, clear, pick one, import; the shelf shows it
	@Test
	public void importChooserImportsTheSelection() throws Exception {
		// Two EPUBs give the chooser two rows.
		for (String name : new String[] { "晨光", "暮色" }) {
			epub(new File(Constants.LOCAL_PATH, name + ".epub"), name);
		}
		ActivityController<BookShelfActivity> c = shelfController();
		BookShelfActivity shelf = c.get();
		menu(shelf, R.id.book_import_layout);
		ImportResultActivity chooser = chooser(shelf);
		ListView list = (ListView) chooser.findViewById(R.id.listView1);
		TextView importBtn = (TextView) chooser.findViewById(R.id.import_btn);
		View bar = chooser.findViewById(R.id.bottom_layout);
		// Tapping one row selects one, select-all gives two, and the same button again clears the
		// selection and hides the bottom bar.
		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("导入书架(1)", importBtn.getText().toString());
		chooser.findViewById(R.id.right_btn).performClick(); // 全选
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("导入书架(2)", importBtn.getText().toString());
		chooser.findViewById(R.id.right_btn).performClick(); // 取消
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		// One book is then picked by its title, and only that one is imported and shown on the
		// shelf.
		ReadingJobsTest.cell(list, "暮色").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		importTo(c, chooser);
		assertEquals("[暮色]", rows("bookname").toString());
		assertEquals("已成功导入1本书", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shown(shelf).contains("暮色"));
		assertFalse(shown(shelf).contains("晨光"));
	}

	// ---- helpers

	private static BookShelfActivity shelf() throws Exception {
		return shelfController().get();
	}

	private static ActivityController<BookShelfActivity> shelfController() throws Exception {
		// Returns only once the grid is visible, that is once the shelf has loaded.
		ActivityController<BookShelfActivity> c = Robolectric.buildActivity(BookShelfActivity.class, new Intent()).setup();
		waitFor(() -> c.get().findViewById(R.id.bookshelf_grid).getVisibility() == View.VISIBLE);
		return c;
	}

	/** The import chooser that the shelf starts when its scan has ended. */
	private static ImportResultActivity chooser(Activity shelf) throws Exception {
		// The scan ends through a delayed message, so the clock must advance. The intent is
		// consumed and must name the chooser.
		waitClock(() -> shadowOf(shelf).peekNextStartedActivity() != null);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ImportResultActivity.class.getName(), intent.getComponent().getClassName());
		return start(ImportResultActivity.class, intent);
	}

	/** Imports the chooser's selection; the shelf gets its result and comes back, as on the device. */
	private static void importTo(ActivityController<BookShelfActivity> c, ImportResultActivity chooser) throws Exception {
		// The result is delivered with request code 100 between pause and resume, and the shelf
		// reloads when it resumes.
		chooser.findViewById(R.id.import_btn).performClick();
		waitFor(chooser::isFinishing);
		c.pause();
		shadowOf(c.get()).callOnActivityResult(100, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		c.resume();
	}

	private static void menu(Activity shelf, int item) {
		// The menu item is looked up inside the latest popup window, which the menu click opens.
		shelf.findViewById(R.id.bookshelf_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static ActivityController<WifiActivity> wifi(BookShelfActivity shelf) throws Exception {
		menu(shelf, R.id.wifi_layout);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The connected Wi-Fi state is sent as a sticky broadcast before WifiActivity starts, so
		// it sees it on registration.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		ActivityController<WifiActivity> c = Robolectric.buildActivity(WifiActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
		waitFor(() -> {
			try {
				return get() != null;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		assertEquals("http://0.0.0.0:2014", ((TextView) c.get().findViewById(R.id.button_wifi_address)).getText().toString());
		return c;
	}

	private static HttpURLConnection open() throws Exception {
		// NO_PROXY keeps a system proxy out of the local connection.
		return (HttpURLConnection) new URL("http://127.0.0.1:2014/").openConnection(Proxy.NO_PROXY);
	}

	private static String get() throws Exception {
		HttpURLConnection c = open();
		// The \A delimiter makes the whole body one token; next() throws if the body is empty.
		java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.next();
	}

	/** A multipart POST as the upload page's form sends it; name null sends only the submit button. */
	private static int upload(String name, byte[] data) throws Exception {
		// Sends one part with the boundary B0und. A null name sends only a button field and no
		// file. For a 400 reply getResponseCode returns the code without throwing.
		HttpURLConnection c = open();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0und");
		OutputStream o = c.getOutputStream();
		String part = name == null ? "name=\"button\"" : "name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream";
		o.write(("--B0und\r\nContent-Disposition: form-data; " + part + "\r\n\r\n").getBytes("UTF-8"));
		o.write(data);
		o.write("\r\n--B0und--\r\n".getBytes("UTF-8"));
		o.close();
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}

	/** A second storage volume (the TF card), as the shelf finds it through StorageManager. */
	private static File tfCard() throws Exception {
		// The card folder is a sibling of the primary storage folder.
		File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "extsd");
		card.mkdirs();
		StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.STORAGE_SERVICE);
		// The list is reset and then holds exactly two volumes: the primary first, then the card.
		shadowOf(sm).resetStorageVolumeList();
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("0", Environment.getExternalStorageDirectory(), "内部", UserHandle.getUserHandleForUid(0), "mounted").build());
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("1", card, "TF卡", UserHandle.getUserHandleForUid(0), "mounted").build());
		return card;
	}

	/** A local EPUB book on the shelf, as an import leaves it. */
	private static File seed(String name) throws Exception {
		// bookorder is the row count before the insert, so seeds are ordered by call. The book id
		// is the name plus "1", the state 2 and the type 12.
		File f = new File(Constants.LOCAL_PATH, name + ".epub");
		epub(f, name);
		DataBase.getDataBase(RuntimeEnvironment.getApplication()).execSQL("insert into table_book(bookorder,bookPath,bookid,state,bookname,booktype,probationrate,is_local,download_progress)"
				+ " values((select count(*) from table_book),?,?,2,?,12,0,'true',0)", new Object[] { f.getPath(), name + "1", name });
		return f;
	}

	private static List<String> rows(String column) {
		List<String> l = new ArrayList<String>();
		// The column is pasted into the SQL, so it can be an expression such as name plus path.
		Cursor c = DataBase.getDataBase(RuntimeEnvironment.getApplication()).rawQuery("select " + column + " from table_book order by bookorder", null);
		while (c.moveToNext()) {
			l.add(c.getString(0));
		}
		c.close();
		return l;
	}

	/**
	 * Sorts the list in place and returns its text.
	 */
	private static String sorted(List<String> l) {
		java.util.Collections.sort(l);
		return l.toString();
	}

	private static void enter(Activity a, String text) {
		EditText edit = (EditText) a.findViewById(R.id.editText1);
		edit.setText(text);
		// Only the key-down of Enter is dispatched.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** A finger pulling the list down by 300 px and letting go. */
	private static void pull(View list) {
		// From y 50 down to 350, that is 300 px, in three moves with the same x.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y : new int[] { 70, 200, 350 }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 350, 0));
	}

	/** Like waitFor, but lets the clock run too (delayed messages such as the scan's end). */
	private static void waitClock(Callable<Boolean> condition) throws Exception {
		// Each poll first advances the main looper's clock by 250 ms, so delayed messages run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.call();
		});
	}

	/** Lets later folder ends (message 3) and their threads run too. */
	private static void settle() throws Exception {
		// Five rounds of one looper second each, with 50 ms of real time for the background
		// threads.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
	}

	private static void write(File f, byte[] b) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
	}

	/** A minimal EPUB 2 (mimetype, container, package, one chapter) that epublib reads. */
	private static byte[] epub(File f, String title) throws Exception {
		// The mimetype entry comes first and uncompressed. A STORED entry needs its size and CRC
		// before it is written, or ZipOutputStream throws.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		byte[] mime = "application/epub+zip".getBytes("UTF-8");
		ZipEntry e = new ZipEntry("mimetype");
		e.setMethod(ZipEntry.STORED);
		e.setSize(mime.length);
		CRC32 crc = new CRC32();
		crc.update(mime);
		e.setCrc(crc.getValue());
		z.putNextEntry(e);
		z.write(mime);
		// The container names content.opf, which sets the title and identifier and lists one
		// chapter in the manifest and spine.
		String[][] parts = {
				{ "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>" },
				{ "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title
						+ "</dc:title><dc:identifier id=\"id\">" + title + "</dc:identifier></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>" },
				{ "c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><p>" + title + "</p></body></html>" } };
		for (String[] p : parts) {
			z.putNextEntry(new ZipEntry(p[0]));
			z.write(p[1].getBytes("UTF-8"));
		}
		z.close();
		// The bytes are written to the file and also returned for byte-by-byte comparison.
		write(f, bo.toByteArray());
		return bo.toByteArray();
	}

	/** A one-page PDF with its cross-reference table. */
	private static byte[] pdf() throws Exception {
		// Each offset is taken before its object is added; object 1 starts at 9, the length of the
		// header line.
		String[] objs = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj").append(objs[i]).append("endobj\n");
		}
		// The xref covers entries 0 to 3 and startxref points at it. ISO-8859-1 gives one byte per
		// character, so string offsets equal byte offsets.
		int start = sb.length();
		sb.append(xref).append("trailer<</Size 4/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return sb.toString().getBytes("ISO-8859-1");
	}
}
