package bookstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the bookstore's web server, which the app calls at fixed addresses: the API under
 * http://203.0.113.10:8080/bsdweb/front/ (and 203.0.113.1:8080), covers and book zips under
 * http://203.0.113.10/store/bsdsc/, /bookstore/bsdsc/, /bookstore/covers/ and /hornerstore/bsdsc/.
 * The app reaches it only through the JVM proxy setting (http.proxyHost/http.proxyPort); the host is
 * ignored and requests are routed by path. The catalogue comes from a data file (format in
 * stubs/server/bookstore-data.xml); accounts, cart, favourites, purchases, gold beans and read cards
 * live in memory, seeded from the same file. Covers, EPUB/PDF books and pages are generated on request.
 * Run: java stubs/server/bookstore/BookStoreServer.java PORT DATAFILE
 */
public class BookStoreServer implements HttpHandler {
	static final String COVERS = "covers/", BOOKS = "books/";
	static final String[] FILE_BASES = { "/store/bsdsc/", "/bookstore/bsdsc/", "/bookstore/covers/", "/hornerstore/bsdsc/" };
	static final String PAGE_BASE = "http://203.0.113.10/hornerstore/bsdsc/";

	private final HttpServer http;
	final Map<String, Map<String, String>> books = new LinkedHashMap<String, Map<String, String>>();
	final List<Map<String, String>> cats = new ArrayList<Map<String, String>>(), ads = new ArrayList<Map<String, String>>(),
			subjects = new ArrayList<Map<String, String>>(), comments = new ArrayList<Map<String, String>>(),
			feedbacks = new ArrayList<Map<String, String>>(), mails = new ArrayList<Map<String, String>>();
	final Map<String, Map<String, String>> subs = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> cards = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, String> chargeCodes = new LinkedHashMap<String, String>(), bookCards = new LinkedHashMap<String, String>();
	final Set<String> usedCodes = new HashSet<String>(), bonuses = new HashSet<String>();
	final List<String> hotWords = new ArrayList<String>(), sensitive = new ArrayList<String>();

	/** Starts the server on 127.0.0.1 (port 0 = any free port) with the data of the given file. */
	public static BookStoreServer start(int port, File data) throws Exception {
		return new BookStoreServer(port, data);
	}

	public static void main(String[] args) throws Exception {
		BookStoreServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("BookStoreServer on 127.0.0.1:" + s.getPort());
	}

	BookStoreServer(int port, File data) throws Exception {
		load(data);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- data file ----

	private void load(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element e : children(root)) {
			Map<String, String> a = attrs(e);
			String n = e.getTagName();
			if (n.equals("category")) {
				cats.add(a);
				for (Element s : children(e)) {
					Map<String, String> sa = attrs(s);
					sa.put("main", a.get("code"));
					subs.put(sa.get("code"), sa);
				}
			} else if (n.equals("book")) {
				books.put(a.get("id"), a);
			} else if (n.equals("ad")) {
				ads.add(a);
			} else if (n.equals("subject")) {
				subjects.add(a);
			} else if (n.equals("comment")) {
				comments.add(a);
			} else if (n.equals("hotword")) {
				hotWords.add(a.get("text"));
			} else if (n.equals("sensitive")) {
				sensitive.add(a.get("text"));
			} else if (n.equals("bookcard")) {
				bookCards.put(a.get("code"), a.get("books"));
			} else if (n.equals("chargecode")) {
				chargeCodes.put(a.get("code"), a.get("value"));
			} else if (n.equals("card")) {
				cards.put(a.get("user"), a);
			} else if (n.equals("user")) {
				users.put(a.get("id"), a);
				for (String id : ids(a.get("bought"))) {
					a.put("t." + id, now("yyyy-MM-dd HH:mm:ss"));
				}
			}
		}
	}

	static List<Element> children(Element e) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
				l.add((Element) nl.item(i));
			}
		}
		return l;
	}

	static Map<String, String> attrs(Element e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			m.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		}
		m.put("text", e.getTextContent().trim());
		return m;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body = null;
		String type = "text/plain; charset=utf-8";
		int code = 404;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			synchronized (this) {
				int i = path.indexOf("/bsdweb/front/");
				if (i >= 0) {
					String r = api(path.substring(i + 14), p);
					if (r != null) {
						body = r.getBytes(StandardCharsets.UTF_8);
						type = r.startsWith("<") ? "text/xml; charset=utf-8" : type;
					}
				} else {
					for (String base : FILE_BASES) {
						if (path.startsWith(base)) {
							String rest = path.substring(base.length());
							body = file(rest);
							type = rest.endsWith(".zip") ? "application/zip" : rest.endsWith(".html") ? "text/html; charset=utf-8" : "image/png";
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
			code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? code : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s != null) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8").trim());
				}
			}
		}
		return m;
	}

	// ---- API ----

	String api(String op, Map<String, String> p) throws Exception {
		String start = p.get("start"), size = p.get("pageSize");
		Map<String, String> u = users.get(str(p.get("userId")));
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		switch (op) {
		case "book/getBooksByColumId": // columnId and/or price kind (promotionPrice = special, nullPrice = free)
			for (Map<String, String> b : books.values()) {
				String kind = str(p.get("pronullprice")), col = str(p.get("columnId"));
				if ((col.isEmpty() || ids(b.get("columns")).contains(col))
						&& (!kind.equals("nullPrice") || now(b).signum() == 0)
						&& (!kind.equals("promotionPrice") || now(b).signum() > 0 && now(b).compareTo(price(b)) < 0)) {
					l.add(b);
				}
			}
			return bookList(page(l, start, size, false), null);
		case "book/getBooksByRanking": // 1 bestseller, 2 praised, 3 latest, 4 free
			String rank = str(p.get("rankType"));
			for (Map<String, String> b : books.values()) {
				if (!rank.equals("4") || now(b).signum() == 0) {
					l.add(b);
				}
			}
			sort(l, rank.equals("2") ? "rating" : rank.equals("3") ? "date" : "sales");
			return bookList(page(l, start, size, false), null);
		case "book/getCatagoryList": {
			StringBuilder sb = new StringBuilder("<CATAGORYS>");
			for (Map<String, String> c : cats) {
				sb.append("<CATAGORY>").append(el("CATAGORYCODE", c.get("code"))).append(el("CATAGORYNAME", c.get("name")));
				for (Map<String, String> s : subs.values()) {
					if ("true".equals(p.get("twoLevel")) && s.get("main").equals(c.get("code"))) {
						sb.append("<CHILDCATAGORY>").append(el("CHILDCATAGORYCODE", s.get("code")))
								.append(el("CHILDCATAGORYNAME", s.get("name"))).append("</CHILDCATAGORY>");
					}
				}
				sb.append("</CATAGORY>");
			}
			return sb.append("</CATAGORYS>").toString();
		}
		case "book/getBookListByCatagoryCodeForFlipPage": // books of a main category
		case "book/getBookListBySeCatagoryCode": // books of a sub-category
			String cata = str(p.get("cataId"));
			for (Map<String, String> b : books.values()) {
				Map<String, String> s = subs.get(b.get("cat"));
				if (cata.equals(b.get("cat")) || op.endsWith("FlipPage") && s != null && cata.equals(s.get("main"))) {
					l.add(b);
				}
			}
			String order = str(p.get("orderType"));
			sort(l, order.equals("1") ? "date" : order.equals("2") ? "sales" : order.equals("3") ? "rating" : "");
			return bookList(page(l, start, size, false), null);
		case "book/getBookInforByBookIdAndUserId":
			Map<String, String> b = books.get(str(p.get("bookId")));
			return b == null ? "" : detail(b, u);
		case "book/getRelBooks": // same sub-category first, then same main category
			Map<String, String> rb = books.get(str(p.get("bookId")));
			if (rb != null) {
				String main = subs.containsKey(rb.get("cat")) ? subs.get(rb.get("cat")).get("main") : "";
				for (int pass = 0; pass < 2; pass++) {
					for (Map<String, String> o : books.values()) {
						Map<String, String> s = subs.get(o.get("cat"));
						boolean same = pass == 0 ? str(o.get("cat")).equals(rb.get("cat")) : s != null && main.equals(s.get("main"));
						if (o != rb && same && !l.contains(o) && l.size() < 6) {
							l.add(o);
						}
					}
				}
			}
			return bookList(l, null);
		case "book/search": // start is a page index
			String key = str(p.get("key")).toLowerCase(Locale.ROOT);
			for (Map<String, String> o : books.values()) {
				String hay = (o.get("name") + " " + o.get("author") + " " + o.get("keywords") + " " + o.get("publisher")).toLowerCase(Locale.ROOT);
				if (!key.isEmpty() && hay.contains(key)) {
					l.add(o);
				}
			}
			return bookList(page(l, start, size, true), null);
		case "book/getBuyBooksByuserId": { // orderType 1 purchase date (newest first), 2 book name
			for (String id : ids(u == null ? "" : u.get("bought"))) {
				l.add(0, books.get(id));
			}
			final Map<String, String> bu = u;
			if ("2".equals(p.get("orderType"))) {
				final Collator co = Collator.getInstance(Locale.CHINA);
				l.sort(new Comparator<Map<String, String>>() {
					public int compare(Map<String, String> x, Map<String, String> y) {
						return co.compare(x.get("name"), y.get("name"));
					}
				});
			} else {
				l.sort(Comparator.comparing((Map<String, String> x) -> bu.get("t." + x.get("id"))).reversed());
			}
			return bookList(page(l, start, size, false), u).replace("<BOOKS>", "<BOOKS>" + el("BOOKSUM", l.size()));
		}
		case "subjectbook/shelfSubject": {
			StringBuilder sb = new StringBuilder("<SUBJECTS>");
			for (Map<String, String> s : subjects) {
				if (s.get("type").equals(p.get("type"))) {
					sb.append("<SUBJECT>").append(el("SUBJECTID", s.get("id"))).append(el("DES", s.get("name")))
							.append(el("URL", s.containsKey("url") ? PAGE_BASE + s.get("url") : "")).append(el("IMAGE", s.get("image"))).append("</SUBJECT>");
				}
			}
			return sb.append("</SUBJECTS>").toString();
		}
		case "subjectbook/getBooksBySubject":
			for (Map<String, String> s : subjects) {
				if (s.get("id").equals(p.get("subjectId"))) {
					for (String id : ids(s.get("books"))) {
						l.add(books.get(id));
					}
				}
			}
			return bookList(page(l, start, size, false), null);
		case "userBook/selectCardBookList": // the books of a book card
			for (String id : ids(bookCards.get(str(p.get("code"))))) {
				l.add(books.get(id));
			}
			return bookList(l, null);
		case "hotword/getHotWordList": {
			StringBuilder sb = new StringBuilder("<HOTWORDS>");
			for (String w : hotWords) {
				sb.append("<HOTWORD>").append(el("WORD", w)).append("</HOTWORD>");
			}
			return sb.append("</HOTWORDS>").toString();
		}
		case "ad/getADListByCode": {
			StringBuilder sb = new StringBuilder("<ADS>");
			for (Map<String, String> a : ads) {
				if (a.get("code").equals(p.get("adCode"))) {
					sb.append("<IMAGE>").append(el("URL", a.get("image"))).append(el("BOOKID", a.get("target"))).append(el("TYPE", a.get("type")))
							.append(el("colName", a.get("name"))).append("</IMAGE>");
				}
			}
			return sb.append("</ADS>").toString();
		}
		case "comments/getCommentsBySIdAndBId": {
			List<Map<String, String>> cl = bookComments(str(p.get("bookId")));
			StringBuilder sb = new StringBuilder("<COMMENTS>").append(el("COMMENTSUM", cl.size())).append(el("AVGLEVEL", avgLevel(cl)));
			for (Map<String, String> c : page(cl, start, size, false)) {
				sb.append("<COMMENT>").append(el("CONTENT", c.get("text"))).append(el("COMMENTLEVEL", c.get("level")))
						.append(el("COMMENTDT", c.get("date").replace(" ", ""))).append(el("USERNICKNAME", c.get("nick"))).append("</COMMENT>");
			}
			return sb.append("</COMMENTS>").toString();
		}
		case "comments/addComments": { // 2 published, 3 sensitive word, 1 refused
			String text = str(p.get("comments"));
			int level = Math.max(0, Math.min(10, num(p.get("starLevel"), 0)));
			if (u == null || !books.containsKey(p.get("bookId")) || text.length() < 10 || text.length() > 140) {
				return status("1");
			}
			for (String w : sensitive) {
				if (text.contains(w)) {
					return status("3");
				}
			}
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("book", p.get("bookId"));
			c.put("user", u.get("id"));
			c.put("nick", u.get("nick"));
			c.put("level", "" + level);
			c.put("date", now("yyyy-MM-dd HH:mm:ss"));
			c.put("text", text);
			comments.add(c);
			return status("2");
		}
		case "userBook/getUserCartByUserId":
			for (String id : ids(u == null ? "" : u.get("cart"))) {
				l.add(books.get(id));
			}
			return bookList(l, null);
		case "userBook/addUserCart": // 1 added, 2 already there, 3 refused
		case "userBook/addUserFavorite": {
			String f = op.endsWith("Cart") ? "cart" : "favorites", id = str(p.get("bookId"));
			if (u == null || !books.containsKey(id) || f.equals("cart") && owns(u, id)) {
				return "3";
			}
			List<String> have = ids(u.get(f));
			if (have.contains(id)) {
				return "2";
			}
			have.add(0, id);
			u.put(f, join(have));
			return "1";
		}
		case "userBook/deletUserCart": // 1 removed, 2 none of them there
		case "userBook/deletFavorite": {
			String f = op.endsWith("Cart") ? "cart" : "favorites";
			List<String> have = ids(u == null ? "" : u.get(f));
			if (u == null || !have.removeAll(ids(p.get("bookIds")))) {
				return "2";
			}
			u.put(f, join(have));
			return "1";
		}
		case "userBook/getUserFavoriteBooks":
			for (String id : ids(u == null ? "" : u.get("favorites"))) {
				l.add(books.get(id));
			}
			return bookList(page(l, start, size, false), null);
		case "userBook/addConsuptionLogBatch": // a free book taken becomes the user's
			if (u == null) {
				return "2";
			}
			for (String id : ids(p.get("bookIds"))) {
				if (books.containsKey(id) && now(books.get(id)).signum() == 0) {
					own(u, id);
				}
			}
			return "1";
		case "login/login": { // user, or status 4 no such user, 5 wrong password
			Map<String, String> lu = byName(p.get("userName"));
			if (lu == null) {
				return status("4");
			}
			return lu.get("password").equals(p.get("password")) ? user(lu) : status("5");
		}
		case "reg/form": { // user, or 7 bad name, 6 name taken, 3 bad password, 4 bad nickname, 5 nickname taken, 8 bad e-mail, 1 e-mail taken
			String name = str(p.get("userName")), nick = str(p.get("nickName")), mail = str(p.get("email")), pw = str(p.get("password"));
			String st = !name.matches("[A-Za-z0-9_@.]{6,16}") ? "7" : byName(name) != null ? "6" : !pw.matches("\\S{8,16}") ? "3"
					: !nickOk(nick) ? "4" : taken("nick", nick, null) ? "5" : !mail.isEmpty() && !mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") ? "8"
					: !mail.isEmpty() && taken("email", mail, null) ? "1" : null;
			if (st != null) {
				return status(st);
			}
			int id = 1;
			while (users.containsKey("" + id)) {
				id++;
			}
			Map<String, String> nu = new LinkedHashMap<String, String>();
			nu.put("id", "" + id);
			nu.put("name", name);
			nu.put("password", pw);
			nu.put("nick", nick);
			nu.put("email", mail);
			users.put("" + id, nu);
			return user(nu);
		}
		case "login/sendEmailgetPWD": { // 1 mail sent, 2 no such user, 3 no e-mail bound
			Map<String, String> mu = byName(p.get("userName"));
			if (mu == null || str(mu.get("email")).isEmpty()) {
				return status(mu == null ? "2" : "3");
			}
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("to", mu.get("email"));
			m.put("text", "password of " + mu.get("name"));
			mails.add(m);
			return status("1");
		}
		case "updateNickName": { // 0 changed, 6 taken, 4 bad nickname, 2 no such user
			Map<String, String> nu = byName(p.get("userName"));
			String nick = str(p.get("nickName"));
			String st = nu == null ? "2" : !nickOk(nick) ? "4" : taken("nick", nick, nu) ? "6" : "0";
			if (st.equals("0")) {
				nu.put("nick", nick);
			}
			return status(st);
		}
		case "login/updatePWD": { // 9 changed, 4 wrong old password, 2 same as old, 3 refused
			Map<String, String> pu = byName(p.get("userName"));
			String np = str(p.get("npassword"));
			String st = pu == null ? "3" : !pu.get("password").equals(p.get("password")) ? "4" : np.equals(pu.get("password")) ? "2"
					: !np.matches("\\S{8,16}") ? "3" : "9";
			if (st.equals("9")) {
				pu.put("password", np);
			}
			return status(st);
		}
		case "feedback/addFeedBack": // 1 stored, 2 refused
			if (str(p.get("phone")).isEmpty() || str(p.get("content")).isEmpty()) {
				return "2";
			}
			feedbacks.add(p);
			return "1";
		case "KingPean/getValue": // gold beans, or -1 for no such user
			return status(u == null ? "-1" : "" + beans(u));
		case "KingPean/add": { // bonus by type: 0 register 30 (once), 1 login 1, 2 comment 5 (after a comment that day); 1 and 2 once a day
			String t = str(p.get("type")), day = now("yyyy-MM-dd");
			int value = t.equals("0") ? 30 : t.equals("1") ? 1 : t.equals("2") ? 5 : 0;
			if (u == null) {
				return status("-1");
			}
			boolean commented = false;
			for (Map<String, String> c : comments) {
				commented |= u.get("id").equals(c.get("user")) && c.get("date").startsWith(day);
			}
			if (value == 0 || t.equals("2") && !commented || !bonuses.add(u.get("id") + "/" + t + (t.equals("0") ? "" : "/" + day))) {
				return status("false");
			}
			u.put("beans", "" + (beans(u) + value));
			return status("true");
		}
		case "KingPean/chargeCode": { // true charged, 0 used, false unknown code, -1 no such user
			String code = str(p.get("code"));
			if (u == null) {
				return status("-1");
			}
			if (!chargeCodes.containsKey(code)) {
				return status("false");
			}
			if (!usedCodes.add(code)) {
				return status("0");
			}
			u.put("beans", "" + (beans(u) + Long.parseLong(chargeCodes.get(code))));
			return status("true");
		}
		case "KingPean/KingPeanBuyBook": { // 1 bought, 2 refused (100 beans = 1 yuan)
			List<String> buy = toBuy(u, p.get("bookId"));
			long need = total(buy).movePointRight(2).setScale(0, RoundingMode.CEILING).longValue();
			if (buy == null || beans(u) < need) {
				return status("2");
			}
			u.put("beans", "" + (beans(u) - need));
			return status(buyAll(u, buy));
		}
		case "readCard/userbalance": { // plain-text balance of the user's read card
			Map<String, String> card = u == null ? null : cards.get(u.get("id"));
			return card == null ? "0.0" : card.get("balance");
		}
		case "readCard/CardBuyBook": { // 1 bought, 4 wrong password, 2 refused
			Map<String, String> card = u == null ? null : cards.get(u.get("id"));
			List<String> buy = toBuy(u, p.get("bookIds"));
			if (card == null || buy == null) {
				return "2";
			}
			if (!card.get("pwd").equals(p.get("pwd"))) {
				return "4";
			}
			BigDecimal bal = new BigDecimal(card.get("balance"));
			if (bal.compareTo(total(buy)) < 0) {
				return "2";
			}
			card.put("balance", fmt(bal.subtract(total(buy))));
			return buyAll(u, buy);
		}
		default:
			return null;
		}
	}

	// ---- accounts and purchases ----

	Map<String, String> byName(String name) {
		for (Map<String, String> u : users.values()) {
			if (u.get("name").equals(name) || !str(u.get("email")).isEmpty() && u.get("email").equals(name)) {
				return u;
			}
		}
		return null;
	}

	boolean taken(String field, String value, Map<String, String> except) {
		for (Map<String, String> u : users.values()) {
			if (u != except && value.equalsIgnoreCase(str(u.get(field)))) {
				return true;
			}
		}
		return false;
	}

	static boolean nickOk(String nick) {
		return nick.length() >= 6 && nick.length() <= 20 && !nick.matches(".*[\\s<>&\"'].*");
	}

	static long beans(Map<String, String> u) {
		return Long.parseLong(u.containsKey("beans") ? u.get("beans") : "0");
	}

	boolean owns(Map<String, String> u, String id) {
		return u != null && ids(u.get("bought")).contains(id);
	}

	void own(Map<String, String> u, String id) {
		if (!owns(u, id)) {
			List<String> b = ids(u.get("bought"));
			b.add(id);
			u.put("bought", join(b));
			u.put("t." + id, now("yyyy-MM-dd HH:mm:ss"));
			books.get(id).put("sales", "" + (num(books.get(id).get("sales"), 0) + 1));
		}
	}

	/** The known books of the list that the user does not own yet; null when there are none. */
	List<String> toBuy(Map<String, String> u, String csv) {
		List<String> l = new ArrayList<String>();
		for (String id : ids(csv)) {
			if (u != null && books.containsKey(id) && !owns(u, id) && !l.contains(id)) {
				l.add(id);
			}
		}
		return l.isEmpty() ? null : l;
	}

	BigDecimal total(List<String> ids) {
		BigDecimal t = BigDecimal.ZERO;
		for (String id : ids == null ? new ArrayList<String>() : ids) {
			t = t.add(now(books.get(id)));
		}
		return t;
	}

	/** The books become the user's and leave the cart. */
	String buyAll(Map<String, String> u, List<String> buy) {
		List<String> cart = ids(u.get("cart"));
		cart.removeAll(buy);
		u.put("cart", join(cart));
		for (String id : buy) {
			own(u, id);
		}
		return "1";
	}

	// ---- answers ----

	static String status(String s) {
		return "<RESULT>" + el("STATUS", s) + "</RESULT>";
	}

	static String user(Map<String, String> u) {
		return "<RESULT><USER>" + el("USERID", u.get("id")) + el("USERNAME", u.get("name")) + el("USERNICKNAME", u.get("nick"))
				+ el("EMAIL", u.get("email")) + "</USER>" + el("STATUS", "0") + "</RESULT>";
	}

	String bookList(List<Map<String, String>> l, Map<String, String> buyer) {
		StringBuilder sb = new StringBuilder("<BOOKS>");
		for (Map<String, String> b : l) {
			sb.append("<BOOK>").append(el("BOOKID", b.get("id"))).append(el("BOOKNAME", b.get("name"))).append(el("BOOKAUTHORS", b.get("author")))
					.append(el("DESCRIPTION", b.get("desc"))).append(el("COVERURL", COVERS + b.get("id") + ".png"))
					.append(el("PRICE", fmt(price(b)))).append(el("PROMOTIONPRICE", fmt(now(b)))).append(el("NOWPRICE", fmt(now(b))))
					.append(el("FREE", now(b).signum() == 0)).append(el("BOOKURL", BOOKS + b.get("id") + "/book.zip")).append(el("bookType", b.get("type")));
			if (buyer != null) {
				sb.append(el("PURCHASETIME", buyer.get("t." + b.get("id"))));
			}
			sb.append("</BOOK>");
		}
		return sb.append("</BOOKS>").toString();
	}

	String detail(Map<String, String> b, Map<String, String> u) throws IOException {
		String id = b.get("id");
		List<Map<String, String>> cl = bookComments(id);
		return "<BOOK>" + el("BOOKID", id) + el("BOOKNAME", b.get("name")) + el("VERSION", "1") + el("bookType", b.get("type"))
				+ el("BOOKAUTHORS", b.get("author")) + el("DESCRIPTION", b.get("desc")) + el("isbn", b.get("isbn"))
				+ el("updatetime", b.get("date")) + el("PUBLISHERNAME", b.get("publisher"))
				+ el("PRICE", fmt(price(b))) + el("PROMOTIONPRICE", fmt(now(b))) + el("NOWPRICE", fmt(now(b))) + el("PAPERPRICE", b.get("paper"))
				+ el("COVERURL", COVERS + id + ".png") + el("BOOKURL", BOOKS + id + "/book.zip") + el("SIZE", String.format(Locale.ROOT, "%.1fKB", bookZip(b).length / 1024.0))
				+ el("COMMENTLEVEL", avgLevel(cl)) + el("FREE", now(b).signum() == 0) + el("WORDNUMBER", b.get("words"))
				+ el("PROBATIONRATE", now(b).signum() == 0 ? "0" : str(b.get("probation"))) + el("CATALOGUE", str(b.get("catalogue")).replace("|", "#@###@@"))
				+ el("FACORITEFLAG", u != null && ids(u.get("favorites")).contains(id)) + el("SHOPPINGCART", u != null && ids(u.get("cart")).contains(id))
				+ el("SALESFLAG", owns(u, id)) + "</BOOK>";
	}

	/** Comments of a book, newest first. */
	List<Map<String, String>> bookComments(String id) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : comments) {
			if (c.get("book").equals(id)) {
				l.add(c);
			}
		}
		l.sort(Comparator.comparing((Map<String, String> c) -> c.get("date")).reversed());
		return l;
	}

	static String avgLevel(List<Map<String, String>> cl) {
		double s = 0;
		for (Map<String, String> c : cl) {
			s += num(c.get("level"), 0);
		}
		return cl.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", s / cl.size());
	}

	void sort(List<Map<String, String>> l, String by) {
		if (by.equals("date")) {
			l.sort(Comparator.comparing((Map<String, String> b) -> str(b.get("date"))).reversed());
		} else if (by.equals("sales")) {
			l.sort(Comparator.comparing((Map<String, String> b) -> num(b.get("sales"), 0)).reversed());
		} else if (by.equals("rating")) {
			l.sort(Comparator.comparing((Map<String, String> b) -> Double.valueOf(avgLevel(bookComments(b.get("id")))))
					.thenComparing((Map<String, String> b) -> bookComments(b.get("id")).size()).reversed());
		}
	}

	static <T> List<T> page(List<T> l, String start, String size, boolean pageIndex) {
		int n = num(size, l.size()), s = num(start, 0) * (pageIndex ? n : 1);
		return new ArrayList<T>(l.subList(Math.max(0, Math.min(s, l.size())), Math.max(0, Math.min(s + n, l.size()))));
	}

	static String el(String n, Object v) {
		String s = v == null ? "" : v.toString();
		if (s.matches("(?s).*[<>&].*")) {
			s = "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
		}
		return "<" + n + ">" + s + "</" + n + ">";
	}

	static String esc(String s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static BigDecimal price(Map<String, String> b) {
		return new BigDecimal(str(b.get("price")).isEmpty() ? "0" : b.get("price"));
	}

	static BigDecimal now(Map<String, String> b) {
		return b.containsKey("now") ? new BigDecimal(b.get("now")) : price(b);
	}

	static String fmt(BigDecimal d) {
		return d.setScale(Math.max(1, d.scale())).toPlainString();
	}

	static String str(String s) {
		return s == null ? "" : s.trim();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(str(s));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static List<String> ids(String csv) {
		List<String> l = new ArrayList<String>();
		for (String s : str(csv).split(",")) {
			if (!s.trim().isEmpty()) {
				l.add(s.trim());
			}
		}
		return l;
	}

	static String join(Collection<String> c) {
		return String.join(",", new LinkedHashSet<String>(c));
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}

	// ---- generated files ----

	/** Covers (PNG), book zips (book/book.epub, book/book.pdf, or book/index.html for interactive books) and activity pages. */
	byte[] file(String rest) throws IOException {
		for (Map<String, String> b : books.values()) {
			if (rest.equals(BOOKS + b.get("id") + "/book.zip")) {
				return bookZip(b);
			}
			if (rest.equals(COVERS + b.get("id") + ".png")) {
				return png(90, 120, 0x303030 | (b.get("id").hashCode() * 0x9E3779B1 & 0x7F7F7F));
			}
		}
		for (Map<String, String> s : subjects) {
			if (rest.equals(s.get("url"))) {
				return ("<html><head><meta charset=\"utf-8\"><title>" + esc(s.get("name")) + "</title></head><body><h1>" + esc(s.get("name"))
						+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		for (Map<String, String> a : ads) {
			if (rest.equals(a.get("image"))) {
				return png(160, 60, 0x2060A0 | (a.get("id").hashCode() * 0x9E3779B1 & 0x404040));
			}
		}
		for (Map<String, String> s : subjects) {
			if (rest.equals(s.get("image"))) {
				return png(120, 60, 0x20A060 | (s.get("id").hashCode() * 0x9E3779B1 & 0x404040));
			}
		}
		return null;
	}

	byte[] bookZip(Map<String, String> b) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		z.putNextEntry(new ZipEntry("book/"));
		String t = b.get("type");
		if (t.equals("11")) {
			put(z, "book/book.pdf", pdf(b), false);
		} else if (t.equals("10")) {
			StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + esc(b.get("name")) + "</title></head><body>");
			for (String c : str(b.get("catalogue")).split("\\|")) {
				sb.append("<section><h2>").append(esc(c)).append("</h2><p>").append(esc(b.get("desc"))).append("</p></section>");
			}
			put(z, "book/index.html", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), false);
		} else {
			put(z, "book/book.epub", epub(b), false);
		}
		z.close();
		return bo.toByteArray();
	}

	static void put(ZipOutputStream z, String name, byte[] data, boolean stored) throws IOException {
		ZipEntry e = new ZipEntry(name);
		if (stored) {
			CRC32 crc = new CRC32();
			crc.update(data);
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCompressedSize(data.length);
			e.setCrc(crc.getValue());
		}
		z.putNextEntry(e);
		z.write(data);
		z.closeEntry();
	}

	/** A minimal EPUB 2: one chapter per catalogue entry, and the cover. */
	byte[] epub(Map<String, String> b) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		put(z, "mimetype", "application/epub+zip".getBytes(StandardCharsets.US_ASCII), true);
		put(z, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
				.getBytes(StandardCharsets.UTF_8), false);
		String[] ch = str(b.get("catalogue")).split("\\|");
		StringBuilder man = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
		for (int i = 0; i < ch.length; i++) {
			man.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
			spine.append("<itemref idref=\"c").append(i).append("\"/>");
			nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>").append(esc(ch[i]))
					.append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
			put(z, "OEBPS/c" + i + ".xhtml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(ch[i])
					+ "</title></head><body><h2>" + esc(ch[i]) + "</h2><p>" + esc(b.get("desc")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8), false);
		}
		put(z, "OEBPS/cover.png", png(90, 120, 0x808080), false);
		put(z, "OEBPS/content.opf", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + esc(b.get("name")) + "</dc:title><dc:creator>" + esc(b.get("author"))
				+ "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"id\">" + esc(b.get("id")) + "</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
				+ man + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>").getBytes(StandardCharsets.UTF_8), false);
		put(z, "OEBPS/toc.ncx", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
				+ "<meta name=\"dtb:uid\" content=\"" + esc(b.get("id")) + "\"/></head><docTitle><text>" + esc(b.get("name")) + "</text></docTitle><navMap>" + nav
				+ "</navMap></ncx>").getBytes(StandardCharsets.UTF_8), false);
		z.close();
		return bo.toByteArray();
	}

	/** A minimal one-page PDF naming the book (ASCII text, Helvetica). */
	static byte[] pdf(Map<String, String> b) {
		String text = "BT /F1 16 Tf 30 340 Td (Book " + b.get("id").replaceAll("[()\\\\]", "") + ") Tj 0 -24 Td (ISBN " + str(b.get("isbn")).replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objs = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 400]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objs.length; i++) {
			xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int at = sb.length();
		sb.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			dz.write(0);
			for (int x = 0; x < w; x++) {
				dz.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
			}
		}
		dz.close();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
