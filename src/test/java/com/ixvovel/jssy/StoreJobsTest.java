/*
 * Drives the store screens through their views as a user would, with clicks, item clicks,
 * synthetic touch drags and key events, then reads the recorded started Intents to check which
 * screen and which book id each action opens. Most tests begin at the store tab through store(),
 * which waits for a known title; others start a column activity straight from an Intent with its
 * extras. Some tests reseed the server with added books through startServer(extra) mid-test, and
 * list checks go through rows(), which leaves out the XListView's header and footer rows.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixvovel.jssy.customview.PullRefreshLayout;
import com.ixvovel.jssy.customview.XListView;
import com.ixvovel.jssy.ui.AllFreeBooksActivity;
import com.ixvovel.jssy.ui.BookCatagoryListActivity;
import com.ixvovel.jssy.ui.BookDetailActivity;
import com.ixvovel.jssy.ui.BookGridActivity;
import com.ixvovel.jssy.ui.BookListActivity;
import com.ixvovel.jssy.ui.BookStoreActivity;
import com.ixvovel.jssy.ui.BookSubCatagoryActivity;
import com.ixvovel.jssy.ui.BookSubjectListActivity;
import com.ixvovel.jssy.ui.BookWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab's jobs, run from the store tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends StoreTestBase {

	/**
	 * Resets the server to its default data after every test, so books added by one test never
	 * show in the next.
	 */
	@After
	public void defaultData() throws Exception {
		startServer();
	}

	/**
	 * Waits for a title from the loaded data, so callers can look up the store's lists and grids
	 * at once.
	 */
	private BookStoreActivity store() throws Exception {
		final BookStoreActivity store = start(BookStoreActivity.class, new Intent());
		waitFor(() -> shows(store, "月亮船"));
		return store;
	}

	private static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	private static boolean shows(View v, String text) {
		return texts(v).contains(text);
	}

	/** The activity the last action started, checked for its class; returns its Intent. */
	private static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity removes the Intent it returns, so successive calls check
		// successive starts in order; if nothing was started, the next line fails on null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void opensDetail(Activity a, String id) {
		assertEquals(id, next(a, BookDetailActivity.class).getStringExtra("id"));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The listener receives the adapter position as both position and id, with no row view.
	 */
	private static void item(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
	}

	/** The list's load-more footer (shown while more pages may come; a tap loads the next page). */
	private static View more(View list) {
		AdapterView<?> l = (AdapterView<?>) list;
		// The footer is the adapter's last row, and its first child is what gets clicked. Example:
		// 9 books plus header and footer give getCount() 11, so position 10 is read.
		return ((ViewGroup) l.getAdapter().getView(l.getCount() - 1, null, l)).getChildAt(0);
	}

	/** A finger drags down the view from its top, then lets go. */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 5, 60, 300, 700, 1100 };
		// Six events on one down time, 20 ms apart: DOWN at y=5, MOVEs at 60, 300, 700 and 1100,
		// then UP at 1100, because the index is clamped to ys.length - 1.
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 20, ys[Math.min(i, ys.length - 1)], 0);
			v.dispatchTouchEvent(e);
			// obtain draws events from a pool, so each is recycled once dispatched.
			e.recycle();
		}
	}

	private static void touch(View v) {
		// DOWN and UP at the same point 50 ms apart with no move between, so it reads as a tap,
		// not a drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	// ---- the recommend page ----

	@Test
	public void recommendPageShowsItsBlocksOpensColumnsAndRefreshesEveryBlock() throws Exception {
		BookStoreActivity store = store();
		// The title awaited in store() does not cover this grid, so its two items are awaited
		// before the screen is read.
		waitFor(() -> ((AdapterView<?>) store.findViewById(R.id.latest_bottom_grid)).getCount() == 2);
		List<String> shown = texts(store.getWindow().getDecorView());
		for (String title : new String[] { "山间来信", "长安旧事", "古地图集", "四季随笔", "星空漫游" }) {
			assertTrue(title, shown.contains(title)); // free, recommend, special, latest, audiobooks
		}
		assertEquals(3, ((android.support.v4.view.ViewPager) store.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(2, ((AdapterView<?>) store.findViewById(R.id.recommend_bottom_grid)).getCount());
		item(store.findViewById(R.id.listView_free), 0);
		opensDetail(store, "1002");
		item(store.findViewById(R.id.audiobooks_grid), 1);
		opensDetail(store, "1005");
		click(store, R.id.audiobooks_layout);
		assertEquals(store.getString(R.string.all_audiobooks), next(store, BookGridActivity.class).getStringExtra("title"));
		click(store, R.id.free_layout);
		next(store, AllFreeBooksActivity.class);

		// Reseeds the server with one extra book that only a fresh load from the server can show.
		startServer("<book id=\"2001\" name=\"新到有声书\" author=\"甲\" type=\"12\" cat=\"0101\" price=\"5.0\" columns=\"110\"/>");
		View pullLayout = store.findViewById(R.id.free_layout);
		// Climbs from the free block to the enclosing PullRefreshLayout, because the drag must
		// reach the layout itself.
		while (!(pullLayout instanceof PullRefreshLayout)) {
			pullLayout = (View) pullLayout.getParent();
		}
		pull(pullLayout);
		waitFor(() -> shows(store, "新到有声书"));
		// Lets a second of main-looper time pass before the refresh-time label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((TextView) pullLayout.findViewById(R.id.refresh_time)).getText().toString().startsWith("最后更新："));
	}

	// ---- ad taps ----

	@Test
	public void adTapsOpenDetailColumnListOrWebPageByType() throws Exception {
		BookStoreActivity store = store();
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) store.findViewById(R.id.viewPager);
		// The adapter is null until the ads load, so it is checked before its count.
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		// Pages are taken out of order so each ad type is hit once: page 0 opens a detail, page 2
		// a web page, page 1 a column list.
		touch(banner);
		opensDetail(store, "1001");
		banner.setCurrentItem(2);
		touch(banner);
		Intent web = next(store, BookWebViewActivity.class);
		assertEquals("读书月活动", web.getStringExtra("name"));
		assertTrue(web.getStringExtra("url").endsWith("ads/banner-readingmonth.png"));
		banner.setCurrentItem(1);
		touch(banner);
		Intent column = next(store, BookListActivity.class);
		assertEquals("62", column.getStringExtra("id"));
		item(store.findViewById(R.id.recommend_bottom_grid), 0);
		opensDetail(store, "1008");
		item(store.findViewById(R.id.latest_bottom_grid), 1);
		assertEquals("64", next(store, BookListActivity.class).getStringExtra("id"));

		// The Intent captured from the ad tap starts the list, so the list is checked with exactly
		// the extras the ad passed.
		BookListActivity list = start(BookListActivity.class, column);
		waitFor(() -> rows(list.findViewById(R.id.listView1)) == 5);
		item(list.findViewById(R.id.listView1), 2);
		opensDetail(list, "1003");
	}

	// ---- rankings ----

	private static int rows(View list) {
		// Only valid for an XListView; the cast fails on any other view. Example: 9 books give
		// getCount() 11 and rows() 9.
		return ((XListView) list).getCount() - 2; // less the pull header and the load-more footer
	}

	@Test
	public void rankingsLoadPageByPageAndRefresh() throws Exception {
		BookStoreActivity store = store();
		click(store, R.id.img_ranking);
		View best = store.findViewById(R.id.ranking_bestseller_listView);
		// The first page holds 9 books; the load-more tap adds 3, and after that short page the
		// footer hides.
		waitFor(() -> rows(best) == 9);
		item(best, 1);
		opensDetail(store, "1006");
		more(best).performClick();
		waitFor(() -> rows(best) == 12);
		assertFalse(more(best).getVisibility() == View.VISIBLE);

		// Each row holds a navigation tab, its list and the id its top book must carry; position 1
		// is the top book because position 0 is the pull header.
		int[][] tabs = { { R.id.ranking_navigation_2_layout, R.id.ranking_praised_listView, 1003 },
				{ R.id.ranking_navigation_3_layout, R.id.ranking_new_listView, 1011 } };
		for (int[] tab : tabs) { // best rated, newest: the top book of each
			click(store, tab[0]);
			waitFor(() -> rows(store.findViewById(tab[1])) == 9);
			item(store.findViewById(tab[1]), 1);
			// Prefixing an empty string turns the int id into the extra's String form.
			opensDetail(store, "" + tab[2]);
		}
		click(store, R.id.ranking_navigation_4_layout);
		View free = store.findViewById(R.id.ranking_free_listView);
		waitFor(() -> rows(free) == 3);
		assertFalse(more(free).getVisibility() == View.VISIBLE);
		// Adds a free book that, once the pull reloads, must come first and raise the count from 3
		// to 4.
		startServer("<book id=\"2001\" name=\"新免费书\" author=\"甲\" type=\"12\" cat=\"0101\" price=\"0\" sales=\"999\"/>");
		pull(free);
		waitFor(() -> rows(free) == 4);
		item(free, 1);
		opensDetail(store, "2001");
	}

	// ---- categories ----

	@Test
	public void categoryOpensItsSubCategoriesAndASubCategoryItsBooks() throws Exception {
		BookStoreActivity store = store();
		click(store, R.id.img_catagory);
		View grid = store.findViewById(R.id.catagory_text_grid);
		waitFor(() -> shows(grid, "历史"));
		// The picture grid opens a book, while the text grid opens a category.
		item(store.findViewById(R.id.catagory_grid), 0);
		opensDetail(store, "1005");
		item(grid, 0);
		// The Intent the category tap recorded is fed straight to start, so the sub-category
		// screen gets exactly the extras the grid set.
		BookCatagoryListActivity subs = start(BookCatagoryListActivity.class, next(store, BookCatagoryListActivity.class));
		assertTrue(shows(subs, "文学"));
		assertTrue(shows(subs, "散文"));
		item(subs.findViewById(R.id.listView1), 1);
		Intent sub = next(subs, BookSubCatagoryActivity.class);
		assertEquals("0101", sub.getStringExtra("id"));
		BookSubCatagoryActivity books = start(BookSubCatagoryActivity.class, sub);
		waitFor(() -> shows(books, "春江夜话") && shows(books, "山间来信"));
		assertTrue(shows(books, "小说"));
		item(books.findViewById(R.id.listView1), 1);
		opensDetail(books, "1002"); // newest first
	}

	// ---- subjects ----

	@Test
	public void themeSubjectListsItsBooksAndActivitySubjectOpensItsPage() throws Exception {
		BookStoreActivity store = store();
		click(store, R.id.img_subject);
		View themes = store.findViewById(R.id.subject_theme_listView);
		waitFor(() -> shows(themes, "童年时光"));
		item(themes, 1);
		Intent theme = next(store, BookSubjectListActivity.class);
		assertEquals("1", theme.getStringExtra("id"));
		BookSubjectListActivity list = start(BookSubjectListActivity.class, theme);
		waitFor(() -> rows(list.findViewById(R.id.listView1)) == 3);
		item(list.findViewById(R.id.listView1), 2);
		opensDetail(list, "1007");

		// Switches the same store screen to its activity-subject tab.
		click(store, R.id.subject_navigation_2_layout);
		View acts = store.findViewById(R.id.subject_activity_listView);
		waitFor(() -> shows(acts, "童书节"));
		item(acts, 1);
		Intent web = next(store, BookWebViewActivity.class);
		assertEquals("http://203.0.113.10/hornerstore/bsdsc/pages/readingmonth.html", web.getStringExtra("url"));
		// The web screen, started from the captured Intent, must show the activity's title.
		assertTrue(shows(start(BookWebViewActivity.class, web), "读书月活动"));
	}

	// ---- the search dialog ----

	private static void search(EditText edit, String text) {
		edit.setText(text);
		// Setting the text alone does not search; the ENTER key-down dispatched to the field
		// starts it.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void searchDialogSearchesByHotWordAndLoadsMore() throws Exception {
		BookStoreActivity store = store();
		click(store, R.id.bookstore_search);
		// The search opens as a dialog, so its views are found through the dialog's window, not
		// the store's.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		waitFor(() -> shows(root, "小说"));
		item(root.findViewById(R.id.listView1), 0); // 小说
		View results = root.findViewById(R.id.listView2);
		// The hot word matches two books.
		waitFor(() -> rows(results) == 2);
		assertTrue(shows(results, "山间来信"));
		item(results, 1);
		opensDetail(store, "1001");

		search((EditText) root.findViewById(R.id.editText1), "出版社"); // every book: 9, then 3 more
		waitFor(() -> rows(results) == 9);
		// A one-element array lets the anonymous observer set a flag that the waiting lambda below
		// reads.
		final boolean[] told = { false };
		((HeaderViewListAdapter) ((AdapterView<?>) results).getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		more(results).performClick();
		waitFor(() -> told[0] && rows(results) == 12); // the attached adapter is told of the new rows
		assertFalse(more(results).getVisibility() == View.VISIBLE);
	}

	// ---- column screens ----

	@Test
	public void columnScreensShowTheirBooks() throws Exception {
		// The title extra selects the latest-books column, and the screen shows that heading.
		Intent grid = new Intent().putExtra("title", org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.all_latest));
		BookGridActivity latest = start(BookGridActivity.class, grid);
		waitFor(() -> shows(latest, "数据之美"));
		assertTrue(shows(latest, "最新上架"));
		item(latest.findViewById(R.id.gridView1), 2);
		opensDetail(latest, "1007");

		AllFreeBooksActivity free = start(AllFreeBooksActivity.class, new Intent());
		waitFor(() -> rows(free.findViewById(R.id.listView1)) == 3);
		assertTrue(shows(free, "月亮船"));
		// Position 3 is the last of the three books, since position 0 is the header.
		item(free.findViewById(R.id.listView1), 3);
		opensDetail(free, "1010");
	}

	// ---- pull to refresh empties a shown list and tells the list ----

	/** Pulls to refresh: the list is told at once that its rows went (a tap on one would find no book). */
	private static void refresh(View list, int rows) throws Exception {
		pull(list);
		// Checked at once, before any wait: the rows must already be gone, not only replaced once
		// the reload ends.
		assertEquals(0, rows(list));
		waitFor(() -> rows(list) == rows);
	}

	@Test
	public void refreshTellsTheListItWasEmptied() throws Exception {
		// Each list screen is started straight from an Intent carrying its id, then refreshed back
		// to the same row count.
		View free = start(AllFreeBooksActivity.class, new Intent()).findViewById(R.id.listView1);
		waitFor(() -> rows(free) == 3);
		refresh(free, 3);
		View column = start(BookListActivity.class, new Intent().putExtra("id", "62")).findViewById(R.id.listView1);
		waitFor(() -> rows(column) == 5);
		refresh(column, 5);
		View subject = start(BookSubjectListActivity.class, new Intent().putExtra("id", "1")).findViewById(R.id.listView1);
		waitFor(() -> rows(subject) == 3);
		refresh(subject, 3);

		BookStoreActivity store = store();
		click(store, R.id.img_ranking);
		View best = store.findViewById(R.id.ranking_bestseller_listView);
		waitFor(() -> rows(best) == 9);
		refresh(best, 9);
		click(store, R.id.bookstore_search);
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		search((EditText) root.findViewById(R.id.editText1), "出版社");
		View results = root.findViewById(R.id.listView2);
		waitFor(() -> rows(results) == 9);
		refresh(results, 9);
	}

	// ---- rules and error paths ----

	@Test
	public void loadMoreRetriesAFailedPageAndStopsOnAShortOne() throws Exception {
		// Ten added books in column 99 make a full first page of 9 and a second page of 1.
		StringBuilder extra = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			extra.append("<book id=\"30").append(i).append("\" name=\"栏目书").append(i).append("\" author=\"乙\" type=\"12\" cat=\"0102\" price=\"0\" columns=\"99\"/>");
		}
		startServer(extra.toString());
		BookListActivity list = start(BookListActivity.class, new Intent().putExtra("id", "99"));
		View lv = list.findViewById(R.id.listView1);
		waitFor(() -> rows(lv) == 9);
		System.setProperty("http.proxyPort", "1"); // the server can't be reached: the page fails
		more(lv).performClick();
		// The footer returning to its tap text marks the failed load, and the proxy port is then
		// set back to the server's.
		waitFor(() -> texts(more(lv)).contains("查看更多"));
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		more(lv).performClick(); // the same page again, not the one after it
		waitFor(() -> rows(lv) == 10);
		// The second page held a single book, fewer than a full page, so the footer hides.
		assertFalse(more(lv).getVisibility() == View.VISIBLE);

		AllFreeBooksActivity free = start(AllFreeBooksActivity.class, new Intent());
		View fv = free.findViewById(R.id.listView1);
		waitFor(() -> rows(fv) == 9);
		more(fv).performClick();
		// Three default free books plus the ten added make 13: a page of 9, then 4.
		waitFor(() -> rows(fv) == 13);
		assertFalse(more(fv).getVisibility() == View.VISIBLE);
		// a row reused for a free book without a description (the last) shows none
		AdapterView<?> l = (AdapterView<?>) fv;
		// getCount() - 2 is the last book row, just before the footer; passing a cell that showed
		// another book as convertView makes the adapter rebind a used row.
		List<String> reused = texts(l.getAdapter().getView(l.getCount() - 2, ReadingJobsTest.cell(l, "月亮船"), l));
		assertTrue(reused.toString(), reused.contains("乙") && !reused.contains("坐着月亮船去看星星的童话。"));
	}

	@Test
	public void emptyResultsShowTheEmptyViewAndCloseTheSpinner() throws Exception {
		BookStoreActivity store = store();
		click(store, R.id.bookstore_search);
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		search((EditText) root.findViewById(R.id.editText1), "没有这本书");
		// A search with no match fills the dialog's empty view and leaves no rows.
		waitFor(() -> shows(root, "没有找到相关图书"));
		assertEquals(0, rows(root.findViewById(R.id.listView2)));

		BookSubjectListActivity none = start(BookSubjectListActivity.class, new Intent().putExtra("id", "99"));
		// The subject with id 99 has no books, so the test waits for the latest dialog to close
		// and then checks for zero rows.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(none.findViewById(R.id.listView1)));
	}
}
