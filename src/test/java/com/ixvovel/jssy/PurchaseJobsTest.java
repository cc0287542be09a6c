/*
 * End-to-end purchase tests that drive the real activities against a local test server. Each test
 * reloads the server with fixed users, cards and purchase lists, then fills VipUserCache as a
 * login would. It then starts activities, moves between them with next, which also keeps the
 * launching intent in lastIntent, and passes results back with receiveResult so the request codes
 * match. The main looper is idled by hand, and the waits poll for network replies. Some tests
 * point http.proxyPort at port 1 so requests fail, then point it back at the server.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovel.jssy.constant.Constants;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.ui.BookCollectionActivity;
import com.ixvovel.jssy.ui.BookDetailActivity;
import com.ixvovel.jssy.ui.BookShoppingActivity;
import com.ixvovel.jssy.ui.ExchangeActivity;
import com.ixvovel.jssy.ui.HasBuyActivity;
import com.ixvovel.jssy.ui.KingPeanPaymentActivity;
import com.ixvovel.jssy.ui.PaymentActivity;
import com.ixvovel.jssy.ui.ReadCardPaymentActivity;
import com.ixvovel.jssy.ui.UserActivity;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 23, 32, 33, 34: buying with gold beans and a read card, the cart, book cards, favourites, purchased books. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest extends StoreTestBase {

	/**
	 * Holds the intent the last call to next took. receiveResult needs this intent to send a
	 * result to the right request.
	 */
	private Intent lastIntent;

	/** Every test starts on fresh server state: the default catalogue plus these accounts and cards. */
	private static void data() throws Exception {
		// User 7 has 1500 beans, a three-book cart, ten favourites, two bought books and a card
		// holding 70.0 with a password. User 8 has bought ten books and has no beans. User 9 has
		// no favourites, 1000 beans and a card holding 10.0.
		startServer("<user id='7' name='buyer007' password='password7' nick='buyerseven' email='b@example.com' beans='1500'"
				+ " cart='1001,1007,1003' favorites='1001,1002,1003,1004,1005,1006,1007,1008,1009,1010' bought='1008,1011'/>"
				+ "<card user='7' balance='70.0' pwd='246810'/>"
				+ "<user id='8' name='reader008' password='password8' nick='readereight' email='' beans='0'"
				+ " bought='1001,1002,1003,1004,1005,1006,1007,1008,1009,1010'/>"
				+ "<user id='9' name='poorer009' password='password9' nick='poorernine' email='' beans='1000'/>"
				+ "<card user='9' balance='10.0' pwd='135790'/>");
	}

	/** Logs in as LoginActivity does: the cache holds the server's user. */
	private static void login(String id, String name, String nick) throws Exception {
		// Server data is reset on every login, so no test sees purchases or deletions made by
		// another test.
		data();
		VipUserCache c = new VipUserCache(RuntimeEnvironment.getApplication());
		c.setIsLogin(true);
		c.setUserId(id);
		c.setUserName(name);
		c.setNickName(nick);
		c.setUserEmail("");
	}

	/** Starts the activity that {@code from} started last, as the system would, and checks its class. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so calling next twice on the same
		// activity gets two different launches.
		lastIntent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), lastIntent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, lastIntent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The laid-out row view at an adapter position. */
	private static View row(ListView list, int position) {
		// Idling first lets any pending layout finish, so the child at the visible offset matches
		// the requested adapter position.
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Ticks a row's check box in delete mode. */
	private static void tick(ListView list, int position) {
		((CheckBox) row(list, position).findViewById(R.id.checkBox1)).performClick();
		// The check box click may post work to the main looper, so it runs before the next step.
		idle();
	}

	/** Taps XListView's "查看更多" footer. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last item. Its first child is the tap target that asks for
		// the next page.
		ListAdapter a = list.getAdapter();
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	@Test
	public void buyFromDetailWithGoldBeans() throws Exception {
		login("7", "buyer007", "buyerseven");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage is marked mounted beforehand, so the detail page can store the trial
		// and the book.
		final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("id", "1001"));
		// A price of ￥12.0 on the buy button shows the detail reply has loaded.
		waitFor(() -> text(detail, R.id.imageButton_payment).equals("￥12.0"));
		detail.findViewById(R.id.Button_free_read).performClick(); // the trial first
		waitFor(() -> text(detail, R.id.Button_free_read).equals("打开试读"));
		detail.findViewById(R.id.imageButton_payment).performClick();
		PaymentActivity pay = next(detail, PaymentActivity.class);
		Intent toPay = lastIntent;
		assertTrue(shown(pay).contains("《春江夜话》"));
		pay.findViewById(R.id.button_kingpean).performClick();
		final KingPeanPaymentActivity beans = next(pay, KingPeanPaymentActivity.class);
		// 12.0 yuan costs 1200 beans, one hundred per yuan, which user 7's 1500 can cover.
		waitFor(() -> text(beans, R.id.tv_balance_price).equals("金豆余额：1500金豆"));
		assertTrue(shown(beans).contains("应付：1200金豆"));
		assertTrue(beans.findViewById(R.id.button_confirm).isClickable());
		beans.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> beans.isFinishing());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		// The bean screen's result is passed back into PaymentActivity, which closes with
		// PAY_CODE.
		shadowOf(pay).receiveResult(lastIntent, shadowOf(beans).getResultCode(), null);
		assertTrue(pay.isFinishing());
		assertEquals(Constants.PAY_CODE, shadowOf(pay).getResultCode());
		idle(); // the broadcast arrives before the result, as on the device
		// The detail page gets PAY_CODE with the intent it sent, hides the purchase bar and turns
		// its button into "下载".
		shadowOf(detail).receiveResult(toPay, Constants.PAY_CODE, null);
		assertEquals(View.GONE, detail.findViewById(R.id.purchase_layout).getVisibility());
		assertEquals("下载", text(detail, R.id.Button_free_read));
		detail.findViewById(R.id.Button_free_read).performClick();
		// Opening the bought book hands FBReader the unzipped epub path.
		assertEquals(Constants.localbookbasepath + "1001/book/book.epub", FBReader.bookPath);
		assertEquals(0, FBReader.probationRate); // the whole bought book
		final HasBuyActivity has = start(HasBuyActivity.class, new Intent());
		waitFor(() -> shown(has).contains("春江夜话"));
		// After the purchase, user 7 owns 1008, 1011 and now 1001, three books.
		assertTrue(shown(has).contains("共3本"));
		final KingPeanPaymentActivity again = start(KingPeanPaymentActivity.class, new Intent().putExtra("price", 9.9));
		// 1500 - 1200 leaves 300 beans, and a price of 9.9 has to show as exactly 990.
		waitFor(() -> text(again, R.id.tv_balance_price).equals("金豆余额：300金豆"));
		assertTrue(shown(again).contains("应付：990金豆")); // a whole bean count, with no binary tail
	}

	@Test
	public void cartTotalsDeleteAndCheckoutWithReadCard() throws Exception {
		login("7", "buyer007", "buyerseven");
		// The controller is kept so the test can later pause and resume the cart, which makes it
		// reload.
		ActivityController<BookShoppingActivity> ctl = Robolectric.buildActivity(BookShoppingActivity.class, new Intent()).setup();
		final BookShoppingActivity cart = ctl.get();
		// The bottom bar appears only once the cart reply has been shown.
		waitFor(() -> cart.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		List<String> s = shown(cart);
		assertTrue(s.toString(), s.containsAll(Arrays.asList("春江夜话", "四季随笔", "编程入门", "共3本书可购买",
				"金额总计:￥66.9", "总计优惠:￥ 14.1", "应付金额:￥66.9")));
		// The first press of button1 enters delete mode and relabels it "确定". The second press
		// asks for confirmation.
		cart.findViewById(R.id.button1).performClick();
		assertEquals("确定", text(cart, R.id.button1));
		tick((ListView) cart.findViewById(R.id.listView), 1);
		cart.findViewById(R.id.button1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_del).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		s = shown(cart);
		assertFalse(s.contains("四季随笔"));
		// Dropping 四季随笔 takes 66.9 - 57.0 = 9.9 off the total and 14.1 - 8.0 = 6.1 off the
		// discount.
		assertTrue(s.toString(), s.containsAll(Arrays.asList("删除", "共2本书", "总计优惠:￥ 8.0", "应付金额:￥57.0")));
		cart.findViewById(R.id.button_pay).performClick();
		PaymentActivity pay = next(cart, PaymentActivity.class);
		Intent toPay = lastIntent;
		// The payment screen joins the titles of the remaining cart books with "，" and shows their
		// sum.
		assertTrue(shown(pay).containsAll(Arrays.asList("《春江夜话》，《编程入门》", "应付总额：￥57.0")));
		pay.findViewById(R.id.button_readcard).performClick();
		final ReadCardPaymentActivity card = next(pay, ReadCardPaymentActivity.class);
		waitFor(() -> text(card, R.id.tv_balance_price).equals("余额：70.0元"));
		((TextView) card.findViewById(R.id.et_password)).setText("246810");
		card.findViewById(R.id.button_confirm).performClick();
		waitFor(() -> card.isFinishing());
		// The results go back card to PaymentActivity and then PaymentActivity to the cart, the
		// same order the activities would close.
		shadowOf(pay).receiveResult(lastIntent, shadowOf(card).getResultCode(), null);
		shadowOf(cart).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		// Resuming reloads the cart. The server has emptied it, so the empty layout shows.
		ctl.pause().resume();
		waitFor(() -> cart.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		final HasBuyActivity has = start(HasBuyActivity.class, new Intent());
		// The two books paid for by card join the two already owned, four in all.
		waitFor(() -> shown(has).containsAll(Arrays.asList("共4本", "春江夜话", "编程入门")));
	}

	@Test
	public void exchangeListsTheCardsBooks() throws Exception {
		login("7", "buyer007", "buyerseven");
		UserActivity user = start(UserActivity.class, new Intent());
		user.findViewById(R.id.exchange_layout).performClick();
		final ExchangeActivity ex = next(user, ExchangeActivity.class);
		((TextView) ex.findViewById(R.id.et_code)).setText("CARD2024");
		ex.findViewById(R.id.btn_exchange).performClick();
		final ListView list = (ListView) ex.findViewById(R.id.listView1);
		// The card's book list is complete once the adapter holds three rows and 月亮船 is shown.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && shown(ex).contains("月亮船"));
		// Row 1 is the first book under the list's top row, and tapping it opens its detail with
		// id 1006.
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("1006", shadowOf(ex).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void favouritesPagedDeletedOpenedAndSynced() throws Exception {
		login("7", "buyer007", "buyerseven");
		UserActivity user = start(UserActivity.class, new Intent());
		user.findViewById(R.id.collection_layout).performClick();
		final BookCollectionActivity fav = next(user, BookCollectionActivity.class);
		final ListView list = (ListView) fav.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		// Only 9 of the 10 favourites come on the first page, and the list adds two extra rows.
		assertEquals(9 + 2, list.getAdapter().getCount()); // header and footer rows
		loadMore(list);
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		fav.findViewById(R.id.right_btn).performClick();
		// Position 2 is the second favourite, which the test expects to be 山间来信.
		tick(list, 2); // 山间来信
		fav.findViewById(R.id.right_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("是否确定删除所选的1本书？"));
		d.findViewById(R.id.dialog_button_del).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(fav).contains("山间来信"));
		assertEquals(9 + 2, list.getAdapter().getCount());
		// After the deletion, position 1 is still book 1001, and tapping it opens its detail.
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("1001", shadowOf(fav).getNextStartedActivity().getStringExtra("id"));
		final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("id", "1012"));
		waitFor(() -> text(detail, R.id.imageButton_payment).equals("￥8.0"));
		// Toggling the favourite on the detail page for 1012 adds a row to the open favourites
		// list, and toggling it again removes that row.
		detail.findViewById(R.id.collection_layout).performClick();
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		detail.findViewById(R.id.collection_layout).performClick();
		waitFor(() -> list.getAdapter().getCount() == 9 + 2);
	}

	@Test
	public void favouritesCloseTheSpinnerOnAFailedPageAndTakeABookIntoAnEmptyList() throws Exception {
		login("9", "poorer009", "poorernine"); // no favourites
		// Port 1 makes the request fail, so the page stays empty and the loading dialog must still
		// close.
		System.setProperty("http.proxyPort", "1"); // the server can't be reached: page 0 fails
		final BookCollectionActivity failed = start(BookCollectionActivity.class, new Intent());
		waitFor(() -> failed.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The proxy port is set back to the test server's port, so later requests in this test
		// reach it again.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		final BookCollectionActivity fav = start(BookCollectionActivity.class, new Intent());
		waitFor(() -> shown(fav).contains("还没有收藏的图书"));
		final BookDetailActivity detail = start(BookDetailActivity.class, new Intent().putExtra("id", "1012"));
		waitFor(() -> text(detail, R.id.imageButton_payment).equals("￥8.0"));
		detail.findViewById(R.id.collection_layout).performClick();
		// A favourite added from the detail page shows up in a list that was empty, replacing the
		// empty-list message.
		waitFor(() -> shown(fav).contains("数字王国"));
		assertFalse(shown(fav).contains("还没有收藏的图书"));
	}

	@Test
	public void purchasedSortedPagedOpened() throws Exception {
		login("8", "reader008", "readereight");
		UserActivity user = start(UserActivity.class, new Intent());
		user.findViewById(R.id.already_buy_layout).performClick();
		final HasBuyActivity has = next(user, HasBuyActivity.class);
		final ListView list = (ListView) has.findViewById(R.id.listView);
		// User 8 owns ten books. The first page shows nine of them plus the two extra rows.
		waitFor(() -> shown(has).contains("共10本") && list.getAdapter().getCount() == 9 + 2);
		has.findViewById(R.id.order_layout).performClick();
		// The sort menu opens as a popup window, and its name entry switches the sort to titles.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.name_layout).performClick();
		assertEquals("书名", text(has, R.id.tv_order));
		// Sorting by name puts 编程入门 in the first book row.
		waitFor(() -> list.getAdapter().getCount() == 9 + 2 && texts(row(list, 1)).contains("编程入门"));
		loadMore(list);
		waitFor(() -> list.getAdapter().getCount() == 10 + 2);
		// by name (pinyin): 编程入门 biān … 长安旧事 cháng … 小熊的一天 xiǎo … 月亮船 yuè
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("1003", shadowOf(has).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void shortBalanceIsRefused() throws Exception {
		login("9", "poorer009", "poorernine");
		// the extras PaymentActivity passes for 春江夜话 (￥12.0)
		Intent toPay = new Intent().putExtra("name", "《春江夜话》").putExtra("price", 12.0).putExtra("id", "1001");
		final KingPeanPaymentActivity beans = start(KingPeanPaymentActivity.class, toPay);
		waitFor(() -> text(beans, R.id.tv_balance_price).equals("金豆余额：1000金豆"));
		// 12.0 yuan needs 1200 beans and user 9 has 1000, so the shortfall note shows and confirm
		// is disabled.
		assertEquals(View.VISIBLE, beans.findViewById(R.id.tv_not_enough_price).getVisibility());
		assertFalse(beans.findViewById(R.id.button_confirm).isClickable());
		final ReadCardPaymentActivity card = start(ReadCardPaymentActivity.class, toPay);
		// The card holds 10.0 against a price of 12.0, so it is refused the same way.
		waitFor(() -> text(card, R.id.tv_balance_price).equals("余额：10.0元"));
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_not_enough_price).getVisibility());
		assertFalse(card.findViewById(R.id.button_confirm).isClickable());
	}

	@Test
	public void failedCartRequestClosesTheSpinner() throws Exception {
		login("7", "buyer007", "buyerseven");
		System.setProperty("http.proxyPort", "1"); // the server can't be reached
		final BookShoppingActivity cart = start(BookShoppingActivity.class, new Intent());
		// When the request fails, the cart shows its empty layout and closes the loading dialog.
		waitFor(() -> cart.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void wrongCardPasswordIsRefusedAndCancelLeavesTheCart() throws Exception {
		login("7", "buyer007", "buyerseven");
		ActivityController<BookShoppingActivity> ctl = Robolectric.buildActivity(BookShoppingActivity.class, new Intent()).setup();
		final BookShoppingActivity cart = ctl.get();
		waitFor(() -> cart.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.button_pay).performClick();
		PaymentActivity pay = next(cart, PaymentActivity.class);
		Intent toPay = lastIntent;
		pay.findViewById(R.id.button_readcard).performClick();
		final ReadCardPaymentActivity card = next(pay, ReadCardPaymentActivity.class);
		// Confirm becomes clickable once the balance loads and covers the cart.
		waitFor(() -> card.findViewById(R.id.button_confirm).isClickable());
		card.findViewById(R.id.button_confirm).performClick();
		// An empty password is caught before any request is sent.
		assertEquals("请输入阅读卡支付密码", ShadowToast.getTextOfLatestToast());
		((TextView) card.findViewById(R.id.et_password)).setText("000000");
		card.findViewById(R.id.button_confirm).performClick();
		// A wrong password leaves the card screen open, so the user can try again.
		waitFor(() -> "请输入正确的阅读卡支付密码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(card.isFinishing());
		card.findViewById(R.id.button_cancel).performClick();
		// Cancelling the card sends a result that does not close PaymentActivity.
		shadowOf(pay).receiveResult(lastIntent, shadowOf(card).getResultCode(), null);
		assertFalse(pay.isFinishing());
		pay.findViewById(R.id.left_btn).performClick();
		// Backing out of PaymentActivity makes the cart show a dialog saying the books are still
		// in it.
		shadowOf(cart).receiveResult(toPay, shadowOf(pay).getResultCode(), null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains("您已取消支付，图书仍在购物车中"));
		ctl.pause().resume();
		waitFor(() -> shown(cart).contains("共3本书可购买"));
		final ReadCardPaymentActivity again = start(ReadCardPaymentActivity.class, new Intent().putExtra("price", 1.0));
		// The card balance is still 70.0, which shows the failed attempts charged nothing.
		waitFor(() -> text(again, R.id.tv_balance_price).equals("余额：70.0元"));
	}
}
