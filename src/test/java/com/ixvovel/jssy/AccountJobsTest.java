/*
 * Robolectric tests that drive the account screens end to end against an HTTP server seeded once
 * for the class. They check views, toasts, started intents and the VipUserCache preferences.
 * Screens are reached from the user tab that MainActivity hosts, by following the intent each
 * click starts, or by starting an activity directly. Small helpers wrap the click, type, read and
 * wait steps. Login state lives in VipUserCache, so loggedIn writes it before a page is built.
 * Setting http.proxyPort to 1 makes the requests after it fail.
 */
package com.ixvovel.jssy;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.ui.AboutActivity;
import com.ixvovel.jssy.ui.AgreementActivity;
import com.ixvovel.jssy.ui.FeedbackActivity;
import com.ixvovel.jssy.ui.ForgetActivity;
import com.ixvovel.jssy.ui.ForgetCompleteActivity;
import com.ixvovel.jssy.ui.InfoSettingActivity;
import com.ixvovel.jssy.ui.KingPeanActivity;
import com.ixvovel.jssy.ui.LockScreenActivity;
import com.ixvovel.jssy.ui.LoginActivity;
import com.ixvovel.jssy.ui.MainActivity;
import com.ixvovel.jssy.ui.ModifyNameActivity;
import com.ixvovel.jssy.ui.ModifyPasswordActivity;
import com.ixvovel.jssy.ui.ReadCardActivity;
import com.ixvovel.jssy.ui.RegistActivity;
import com.ixvovel.jssy.ui.UserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-31: the account page, login, register, forgotten password, profile, feedback, bean codes, read card. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StoreTestBase {

	@BeforeClass
	public static void startAccountServer() throws Exception {
		// Users 1, 3 and 4 start with no beans and user 2 with 7, the two codes carry their stated
		// values, and user 2 owns the read card with balance 36.5 and its password.
		startServer("<user id=\"1\" name=\"reader01\" password=\"password1\" nick=\"readerone\" email=\"r1@example.com\" beans=\"0\"/>"
				+ "<user id=\"2\" name=\"reader02\" password=\"password2\" nick=\"readertwo\" email=\"r2@example.com\" beans=\"7\"/>"
				+ "<user id=\"3\" name=\"reader03\" password=\"password3\" nick=\"readerthree\" email=\"r3@example.com\" beans=\"0\"/>"
				+ "<user id=\"4\" name=\"reader04\" password=\"password4\" nick=\"readerfour\" email=\"r4@example.com\" beans=\"0\"/>"
				+ "<chargecode code=\"BEAN-500\" value=\"500\"/><chargecode code=\"BEAN-200\" value=\"200\"/>"
				+ "<card user=\"2\" balance=\"36.5\" pwd=\"123456\"/>");
	}

	/**
	 * Kept so that backToUserPage can pause and resume the same controller after another screen
	 * has been opened.
	 */
	private static ActivityController<UserActivity> userTab;

	/** The user tab as MainActivity records it. */
	private static UserActivity userPage() {
		// MainActivity is set up first so that the "user" tab spec supplies the exact intent the
		// app hosts that tab with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		userTab = Robolectric.buildActivity(UserActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("user")).getContentAsIntent()).setup();
		return userTab.get();
	}

	/** Back on the user tab from the screen it opened. */
	private static void backToUserPage() {
		// Pausing and then resuming plays the return to the tab, so the page refreshes as it does
		// when another screen closes.
		userTab.pause().resume();
	}

	/** Starts the activity the given one started last, checking its class. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started screen is checked once, in
		// start order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The checked intent itself is started, so the new screen gets every extra the source put
		// in.
		return start(cls, intent);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks and waits for the toast. */
	private static void clickFor(Activity a, int id, final String toast) throws Exception {
		// Reset first so that a toast left by an earlier step can't satisfy the wait.
		ShadowToast.reset();
		click(a, id);
		// The answer may come after a background request, so the toast is polled for rather than
		// read at once.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The cache as LoginActivity leaves it after a login. */
	private static VipUserCache loggedIn(String id, String name, String nick, String email) {
		// Lets a test begin logged in without the login screen; build pages after this so they
		// read the stored state.
		VipUserCache vip = new VipUserCache(RuntimeEnvironment.getApplication());
		vip.setIsLogin(true);
		vip.setUserId(id);
		vip.setUserName(name);
		vip.setUserEmail(email);
		vip.setNickName(nick);
		return vip;
	}

	private static LoginActivity loginScreen(Activity user) {
		click(user, R.id.login_layout);
		return next(user, LoginActivity.class);
	}

	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.et_email, name);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
	}

	@Test
	public void accountPageLoggedOutEntriesSwitchBindingLockAndAbout() throws Exception {
		UserActivity user = userPage();
		// With nothing stored, the page shows the logged-out label and only the entries open to
		// guests.
		assertEquals("未登录", text(user, R.id.login_state));
		assertTrue(shown(user, R.id.login_layout) && shown(user, R.id.regist_layout) && shown(user, R.id.feedback_layout));
		for (int id : new int[] { R.id.kingPeanNum, R.id.info_setting_layout, R.id.jdchange_layout, R.id.balance_layout,
				R.id.exchange_layout, R.id.already_buy_layout, R.id.collection_layout, R.id.exit_btn }) {
			assertFalse(shown(user, id));
		}
		// This cache reads the same stored preferences the page writes, so the switch and the
		// lock-time choice show up here without a reload.
		VipUserCache vip = new VipUserCache(user);
		click(user, R.id.switchBtn);
		assertTrue(vip.getWifiIsOpen());

		click(user, R.id.sina_layout);
		// Binding completes asynchronously, so the bound name is waited for; the second click
		// unbinds at once.
		waitFor(() -> "SinaWeibo用户".equals(text(user, R.id.sina_name)));
		click(user, R.id.sina_layout);
		assertEquals("未绑定", text(user, R.id.sina_name));

		click(user, R.id.lockscreen_layout);
		LockScreenActivity lock = next(user, LockScreenActivity.class);
		click(lock, R.id.RadioButton2);
		// RadioButton2 is the choice that stores 120000 ms, two minutes, as the lock time.
		assertEquals(120000, vip.getLockTime());

		click(user, R.id.about_layout);
		AboutActivity about = next(user, AboutActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("书城"));
	}

	@Test
	public void loginGivesTheDailyBeanThenThePageShowsTheAccountUntilLogout() throws Exception {
		UserActivity user = userPage();
		LoginActivity login = loginScreen(user);
		Spanned link = (Spanned) ((TextView) login.findViewById(R.id.tv_agreement)).getText();
		// The agreement link is a ClickableSpan inside the text, so its onClick is called
		// directly.
		link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(login.findViewById(R.id.tv_agreement));
		next(login, AgreementActivity.class);

		logIn(login, "reader01", "password1");
		// User 1 starts at 0 beans, so the daily bonus of one shows in the toast and as a stored
		// balance of "1".
		waitFor(() -> "今日获取金豆  +1".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isFinishing());
		VipUserCache vip = new VipUserCache(user);
		assertEquals("1", vip.getUserId());
		assertEquals("1", BookDataManager.getKingPeanById("1"));

		backToUserPage();
		// The bean count arrives after the resume, hence the wait; the other account fields are
		// read once it shows.
		waitFor(() -> "金豆：1".equals(text(user, R.id.kingPeanNum)));
		assertEquals("readerone", text(user, R.id.tv_user_name));
		assertEquals("已登录", text(user, R.id.login_state));
		assertTrue(shown(user, R.id.jdchange_layout) && shown(user, R.id.balance_layout) && !shown(user, R.id.login_layout));

		// Logout is immediate: the cache and the labels change without any wait.
		click(user, R.id.exit_btn);
		assertFalse(vip.getIsLogin());
		assertEquals("未登录", text(user, R.id.login_state));
		assertTrue(shown(user, R.id.login_layout) && !shown(user, R.id.exit_btn));
	}

	@Test
	public void loginChecksEachInput() throws Exception {
		LoginActivity login = loginScreen(userPage());
		// Each row holds the username, the password and the expected toast: first the two empty
		// fields, then an unknown user, then a wrong password.
		String[][] cases = { { "", "password1", "请输入用户名" }, { "reader01", "", "请输入密码" },
				{ "nobody99", "password1", "用户名不存在" }, { "reader01", "password9", "密码不正确" } };
		for (String[] c : cases) {
			type(login, R.id.et_email, c[0]);
			type(login, R.id.et_password, c[1]);
			clickFor(login, R.id.btn_login, c[2]);
		}
		// No attempt may leave the cache logged in.
		assertFalse(new VipUserCache(login).getIsLogin());
	}

	@Test
	public void registerLogsInWithThirtyBeans() throws Exception {
		UserActivity user = userPage();
		click(user, R.id.regist_layout);
		RegistActivity reg = next(user, RegistActivity.class);
		// Values go in the order fillRegister types them: username, password, repeated password,
		// nickname, email.
		fillRegister(reg, new String[] { "newreader", "password5", "password5", "新读者newreader", "new@example.com" });
		// A new account gets 30 beans, is logged in, and the screen closes.
		clickFor(reg, R.id.btn_regist, "恭喜获得金豆 +30");
		assertTrue(reg.isFinishing());
		VipUserCache vip = new VipUserCache(reg);
		assertTrue(vip.getIsLogin());
		assertEquals("新读者newreader", vip.getNickName());
		assertEquals("30", BookDataManager.getKingPeanById(vip.getUserId()));
	}

	private static void fillRegister(Activity reg, String[] c) {
		// Field ids in the same order as each value row; a sixth entry in a row, the expected
		// toast, is ignored here.
		int[] ids = { R.id.et_username, R.id.et_password, R.id.et_password_again, R.id.et_name, R.id.et_email };
		for (int i = 0; i < ids.length; i++) {
			type(reg, ids[i], c[i]);
		}
	}

	@Test
	public void registerChecksEachInput() throws Exception {
		RegistActivity reg = start(RegistActivity.class, new Intent());
		// Each row breaks one rule, from a short username to an email already taken by user 1; the
		// last row, a password with a space, gets the general registration failure.
		String[][] cases = { { "short", "password5", "password5", "nickname5", "", "请输入正确的用户名" },
				{ "newuser5", "pass5", "pass5", "nickname5", "", "请输入8-16位密码" },
				{ "newuser5", "password5", "", "nickname5", "", "请再次输入密码" },
				{ "newuser5", "password5", "password6", "nickname5", "", "两次密码输入不一致" },
				{ "newuser5", "password5", "password5", "nick", "", "请正确输入昵称" },
				{ "reader01", "password5", "password5", "nickname5", "", "用户名已占用，请更换用户名。" },
				{ "newuser5", "password5", "password5", "nick<name>", "", "昵称格式不正确，请更换昵称。" },
				{ "newuser5", "password5", "password5", "readerone", "", "昵称已占用，请更换昵称。" },
				{ "newuser5", "password5", "password5", "nickname5", "not-mail", "绑定邮箱格式不正确,请重新输入。" },
				{ "newuser5", "password5", "password5", "nickname5", "r1@example.com", "此邮箱已经被注册过" },
				{ "newuser5", "password5 x", "password5 x", "nickname5", "", "注册失败,请重试。" } };
		for (String[] c : cases) {
			fillRegister(reg, c);
			clickFor(reg, R.id.btn_regist, c[5]);
		}
		// None of the rows may log anyone in.
		assertFalse(new VipUserCache(reg).getIsLogin());
	}

	@Test
	public void forgottenPasswordLeadsToTheMailNoteAndBackToLogin() throws Exception {
		LoginActivity login = loginScreen(userPage());
		click(login, R.id.tv_forget);
		ForgetActivity forget = next(login, ForgetActivity.class);
		// An empty name is refused first, then an unknown one; only a known user moves on.
		clickFor(forget, R.id.btn_next, "请输入您的用户名");
		type(forget, R.id.et_email, "nobody99");
		clickFor(forget, R.id.btn_next, "用户名不存在");
		type(forget, R.id.et_email, "reader01");
		click(forget, R.id.btn_next);
		// The screen finishes once the name is accepted, and only then is the completion screen
		// checked.
		waitFor(() -> forget.isFinishing());
		ForgetCompleteActivity done = next(forget, ForgetCompleteActivity.class);
		click(done, R.id.btn_login);
		next(done, LoginActivity.class);
	}

	@Test
	public void profileShowsTheAccountAndChangesNicknameAndPassword() throws Exception {
		// User 3 is stored as logged in before the page is built, so the profile entry is visible.
		VipUserCache vip = loggedIn("3", "reader03", "readerthree", "r3@example.com");
		UserActivity user = userPage();
		click(user, R.id.info_setting_layout);
		InfoSettingActivity info = next(user, InfoSettingActivity.class);
		assertEquals("r3@example.com", text(info, R.id.tv_email));
		assertEquals("readerthree", text(info, R.id.et_name));

		click(info, R.id.name_layout);
		// The for-result intent is peeked, not consumed, so next() can still check it and the
		// result can later be delivered against it.
		Intent toName = shadowOf(info).peekNextStartedActivityForResult().intent;
		ModifyNameActivity name = next(info, ModifyNameActivity.class);
		type(name, R.id.et_new_name, "第三位读者reader");
		click(name, R.id.right_btn);
		waitFor(() -> name.isFinishing());
		// 300 is the code the name screen ends with after a change, delivered by hand because the
		// two screens run in separate controllers.
		assertEquals(300, shadowOf(name).getResultCode());
		shadowOf(info).receiveResult(toName, 300, null);
		assertEquals("第三位读者reader", text(info, R.id.et_name));

		click(info, R.id.password_layout);
		ModifyPasswordActivity pwd = next(info, ModifyPasswordActivity.class);
		type(pwd, R.id.et_ori_password, "password3");
		type(pwd, R.id.et_new_password, "newpassword3");
		click(pwd, R.id.right_btn);
		waitFor(() -> pwd.isFinishing());
		// A password change ends with code 200, logs the user out and opens login, where only the
		// new password is then used.
		assertEquals(200, shadowOf(pwd).getResultCode());
		assertFalse(vip.getIsLogin());
		LoginActivity login = next(pwd, LoginActivity.class);
		logIn(login, "reader03", "newpassword3");
		waitFor(() -> login.isFinishing());
		// The fresh login stores the nickname changed earlier, not the seeded one.
		assertEquals("第三位读者reader", vip.getNickName());

		backToUserPage();
		click(user, R.id.info_setting_layout);
		info = next(user, InfoSettingActivity.class);
		// The profile's own exit button also logs out, and it closes the profile screen.
		click(info, R.id.exit_btn);
		assertTrue(info.isFinishing());
		assertFalse(vip.getIsLogin());
		backToUserPage();
		assertEquals("未登录", text(user, R.id.login_state));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		UserActivity user = userPage();
		click(user, R.id.feedback_layout);
		FeedbackActivity feedback = next(user, FeedbackActivity.class);
		type(feedback, R.id.et_contact, "13800000000");
		type(feedback, R.id.et_content, "希望多一些历史类的书。");
		// The contact is a number that passes the format check, so the expected toast is the
		// success one.
		clickFor(feedback, R.id.right_btn, "提交成功，谢谢您的建议反馈。");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackChecksEachInput() throws Exception {
		FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
		// An empty contact, a five-digit contact and an empty body each get their own toast, and
		// the screen stays open throughout.
		String[][] cases = { { "", "内容", "请输入您的联系方式" }, { "12345", "内容", "请输入正确的联系方式" },
				{ "me@example.com", "", "请输入反馈内容" } };
		for (String[] c : cases) {
			type(feedback, R.id.et_contact, c[0]);
			type(feedback, R.id.et_content, c[1]);
			clickFor(feedback, R.id.right_btn, c[2]);
		}
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void beanCodeAddsItsBeans() throws Exception {
		// User 4 starts at 0 beans, so the 500 code leaves exactly 500.
		loggedIn("4", "reader04", "readerfour", "r4@example.com");
		UserActivity user = userPage();
		click(user, R.id.jdchange_layout);
		KingPeanActivity bean = next(user, KingPeanActivity.class);
		type(bean, R.id.editText1, "BEAN-500");
		clickFor(bean, R.id.kingpeandh, "恭喜，兑换成功！");
		assertTrue(bean.isFinishing());
		backToUserPage();
		waitFor(() -> "金豆：500".equals(text(user, R.id.kingPeanNum)));
	}

	@Test
	public void usedBeanCodeIsRefused() throws Exception {
		loggedIn("2", "reader02", "readertwo", "r2@example.com");
		// Spending the code directly raises user 2 from 7 to 207, so the screen's attempt must be
		// refused and leave 207.
		assertEquals("true", BookDataManager.addKingPeanByCode("2", "BEAN-200"));
		KingPeanActivity bean = start(KingPeanActivity.class, new Intent());
		type(bean, R.id.editText1, "BEAN-200");
		clickFor(bean, R.id.kingpeandh, "金豆码已使用！");
		// A refusal neither closes the screen nor leaves a progress dialog showing.
		assertFalse(bean.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		assertEquals("207", BookDataManager.getKingPeanById("2"));
	}

	@Test
	public void failedRequestsCloseTheSpinnerAndSaySo() throws Exception {
		loggedIn("4", "reader04", "readerfour", "r4@example.com");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_email, "reader04");
		type(login, R.id.et_password, "password4");
		ModifyNameActivity name = start(ModifyNameActivity.class, new Intent());
		type(name, R.id.et_new_name, "第四位读者reader");
		KingPeanActivity bean = start(KingPeanActivity.class, new Intent());
		type(bean, R.id.editText1, "BEAN-500");
		// Set only after all three screens are built and filled, so the three clicks below are the
		// requests that fail.
		System.setProperty("http.proxyPort", "1"); // the server can't be reached
		clickFor(login, R.id.btn_login, "登录失败,请重试。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		clickFor(name, R.id.right_btn, "昵称修改失败，请重试。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		clickFor(bean, R.id.kingpeandh, "兑换失败！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void readCardShowsTheBalance() throws Exception {
		loggedIn("2", "reader02", "readertwo", "r2@example.com");
		UserActivity user = userPage();
		click(user, R.id.balance_layout);
		ReadCardActivity card = next(user, ReadCardActivity.class);
		// User 2's balance of 36.5 arrives after the screen opens, hence the wait.
		waitFor(() -> "阅读卡余额：36.5元".equals(text(card, R.id.tv_balance_price)));
	}
}
