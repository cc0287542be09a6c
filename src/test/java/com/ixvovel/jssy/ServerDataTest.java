/*
 * Calls BookDataManager, HttpManager and XMLPullUtil directly against the HTTP server started for
 * the class. The server has one account, user 1, with book 1001 in the cart, 1003 as a favourite,
 * 1008 bought and zero beans, and one charge code worth 2000. Tests check column lists, detail
 * flags that depend on the login stored in VipUserCache, paged search, comments, two-level
 * categories, register and login, and a bean purchase before and after charging. logIn sets the
 * cache that getBookDetail reads, so it is called before each detail request.
 */
package com.ixvovel.jssy;

import android.content.Context;

import com.hor.common.HttpManager;
import com.ixvovel.jssy.bean.Book;
import com.ixvovel.jssy.bean.BookChildCategory;
import com.ixvovel.jssy.bean.BookCommentsList;
import com.ixvovel.jssy.bean.BookMainCatagory;
import com.ixvovel.jssy.bean.User;
import com.ixvovel.jssy.data.BookDataManager;
import com.ixvovel.jssy.data.VipUserCache;
import com.ixvovel.jssy.utils.XMLPullUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer against the server stand-in: catalogue reads, accounts and gold-bean purchases. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest extends StoreTestBase {

	@BeforeClass
	public static void startWithAccounts() throws Exception {
		startServer("<user id=\"1\" name=\"reader01\" password=\"password1\" nick=\"readerone\" email=\"r@example.com\" beans=\"0\""
				+ " cart=\"1001\" favorites=\"1003\" bought=\"1008\"/><chargecode code=\"BEAN-2000\" value=\"2000\"/>");
	}

	/**
	 * An empty id logs out: the login flag is set to false and the empty id is stored. Returns the
	 * application context that the data calls read the cache from.
	 */
	private static Context logIn(String userId) {
		Context c = RuntimeEnvironment.getApplication();
		VipUserCache vip = new VipUserCache(c);
		vip.setIsLogin(!userId.isEmpty());
		vip.setUserId(userId);
		return c;
	}

	@Test
	public void columnListAndMissingBook() {
		// Column 62 with first argument 0 lists five ids in this order; prices come back as
		// decimal strings.
		ArrayList<Book> l = BookDataManager.getBookList(0, "62");
		assertEquals(Arrays.asList("1001", "1003", "1006", "1008", "1010"), ids(l));
		assertEquals("春江夜话", l.get(0).mName);
		assertEquals("20.0", l.get(0).mPrice);
		assertEquals("12.0", l.get(0).mNowPrice);
		// The same column with first argument 3 gives only the last two ids.
		assertEquals(Arrays.asList("1008", "1010"), ids(BookDataManager.getBookList(3, "62")));
		// An unknown id gives null, not an empty book.
		assertNull(BookDataManager.getBookDetail("9999", logIn("1")));
	}

	@Test
	public void detailCarriesTheLoggedInUsersFlags() {
		// One book for each of user 1's relations: 1001 in the cart, 1003 a favourite, 1008
		// bought.
		Context c = logIn("1");
		Book inCart = BookDataManager.getBookDetail("1001", c), favourite = BookDataManager.getBookDetail("1003", c),
				bought = BookDataManager.getBookDetail("1008", c);
		assertEquals("春江夜话", inCart.mName);
		assertEquals(12, inCart.mBookType);
		assertEquals(20, inCart.mProbationRate);
		assertEquals("第一章 渡口\n第二章 夜雨\n第三章 归舟", inCart.mCatalogue);
		// The flags are the strings "true" and "false", in the order cart, favourite, bought. Each
		// book sets only its own flag.
		assertEquals(Arrays.asList("true", "false", "false"), Arrays.asList(inCart.mIsBuy, inCart.mIsCollection, inCart.mHasBuy));
		assertEquals(Arrays.asList("false", "true", "false"), Arrays.asList(favourite.mIsBuy, favourite.mIsCollection, favourite.mHasBuy));
		assertEquals("true", bought.mHasBuy);
		// Logged out, no flag is set.
		Book anon = BookDataManager.getBookDetail("1001", logIn(""));
		assertEquals(Arrays.asList("false", "false", "false"), Arrays.asList(anon.mIsBuy, anon.mIsCollection, anon.mHasBuy));
	}

	@Test
	public void searchPagesByPageIndex() {
		// Every book's publisher contains the word: 12 results, pages of 9.
		ArrayList<Book> p0 = BookDataManager.getSearchContent("出版社", 0, ""), p1 = BookDataManager.getSearchContent("出版社", 1, "");
		assertEquals(9, p0.size());
		assertEquals(3, p1.size());
		Set<String> all = new HashSet<String>(ids(p0));
		all.addAll(ids(p1));
		assertEquals(12, all.size());
		assertTrue(BookDataManager.getSearchContent("出版社", 2, "").isEmpty());
		assertEquals(Arrays.asList("1006"), ids(BookDataManager.getSearchContent("月亮", 0, "")));
	}

	@Test
	public void commentsNewestFirstWithCountAndLevel() {
		// Page 0 for 1001 gives the count and level as strings and all three comments, the newest
		// first.
		BookCommentsList c = BookDataManager.getBookDetailComment(0, "1001");
		assertEquals("3", c.getCommentSum());
		assertEquals("8.0", c.getLevel());
		assertEquals(3, c.getBookComments().size());
		assertEquals("节奏稍慢，但值得一读。", c.getBookComments().get(0).mContent);
		assertEquals("书虫", c.getBookComments().get(2).mUserNickName);
		// Page index 2 gives one comment, and a book without comments reports "0".
		assertEquals(1, BookDataManager.getBookDetailComment(2, "1001").getBookComments().size());
		assertEquals("0", BookDataManager.getBookDetailComment(0, "1002").getCommentSum());
	}

	@Test
	public void twoLevelCategories() {
		// Main categories come in a fixed order. Each one's map is keyed by its own code and gives
		// its children in code order.
		ArrayList<BookMainCatagory> mains = BookDataManager.getCategoryMainList();
		List<String> names = new ArrayList<String>();
		for (BookMainCatagory m : mains) {
			names.add(m.getmCatagory().mCatagoryName);
		}
		assertEquals(Arrays.asList("文学", "科技", "少儿", "历史"), names);
		ArrayList<BookChildCategory> literature = mains.get(0).getMap().get("01");
		assertEquals(Arrays.asList("0101", "0102"), Arrays.asList(literature.get(0).mChildCatagoryCode, literature.get(1).mChildCatagoryCode));
		assertEquals("散文", literature.get(1).mChildCatagoryName);
		assertEquals(1, mains.get(3).getMap().get("04").size());
		assertEquals(Arrays.asList("1007"), ids(BookDataManager.getBookChildCatagoryByOrderList("0102", "1", 0)));
	}

	/**
	 * Turns the varargs into key and value pairs; an odd count throws on the missing value, and a
	 * repeated key keeps the last value.
	 */
	private static String post(String url, String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return HttpManager.postDataToUrl(url, p);
	}

	private static ByteArrayInputStream in(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void registerThenLogIn() throws Exception {
		// The paths and parameters RegistActivity and LoginActivity send.
		String reg = "http://203.0.113.1:8080/bsdweb/front/reg/form", login = "http://203.0.113.10:8080/bsdweb/front/login/login";
		User made = XMLPullUtil.getUser(in(post(reg, "userName", "newreader", "email", "", "password", "secret123", "nickName", "newnick01",
				"comefrom", "AndroidPad")));
		assertNotNull(made);
		assertEquals("newreader", made.getUSERNAME());
		assertEquals("newnick01", made.getUSERNICKNAME());
		String again = post(reg, "userName", "newreader", "email", "", "password", "secret123", "nickName", "othernick1", "comefrom", "AndroidPad");
		assertNull(XMLPullUtil.getUser(in(again)));
		assertEquals("6", XMLPullUtil.getStatus(in(again)));
		User in = XMLPullUtil.getUser(in(post(login, "userName", "newreader", "password", "secret123", "loginComefrom", "Android")));
		assertEquals(made.getUSERID(), in.getUSERID());
		String wrong = post(login, "userName", "newreader", "password", "secret124", "loginComefrom", "Android");
		assertNull(XMLPullUtil.getUser(in(wrong)));
		assertEquals("5", XMLPullUtil.getStatus(in(wrong)));
		// The register bonus, as RegistActivity asks for it.
		assertEquals("true", BookDataManager.addKingPean(made.getUSERID(), "30", "0"));
		assertEquals("30", BookDataManager.getKingPeanById(made.getUSERID()));
	}

	@Test
	public void purchaseRefusedWithoutBalanceThenAcceptedAfterChargeCode() {
		Context c = logIn("1");
		// With a balance of 0, buying 1004 for 1800 returns "2" and the book stays unbought.
		assertEquals("0", BookDataManager.getKingPeanById("1"));
		assertEquals("2", BookDataManager.kingPeanBuyBook("1004", "1", "1800.0"));
		assertEquals("false", BookDataManager.getBookDetail("1004", c).mHasBuy);
		// An unknown code gives "false". The valid code gives "true" once and "0" when used again,
		// so the balance is 2000.
		assertEquals("false", BookDataManager.addKingPeanByCode("1", "NO-SUCH-CODE"));
		assertEquals("true", BookDataManager.addKingPeanByCode("1", "BEAN-2000"));
		assertEquals("0", BookDataManager.addKingPeanByCode("1", "BEAN-2000"));
		assertEquals("2000", BookDataManager.getKingPeanById("1"));
		// The purchase now returns "1" and the balance drops to 200, that is 2000 minus 1800, and
		// the book shows as bought.
		assertEquals("1", BookDataManager.kingPeanBuyBook("1004", "1", "1800.0"));
		assertEquals("200", BookDataManager.getKingPeanById("1"));
		assertEquals("true", BookDataManager.getBookDetail("1004", c).mHasBuy);
	}
}
