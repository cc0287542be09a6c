/*
 * Robolectric tests for the book-detail screen and the screens it opens, run with native graphics
 * so line layout, such as the cut description, is computed. Each test opens the page through
 * detail(), which waits for the content, the comment list and the related-books pager. next() then
 * checks where a click leads. Results show in displayed text, toasts and result codes, and server
 * state is read back through get(). Login is written straight into VipUserCache. Setting
 * http.proxyPort to 1 makes requests fail until the server's port is set back.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hor.common.HttpManager;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.ui.BookAllCommentsActivity;
import com.ixvovel.jssy.ui.BookCatagolueActivity;
import com.ixvovel.jssy.ui.BookCollectionActivity;
import com.ixvovel.jssy.ui.BookDetailActivity;
import com.ixvovel.jssy.ui.BookShareActivity;
import com.ixvovel.jssy.ui.LoginActivity;
import com.ixvovel.jssy.ui.PaymentActivity;
import com.ixvovel.jssy.ui.PulishiCommentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book-detail jobs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest extends StoreTestBase {

	/**
	 * Long enough to overflow the four lines the description is cut to, so there is something to
	 * expand.
	 */
	static final String LONG_DESC = "一位旧书店店主在长夜里整理来信，信里写着城市的变迁、朋友的离散与重逢，"
			+ "每一封信都牵出一段往事，从南方的小城写到北方的雪原，又从少年写到白头，字里行间都是人间烟火与温情。"
			+ "店主读着读着，便在灯下回信，一封一封，直到天明，窗外的雨也停了，街上渐渐有了行人和早点铺子的热气。";

	@BeforeClass
	public static void startDetailServer() throws Exception {
		// User 1 starts with favourite 1003; book 2001 has a discounted price and a two-entry
		// catalogue, and 2002 has price 0.
		StringBuilder data = new StringBuilder("<user id=\"1\" name=\"reader01\" password=\"password1\" nick=\"readerone\""
				+ " email=\"r@example.com\" beans=\"0\" favorites=\"1003\"/>"
				+ "<book id=\"2001\" name=\"长夜书简\" author=\"顾然\" type=\"12\" cat=\"0101\" price=\"10.0\" now=\"8.0\""
				+ " paper=\"16.0\" date=\"2024-07-01\" words=\"5万\" publisher=\"测试出版社\" isbn=\"9787000000999\""
				+ " probation=\"20\" keywords=\"书信\" catalogue=\"上卷|下卷\" desc=\"" + LONG_DESC + "\"/>"
				+ "<book id=\"2002\" name=\"秋日小品\" author=\"顾然\" type=\"12\" cat=\"0102\" price=\"0\" paper=\"10.0\""
				+ " date=\"2024-07-02\" words=\"2万\" publisher=\"测试出版社\" isbn=\"9787000000998\" probation=\"0\" catalogue=\"一|二\" desc=\"小品文。\"/>");
		// Twelve comments on 2001, numbered 10 to 21 with matching dates, give the total of 12 and
		// the paging of 9 and then 12.
		for (int i = 10; i < 22; i++) {
			data.append("<comment book=\"2001\" user=\"0\" nick=\"读者" + i + "\" level=\"8\" date=\"2024-07-" + i
					+ " 10:00:00\">第" + i + "条评论：信写得真好，读来温暖。</comment>");
		}
		startServer(data.toString());
	}

	static void login() {
		VipUserCache vip = new VipUserCache(RuntimeEnvironment.getApplication());
		vip.setIsLogin(true);
		vip.setUserId("1");
		vip.setUserName("reader01");
		vip.setUserEmail("r@example.com");
		vip.setNickName("readerone");
	}

	static BookDetailActivity detail(String id) throws Exception {
		final BookDetailActivity a = start(BookDetailActivity.class, new Intent().putExtra("id", id));
		// The page is usable only once the scroll view shows and both adapters are set, which can
		// happen at different times.
		waitFor(() -> a.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE
				&& ((ListView) a.findViewById(R.id.listView_comment)).getAdapter() != null
				&& ((ViewPager) a.findViewById(R.id.books_viewPager)).getAdapter() != null);
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static int rows(ListView l) {
		// Header and footer views are counted in the adapter, so they are subtracted to leave data
		// rows; no adapter counts as 0.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static int bg(Activity a, int id) {
		// Robolectric records the resource a drawable came from, so a button's state is compared
		// by drawable id.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static String get(String path) {
		// Reads the server directly through the app's HttpManager, to check what a screen changed
		// there.
		return HttpManager.getUrlContent("http://203.0.113.10:8080/bsdweb/front/" + path, "utf-8");
	}

	@Test
	public void detailShowsTheBookExpandsRelatedAndCatalogue() throws Exception {
		final BookDetailActivity a = detail("2001");
		List<String> s = shown(a);
		for (String t : new String[] { "长夜书简", "作者:顾然", "出版社:测试出版社", "￥10.0", "纸书：￥16.0", "5.0折", "￥8.0", "免费试读",
				"全部12条评论...", "第21条评论：信写得真好，读来温暖。", "ISBN：9787000000999", "字数：5万字" }) {
			assertTrue(t + " in " + s, s.contains(t));
		}
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingBar1)).getRating(), 0.01);
		// the description is cut to four lines until "全部" is tapped
		final TextView desc = (TextView) a.findViewById(R.id.textView_desc);
		// The cut is made after layout, so it is waited for before it is compared with the full
		// text.
		waitFor(() -> desc.getText().toString().endsWith("..."));
		assertTrue(desc.getText().length() < LONG_DESC.length());
		click(a, R.id.imageButton_text);
		assertEquals(LONG_DESC, desc.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.imageButton_text).getVisibility());
		// related books: 1001, 1002 (same sub-category), 1007, 2002 (same category), three a page
		ViewPager pager = (ViewPager) a.findViewById(R.id.books_viewPager);
		// Four related books at three a page make 2 pages.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// Idling the main looper lets the pager lay out page 2 before its grid is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView page2 = (GridView) pager.getChildAt(1);
		// The first item on page 2 is the fourth related book, 2002.
		page2.performItemClick(page2.getChildAt(0), 0, 0);
		assertEquals("2002", next(a, BookDetailActivity.class).getStringExtra("id"));
		// catalogue
		click(a, R.id.catagolue_layout);
		Activity cat = start(BookCatagolueActivity.class, next(a, BookCatagolueActivity.class));
		// The two catalogue entries appear as one text joined by a newline.
		assertTrue(shown(cat).toString(), shown(cat).contains("上卷\n下卷"));
	}

	@Test
	public void allCommentsArePaged() throws Exception {
		BookDetailActivity a = detail("2001");
		click(a, R.id.all_comment_layout);
		final BookAllCommentsActivity all = start(BookAllCommentsActivity.class, next(a, BookAllCommentsActivity.class));
		final ListView list = (ListView) all.findViewById(R.id.listView);
		// Nine rows make up the first page.
		waitFor(() -> rows(list) == 9);
		assertEquals(View.GONE, all.findViewById(R.id.comment_btn).getVisibility()); // not downloaded: no "我要评论"
		// With one header at 0 and the rows at 1 to 9, position rows + 1 = 10 is the footer that
		// holds the more text.
		final TextView more = findText(list.getAdapter().getView(rows(list) + 1, null, list), "查看更多");
		System.setProperty("http.proxyPort", "1"); // the page fails: the next tap asks for it again
		((View) more.getParent()).performClick();
		// After the failed load the footer returns to its idle label, which lets a second tap load
		// again.
		waitFor(() -> "查看更多".equals(more.getText().toString()));
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		((View) more.getParent()).performClick();
		// The second page adds the remaining 3, giving 12.
		waitFor(() -> rows(list) == 12);
	}

	// the server can't be reached: the spinner goes, the detail page offers its retry, the comment screen stays
	@Test
	public void failedRequestsEndTheSpinner() throws Exception {
		login();
		// Set before the page starts, so its first load fails.
		System.setProperty("http.proxyPort", "1");
		final BookDetailActivity a = start(BookDetailActivity.class, new Intent().putExtra("id", "1001"));
		waitFor(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		PulishiCommentActivity p = start(PulishiCommentActivity.class, new Intent().putExtra("id", "1001"));
		((EditText) p.findViewById(R.id.editText2)).setText("十二封信封封都动人心弦");
		click(p, R.id.right_btn);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("评论失败"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed comment leaves the comment screen open.
		assertFalse(p.isFinishing());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		click(a, R.id.content_layout);
		// With the port restored, tapping content_layout reloads the page and shows book 1001's
		// title.
		waitFor(() -> shown(a).contains("春江夜话"));
	}

	@Test
	public void publishedCommentShowsOnTheDetailPageWithItsBonus() throws Exception {
		login();
		BookDetailActivity a = detail("1002");
		// the book is on the shelf, downloaded: the detail page offers "我要评论"
		Book b = new Book();
		// Saving the book with state 1 marks it as downloaded; the second detail() then builds a
		// page that reads it.
		b.mBookID = "1002";
		b.mName = "山间来信";
		b.state = 1;
		BookDataManager.createNewBook(a, b);
		a = detail("1002");
		assertTrue(shown(a).contains("我要评论"));
		click(a, R.id.Button_free_read);
		Intent i = next(a, PulishiCommentActivity.class);
		final PulishiCommentActivity p = start(PulishiCommentActivity.class, i);
		((EditText) p.findViewById(R.id.editText2)).setText("十二封信封封都动人心弦");
		// The comment has eleven characters, above the minimum of ten.
		click(p, R.id.right_btn);
		// Commenting earns 5 beans, and user 1, who started at 0, then has 5 on the server.
		waitFor(() -> p.isFinishing() && "今日获取金豆  +5".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(200, shadowOf(p).getResultCode());
		assertTrue(get("KingPean/getValue?userId=1").contains(">5<"));
		// The result is delivered by hand because the two screens run in separate controllers; the
		// page then reloads its comments.
		shadowOf(a).receiveResult(i, 200, null);
		final BookDetailActivity d = a;
		waitFor(() -> shown(d).contains("全部1条评论..."));
		assertTrue(shown(d).contains("十二封信封封都动人心弦"));
		assertTrue(shown(d).toString(), shown(d).contains("ISBN：9787000000028")); // reloaded, not appended twice
	}

	@Test
	public void favouriteAndCartToggleOnTheServerAndInTheFavouritesList() throws Exception {
		login();
		final BookCollectionActivity fav = start(BookCollectionActivity.class, new Intent());
		final ListView favList = (ListView) fav.findViewById(R.id.listView);
		// User 1 starts with one favourite, 1003.
		waitFor(() -> rows(favList) == 1);
		final BookDetailActivity a = detail("1001");
		click(a, R.id.collection_layout);
		// The open favourites list follows each toggle: 2 after adding 1001, 1 after removing it,
		// as do the server lists.
		waitFor(() -> rows(favList) == 2);
		assertTrue(get("userBook/getUserFavoriteBooks?userId=1&start=0&pageSize=9").contains("<BOOKID>1001</BOOKID>"));
		click(a, R.id.collection_layout);
		waitFor(() -> rows(favList) == 1);
		assertFalse(get("userBook/getUserFavoriteBooks?userId=1&start=0&pageSize=9").contains("<BOOKID>1001</BOOKID>"));
		click(a, R.id.purchase_layout);
		// The cart state shows only through the button's background resource.
		waitFor(() -> bg(a, R.id.imageButton_purchase) == R.drawable.hasbuy);
		assertTrue(get("userBook/getUserCartByUserId?userId=1").contains("<BOOKID>1001</BOOKID>"));
		click(a, R.id.purchase_layout);
		waitFor(() -> bg(a, R.id.imageButton_purchase) == R.drawable.detail_purchase_btn);
		assertFalse(get("userBook/getUserCartByUserId?userId=1").contains("<BOOKID>1001</BOOKID>"));
	}

	@Test
	public void buyButtonOpensPaymentAndAPurchaseShowsBought() throws Exception {
		login();
		BookDetailActivity a = detail("1001");
		click(a, R.id.imageButton_payment);
		Intent pay = next(a, PaymentActivity.class);
		assertEquals("1001", ((Book) pay.getSerializableExtra("book")).mBookID);
		// PaymentActivity, after the payment screen's 200: the broadcast, then PAY_CODE
		a.sendBroadcast(new Intent("action_purchase").putExtra("bookID", "1001"));
		// Idling delivers the broadcast before the result arrives, keeping that order.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(a).receiveResult(pay, Constants.PAY_CODE, null);
		// A bought book offers download and hides both the buy button and the cart entry.
		assertEquals("下载", ((Button) a.findViewById(R.id.Button_free_read)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.imageButton_payment).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.purchase_layout).getVisibility());
	}

	@Test
	public void shareToWeiboWechatAndMoments() throws Exception {
		final BookDetailActivity a = detail("1001");
		click(a, R.id.share_layout);
		// The share target is picked in a dialog that the click opens, taken here as the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.img_sina).performClick();
		final BookShareActivity share = start(BookShareActivity.class, next(a, BookShareActivity.class));
		assertTrue(shown(share).contains("#好书推荐#  《春江夜话》  样例阅读"));
		click(share, R.id.imageView_send);
		waitFor(() -> share.isFinishing());
		assertEquals("新浪微博 分享成功 ", ShadowToast.getTextOfLatestToast());
		// WeChat and Moments share without a sign-in
		final List<String> shared = new ArrayList<String>();
		for (String name : new String[] { Wechat.NAME, WechatMoments.NAME }) {
			Platform p = ShareSDK.getPlatform(a, name);
			// Listeners are set on the platform objects ShareSDK returns before the clicks, so
			// each completion is recorded as the platform name plus its action code.
			p.setPlatformActionListener(new PlatformActionListener() {
				public void onComplete(Platform pl, int action, HashMap<String, Object> res) {
					shared.add(pl.getName() + action);
				}

				public void onError(Platform pl, int action, Throwable t) {
				}

				public void onCancel(Platform pl, int action) {
				}
			});
		}
		for (int id : new int[] { R.id.img_wechat, R.id.img_wechatcomment }) {
			click(a, R.id.share_layout);
			Dialog d = ShadowDialog.getLatestDialog();
			d.findViewById(id).performClick();
			// Picking a platform closes the dialog.
			assertFalse(d.isShowing());
		}
		// One completion per platform, in click order.
		assertEquals("[Wechat9, WechatMoments9]", shared.toString());
	}

	@Test
	public void loginRequiredActionsWhileLoggedOutGoToLogin() throws Exception {
		BookDetailActivity a = detail("1001");
		// Each guarded action shows its toast and starts LoginActivity instead of acting.
		click(a, R.id.collection_layout);
		assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
		next(a, LoginActivity.class);
		click(a, R.id.purchase_layout);
		assertEquals("请先登录再添加购物车", ShadowToast.getTextOfLatestToast());
		next(a, LoginActivity.class);
		PulishiCommentActivity p = start(PulishiCommentActivity.class, new Intent().putExtra("id", "1001"));
		((EditText) p.findViewById(R.id.editText2)).setText("这本书写得非常好看，推荐");
		click(p, R.id.right_btn);
		assertEquals("请先登录再评论", ShadowToast.getTextOfLatestToast());
		next(p, LoginActivity.class);
		// The seeded favourite 1003 is still on the server after the refused actions.
		assertTrue(get("userBook/getUserFavoriteBooks?userId=1&start=0&pageSize=9").contains("<BOOKID>1003</BOOKID>"));
	}

	@Test
	public void commentUnderTenCharactersIsRefused() throws Exception {
		login();
		PulishiCommentActivity p = start(PulishiCommentActivity.class, new Intent().putExtra("id", "1001"));
		// Empty text and text that is too short get different toasts and keep the screen open.
		click(p, R.id.right_btn);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.editText2)).setText("太短了");
		click(p, R.id.right_btn);
		assertEquals("评论至少10字", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		// Book 1001's comment count on the server is still 3, so nothing was posted.
		assertTrue(get("comments/getCommentsBySIdAndBId?shelfId=3&start=0&pageSize=9&bookId=1001").contains("<COMMENTSUM>3</COMMENTSUM>"));
	}

	static TextView findText(View v, String text) {
		// Depth-first search of a view tree for the first TextView whose text equals the given
		// string; returns null when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
