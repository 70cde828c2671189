/*
 * Content server stand-in for tests and the start: answers every endpoint the app calls (sign-in,
 * registration and user info; shelf sync and updates; books, volumes, chapters and downloads;
 * purchases and auto-buy; notes, comments, reading reports and scores; ads, versions, the side
 * package and the store's web pages) from /server/data.json and from accounts, purchases, auto-buy
 * flags, notes, comments and reading records kept in memory. Only credit() gives an account money.
 * The app reaches it through http.proxyHost/http.proxyPort, which start() sets and stop() clears.
 */
package com.ixneren.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentServer implements HttpHandler {

	static class Data {
		int version, type, shelfSync, expireSync;
		JsonElement sideset;
		List<Book> books;
	}

	static class Book {
		String id, name, author, category, brief, expire;
		boolean baoyue;
		List<Volume> volumes;
	}

	static class Volume {
		String name;
		List<Chapter> chapters;
	}

	static class Chapter {
		String id, name, date;
		int charge;
		boolean isNew;
		List<String> text;
	}

	static class Account {
		int id, amount, score, icon, sharedBooks, sharedNotes;
		long readMillis;
		String name, pwd;
		byte[] head;
		Set<String> bought = new HashSet<String>(), over = new HashSet<String>();
		Map<String, Integer> autoBuy = new HashMap<String, Integer>();
		List<Object[]> reads = new ArrayList<Object[]>();
	}

	static class Comment {
		int id, uid, score;
		String bookId, content;
		long time = System.currentTimeMillis();
		List<Comment> replies = new ArrayList<Comment>();
	}

	private final Gson gson = new Gson();
	private final Data data;
	private final Map<String, Book> books = new LinkedHashMap<String, Book>();
	private final String page = new String(read(ContentServer.class.getResourceAsStream("/server/page.html")), StandardCharsets.UTF_8);
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<Integer, Comment> comments = new TreeMap<Integer, Comment>();
	private final Map<Integer, String[]> notes = new HashMap<Integer, String[]>();
	private final Map<String, Integer> tips = new HashMap<String, Integer>();
	private final Random random = new Random();
	private int lastId = 10000;
	private final List<Object> clientAds = new ArrayList<Object>(), appAds = new ArrayList<Object>(), notices = new ArrayList<Object>();
	private int sideVersion, freeRed;
	private String sideset;
	private final StringBuilder logs = new StringBuilder();
	private HttpServer server;

	private ContentServer() {
		data = gson.fromJson(new String(read(ContentServer.class.getResourceAsStream("/server/data.json")), StandardCharsets.UTF_8), Data.class);
		for (Book b : data.books) {
			books.put(b.id, b);
		}
	}

	/** Starts the server on 127.0.0.1 at a free port and points the JVM's HTTP proxy at it. */
	public static ContentServer start() throws IOException {
		ContentServer s = new ContentServer();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		s.server.createContext("/", s);
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A test's own top-up: the only way an account gets money. */
	public synchronized void credit(int uid, int amount) {
		accounts.get(uid).amount += amount;
	}

	/** Issues a token that /rest/user/getUserByToken (the H5 login link) answers with this account. */
	public synchronized String token(int uid) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, uid);
		return t;
	}

	/** A new account with no money; returns its id. */
	public synchronized int account() {
		Account n = new Account();
		n.id = ++lastId;
		n.name = "u" + n.id;
		n.pwd = "" + (100000 + random.nextInt(900000));
		accounts.put(n.id, n);
		return n.id;
	}

	/** A launch (type 0) or shelf (type 1) notice with an image, shown from yesterday for a month; action 0 stays stay seconds, 1 waits for a tap. */
	public synchronized void clientAd(int type, int action, int stay, String title, String url) {
		clientAds.add(m("id", "" + clientAds.size(), "ad_img_url", "http://cdn.readerhost.example/ad.png", "ad_url", url, "title", title,
				"start_time", day("yy-MM-dd", -1), "end_time", day("yy-MM-dd", 30), "update_date", "1", "staytime", stay, "adaction", action, "ad_type", type));
	}

	/** An app tile for the shelf, shown from yesterday for a month. */
	public synchronized void appAd(String name, String url) {
		appAds.add(m("indexno", "" + appAds.size(), "appname", name, "app_img_url", "http://cdn.readerhost.example/ad.png", "gotoUrl", url,
				"stsDj", "http://zlog.readerhost.example/logs.html", "start_time", day("yyyy-MM-dd HH:mm:ss", -1), "end_time", day("yyyy-MM-dd HH:mm:ss", 30)));
	}

	/** A shelf notice line opening url. */
	public synchronized void notice(String name, String url) {
		notices.add(m("id", notices.size() + 1, "adname", name, "url", url));
	}

	/** Marks the free channel with a red dot, from yesterday for a month. */
	public synchronized void freeChannelRed() {
		freeRed = 1;
	}

	/** Publishes side-menu package version whose modules are sideset (a JSON list of module lists). */
	public synchronized void sidePackage(int version, String sideset) {
		sideVersion = version;
		this.sideset = sideset;
	}

	/** The version code /bookv3/verbookid announces. */
	public synchronized void version(int version) {
		data.version = version;
	}

	/** The JSON texts of every statistics and crash log batch received. */
	public synchronized String logs() {
		return logs.toString();
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Object r;
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> q = new HashMap<String, String>();
			form(uri.getRawQuery(), q);
			byte[] body = read(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			if (type.startsWith("multipart/")) {
				file = part(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				form(new String(body, StandardCharsets.UTF_8), q);
			}
			r = route(uri.getPath(), q, "http://" + ex.getRequestHeaders().getFirst("Host"), file);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = null;
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : r == null ? new byte[0] : ((String) r).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/jpeg"
				: String.valueOf(r).startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(String path, Map<String, String> q, String host, byte[] file) {
		int uid = (int) num(q.get("uid"));
		Account a = accounts.get(uid);
		Book b = books.get(q.containsKey("bookid") ? q.get("bookid") : q.get("bookId"));
		Chapter c = chapter(b, q.get("chapterid"));
		String u = "&uid=" + uid;
		if (path.startsWith("/head/")) {
			Account h = accounts.get((int) num(path.substring(6, path.length() - 4)));
			return h == null ? null : h.head;
		}
		if (path.startsWith("/211/apk/")) return zip("version", "" + data.version);
		switch (path) {
		// catalogue, chapters, download, buying
		case "/bookv3/getvolume": {
			if (b == null) return err("书籍不存在");
			List<Object> vols = new ArrayList<Object>();
			for (Volume v : b.volumes) {
				List<Object> list = new ArrayList<Object>();
				for (Chapter ch : v.chapters) {
					list.add(m("i", ch.id, "n", ch.name, "isbuy", ch.charge == 0 ? "1" : readable(a, b, ch) ? "2" : "0",
							"isNew", ch.isNew ? "1" : "0", "create_date", ch.date, "charge", "" + ch.charge));
				}
				vols.add(m("name", v.name, "chapters", list));
			}
			return j("error_code", "0", "error_msg", "", "list", vols);
		}
		case "/zwscapiv2/rest/books/getchapter":
			if (c == null) return err("章节不存在");
			return readable(a, b, c) ? j("error_code", "0", "content", text(c)) : err("请先购买");
		case "/bookv3/buy/cisbuy":
			if (c == null) return j("error_code", "1", "msg", "章节不存在");
			if (a != null && !readable(a, b, c) && "1".equals(q.get("isautobuy")) && "0".equals(q.get("ispre"))
					&& Integer.valueOf(0).equals(a.autoBuy.get(b.id))) {
				buy(a, b, chapters(b, c));
			}
			return readable(a, b, c) ? j("error_code", "0")
					: j("error_code", "0", "url", host + "/bookv3/buy/pay?bookid=" + b.id + "&chapterid=" + c.id + u);
		case "/bookv3/download": {
			if (b == null) return j("error_code", "1", "msg", "书籍不存在");
			List<Object> list = new ArrayList<Object>();
			for (Chapter ch : chapters(b, null)) {
				if (readable(a, b, ch)) list.add(m("i", ch.id, "n", ch.name, "word_count", "" + text(ch).length()));
			}
			return j("error_code", "0", "list", list);
		}
		case "/bookv3/autobuyByClient":
			if (a == null || b == null) return err("用户或书籍不存在");
			if ("1".equals(q.get("opt"))) {
				a.autoBuy.put(b.id, (int) num(q.get("autobuy")));
				return j("error_code", "0");
			}
			return j("error_code", "0", "autobuy", a.autoBuy.containsKey(b.id) ? a.autoBuy.get(b.id) : 1);
		case "/bookv3/buy/autoaddsj":
			return a != null && b != null && bought(a, b) > 0 ? j("error_code", "0") : err("未购买");
		case "/bookv3/buy/pay":
		case "/bookv3/buy/yhbuy": {
			if (b == null || q.containsKey("chapterid") && c == null) return html("购买", "<p>书籍或章节不存在</p>");
			List<Chapter> list = chapters(b, c);
			int price = price(a, b, list);
			String s = "<p>《" + e(b.name) + "》" + (c == null ? "全本" : e(c.name)) + "</p><p>价格：" + price + " 书币"
					+ (a == null ? "</p><p>请先登录</p>" : "　余额：" + a.amount + " 书币</p>");
			if (a != null && price == 0) {
				s += "<p>已购买</p>";
			} else if (a != null && a.amount >= price) {
				String buy = "/bookv3/buy/dobuy?bookid=" + b.id + (c == null ? "" : "&chapterid=" + c.id) + u;
				s += "<p>" + link(buy, "确认购买") + (c == null ? "" : " " + link(buy + "&autobuy=0", "购买并自动购买后续章节")) + "</p>";
			} else if (a != null) {
				s += "<p>余额不足</p>" + charge(uid);
			}
			return html("购买", s + btn("取消", "jsClosePay"));
		}
		case "/bookv3/buy/dobuy": {
			if (a == null || b == null || q.containsKey("chapterid") && c == null) return html("购买结果", "<p>无法购买</p>");
			if (!buy(a, b, chapters(b, c))) return html("购买结果", "<p>余额不足，余额：" + a.amount + " 书币</p>" + charge(uid));
			if (q.containsKey("autobuy")) a.autoBuy.put(b.id, (int) num(q.get("autobuy")));
			return html("购买结果", "<p>购买成功，余额：" + a.amount + " 书币</p><script>if(window.stub)stub.jsRefresh('')</script>");
		}
		case "/bookv3/dyf/ds": {
			if (b == null) return html("打赏", "<p>书籍不存在</p>");
			String s = "<p>打赏《" + e(b.name) + "》，已收到 " + tip(b) + " 书币</p><p>";
			for (int n : new int[] {10, 50, 100}) {
				s += link("/bookv3/dyf/pay?bookid=" + b.id + "&amount=" + n + u, n + " 书币") + " ";
			}
			return html("打赏", s + "</p>");
		}
		case "/bookv3/dyf/pay": {
			int n = (int) num(q.get("amount"));
			if (a == null || b == null || n <= 0) return html("打赏结果", "<p>请先登录</p>");
			if (a.amount < n) return html("打赏结果", "<p>余额不足</p>" + charge(uid));
			a.amount -= n;
			tips.put(b.id, tip(b) + n);
			return html("打赏结果", "<p>打赏成功，余额：" + a.amount + " 书币</p>");
		}
		case "/bookv3/buy/buydz":
			return html("充值", "<p>充值未完成：订单未支付。</p>" + btn("返回", "jsClosePay"));
		case "/pay!orderSucc.xhtml":
			return html("充值结果", "<p>订单未支付。</p>" + (a == null ? "" : "<p>余额：" + a.amount + " 书币</p>"));
		// account
		case "/bookv3/userinfo":
			if (a == null) return err("用户不存在");
			return j("error_code", "0", "data", m("id", a.id, "nick_name", nick(a), "head_bg", head(a, host), "level", "" + level(a)));
		case "/rest/user/register": {
			Account n = accounts.get(account());
			return j("code", "0", "userInfo", m("name", n.name, "password", n.pwd, "id", "" + n.id));
		}
		case "/rest/user/getUserByToken": {
			Account t = accounts.get(tokens.get(q.get("token")));
			if (t == null) return j("code", "1", "error_message", "登录已失效");
			return j("code", "0", "userInfo", m("id", t.id, "name", t.name, "password", t.pwd, "nickName", nick(t), "headBg", head(t, host), "level", level(t)));
		}
		case "/rest/user/login":
			for (Account t : accounts.values()) {
				if (t.name.equals(q.get("userName")) && t.pwd.equals(q.get("userPwd"))) {
					return j("code", "0", "userInfo", m("name", t.name, "password", t.pwd, "email", "", "amount", t.amount, "id", t.id, "tel", ""));
				}
			}
			return j("code", "1", "error_message", "用户名或密码错误");
		case "/author/web/updateuserimg":
			if (a == null || file == null) return err("上传失败");
			a.head = file;
			return j("error_code", "0");
		case "/user!info.xhtml":
			if (a == null) return html("个人中心", "<p>未登录</p>");
			return html("个人中心", "<p id=\"user\"></p><p>ID：" + a.id + "　昵称：" + nick(a) + "　等级：" + level(a) + "</p><p>余额："
					+ a.amount + " 书币　已购章节：" + a.bought.size() + "</p><p>头像：" + (a.head != null ? "自定义" : "图标" + a.icon) + "</p>"
					+ charge(uid) + btn("阅读总结", "jsOpenMyReadSummay") + btn("书城", "jsGotoBookStore", "") + link("/user!user.xhtml?uid=" + uid, "更换头像")
					+ " " + link("/bs/create?uid=" + uid, "创建书单")
					+ "<script>if(window.stub){stub.jsSetAccountInfo(" + args(a.id, nick(a), level(a), head(a, host)) + ");stub.jsUserInfo('')}</script>");
		case "/user!user.xhtml": {
			if (a == null) return html("更换头像", "<p>未登录</p>");
			if (q.containsKey("icon")) {
				a.icon = (int) num(q.get("icon"));
				a.head = null;
			}
			String s = "<p>当前头像：" + (a.head != null ? "自定义" : "图标" + a.icon) + "</p><p>";
			for (int i = 1; i <= 4; i++) {
				s += "<button onclick='stub.jaModifyUserIconSuccess(" + i + ")'>图标" + i + "</button>";
			}
			return html("更换头像", s + "</p>" + btn("从相册选择", "jsOpenSelectUserHeadPicDialojsUserInfog") + link("/user!info.xhtml?uid=" + uid, "返回"));
		}
		// shelf sync and background
		case "/bookv3/updatechapter": {
			List<Object> list = new ArrayList<Object>();
			for (String id : String.valueOf(q.get("ids")).split(",")) {
				Book s = books.get(id);
				if (s == null) continue;
				List<Chapter> all = chapters(s, null);
				int n = 0;
				for (Chapter ch : all) {
					if (ch.isNew) n++;
				}
				list.add(m("bookId", s.id, "maxCpid", Integer.parseInt(all.get(all.size() - 1).id), "cpnum", n));
			}
			return j("error_code", "0", "data", list);
		}
		case "/book!byXmFlag.xhtml": {
			List<Object> list = new ArrayList<Object>();
			for (String id : String.valueOf(q.get("key")).split(",")) {
				if (books.containsKey(id)) list.add(m("bookId", id, "flag", books.get(id).baoyue ? "1" : "0"));
			}
			return j("err_code", "0", "list", list);
		}
		case "/bookv3/getbookbydate": {
			List<Object> list = new ArrayList<Object>();
			for (Book s : books.values()) {
				if (s.expire != null) list.add(m("bookId", s.id, "book_name", s.name, "copyRightTime", s.expire, "newBookName", ""));
			}
			return j("error_code", "0", "list", list);
		}
		case "/bookv3/shelfSync":
			return j("error_code", "0", "shelf_sync_interval", data.shelfSync, "expired_data_sync_interval", data.expireSync);
		case "/bookv3/verbookid":
			return j("error_code", "0", "list", new Object[] {m("version", data.version, "type", data.type)});
		case "/bookv3/clientad":
			return j("error_code", "0", "data", clientAds);
		case "/bookv3/clientapp":
			return j("error_code", "0", "list", appAds);
		case "/bookv3/advert":
			return j("error_code", "0", "xmStarttime", day("yyyy-MM-dd HH:mm:ss", -1), "xmEndtime", day("yyyy-MM-dd HH:mm:ss", 30), "msgRedUrl", "", "xmRed", freeRed, "msgRed", 0, "xmId", 0, "data", notices);
		case "/bookv3/checkSidePackage":
			if (sideset == null || num(q.get("zversion")) >= sideVersion) return j("error_code", 0, "update", 0);
			return j("error_code", 0, "update", 1, "zipUrl", host + "/side" + sideVersion + ".zip", "zipVersion", sideVersion);
		case "/ad.png":
			return png();
		case "/bookv3/sideset":
			return j("error_code", "0", "data", data.sideset);
		// comments
		case "/bookv3/bookInfo":
			if (b == null) return err("书籍不存在");
			return j("error_code", "0", "data", m("bookId", b.id, "bookName", b.name, "brief", b.brief, "shortbrief", b.brief,
					"chapterCount", chapters(b, null).size(), "cover", b.id + ".jpg"));
		case "/bookReview!review.xhtml": {
			String text = q.get("commentContent");
			if (a == null || b == null || text == null || text.isEmpty()) return err("评论失败");
			Comment to = comments.get((int) num(q.get("reviewId")));
			if (q.containsKey("reviewId") && to == null) return err("评论不存在");
			Comment n = new Comment();
			n.id = ++lastId;
			n.uid = a.id;
			n.bookId = b.id;
			n.content = text;
			if (to != null) {
				to.replies.add(n);
			} else {
				n.score = (int) num(q.get("score"));
				comments.put(n.id, n);
			}
			return j("error_code", "0");
		}
		case "/bookReview!bookReviewPerm.xhtml":
			// The app reads the user's tip from "bookpmsg" and the book's from "usermsg".
			return j("err_code", "0", "userperm", a != null ? "1" : "0", "bookperm", b != null ? "1" : "0",
					"usermsg", b != null ? "" : "书籍不存在", "bookpmsg", a != null ? "" : "请先登录", "score", score(a, b));
		case "/bookReview!bookReview.xhtml": {
			if (b == null) return html("书评", "<p>书籍不存在</p>");
			String s = "";
			for (Comment t : comments.values()) {
				if (!t.bookId.equals(b.id)) continue;
				s = comment(t) + "<p>" + btn("回复", "jsDoReplyComment", b.id, t.id)
						+ btn("详情（" + t.replies.size() + "）", "JsShowCommentDetail", b.id, t.id, score(a, b),
						host + "/bookReview!detail.xhtml?bookId=" + b.id + "&reviewId=" + t.id + u, "1", a != null ? "1" : "0", "", a != null ? "" : "请先登录")
						+ "</p>" + s;
			}
			return html("书评", "<p>《" + e(b.name) + "》" + btn("写书评", "JsNewComment", b.id, score(a, b)) + "</p>" + s);
		}
		case "/bookReview!detail.xhtml": {
			Comment t = comments.get((int) num(q.get("reviewId")));
			if (t == null) return html("书评详情", "<p>书评不存在</p>");
			String s = comment(t) + "<p>" + btn("回复", "jsDoReplyComment", t.bookId, t.id) + "</p><h4>回复</h4>";
			for (Comment r : t.replies) {
				s += comment(r);
			}
			return html("书评详情", s);
		}
		// notes
		case "/notes!createNote.xhtml": {
			String text = q.get("note_content");
			if (a == null || text == null || text.isEmpty()) return err("保存失败");
			notes.put(++lastId, new String[] {"" + a.id, q.get("bookId"), text});
			return j("error_code", "0", "note_id", lastId);
		}
		case "/notes!updateNote.xhtml":
		case "/notes!deleteNote.xhtml": {
			String[] n = notes.get((int) num(q.get("noteid")));
			if (n == null || !n[0].equals("" + uid)) return err("笔记不存在");
			if (path.contains("delete")) {
				notes.remove((int) num(q.get("noteid")));
			} else {
				n[2] = q.get("note_content");
			}
			return j("error_code", "0");
		}
		case "/notes!getNoteById.xhtml": {
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<Integer, String[]> n : notes.entrySet()) {
				if (n.getValue()[0].equals("" + uid) && n.getValue()[1].equals(q.get("bookId"))) {
					list.add(m("note_id", n.getKey(), "content", n.getValue()[2]));
				}
			}
			return j("error_code", "0", "data", list);
		}
		// reading reports and statistics
		case "/report/yuelidata":
			if (a != null && b != null) {
				if ("1".equals(q.get("type"))) a.over.add(b.id);
				if ("2".equals(q.get("type"))) a.sharedBooks++;
				if ("3".equals(q.get("type"))) a.sharedNotes++;
			}
			return j("error_code", "0");
		case "/report/yuelihour": {
			long start = num(q.get("start_time")), end = num(q.get("end_time"));
			if (a != null && b != null && start > 0 && end > start) {
				a.reads.add(new Object[] {b.id, start, end});
				a.readMillis += end - start;
			}
			return j("error_code", "0");
		}
		case "/report/yuelicount":
			return a == null ? j("code", "1", "error_msg", "用户不存在") : summary(a);
		case "/rest/user/score":
			if (a != null) a.score++;
			return j("code", "0");
		case "/logs.html":
		case "/err.html":
			for (String k : q.keySet()) {
				if (k.startsWith("[")) logs.append(k);
			}
			return "ok";
		case "/bookv3/addstsqidong":
		case "/zwscapiv2/rest/books/addstscountinfo":
		case "/pushServer/uploadClientId":
		case "/user!upInfo.xhtml":
			return j("error_code", "0");
		// store pages
		case "/book!index.xhtml":
			return list("精品", books.values(), uid);
		case "/book!ph.xhtml": {
			List<Book> list = new ArrayList<Book>(books.values());
			list.sort((x, y) -> sales(y) - sales(x));
			return list("排行", list, uid);
		}
		case "/book!fl.xhtml": {
			String cat = q.get("cat");
			List<Book> list = new ArrayList<Book>();
			String s = "<p>";
			Set<String> cats = new HashSet<String>();
			for (Book k : books.values()) {
				if (cats.add(k.category)) s += link("/book!fl.xhtml?cat=" + k.category + u, k.category) + " ";
				if (k.category.equals(cat)) list.add(k);
			}
			return html("分类", s + "</p>" + lines(list, uid));
		}
		case "/bookv3/xmbd": {
			List<Book> list = new ArrayList<Book>();
			for (Book s : books.values()) {
				if (price(null, s, chapters(s, null)) == 0) list.add(s);
			}
			return list("免费", list, uid);
		}
		case "/book!by.xhtml": {
			List<Book> list = new ArrayList<Book>();
			for (Book s : books.values()) {
				if (s.baoyue) list.add(s);
			}
			return list("包月", list, uid);
		}
		case "/book!toSearch.xhtml": {
			String kw = q.containsKey("kw") ? q.get("kw") : "";
			List<Book> list = new ArrayList<Book>();
			for (Book s : books.values()) {
				if (!kw.isEmpty() && (s.name.contains(kw) || s.author.contains(kw))) list.add(s);
			}
			return html("搜索", "<form action=\"/book!toSearch.xhtml\"><input name=\"kw\" value=\"" + e(kw) + "\"><input type=\"hidden\" name=\"uid\" value=\""
					+ uid + "\"><button>搜索</button></form>" + lines(list, uid));
		}
		case "/book!list.xhtml": {
			List<Book> list = new ArrayList<Book>();
			for (Book s : books.values()) {
				if (s != b) list.add(s);
			}
			return list("推荐", list, uid);
		}
		case "/bookv3/bookdetail": {
			if (b == null) return html("书籍详情", "<p>书籍不存在</p>");
			String s = "<p>作者：" + e(b.author) + "　分类：" + e(b.category) + "</p><p>" + e(b.brief) + "</p><p>"
					+ btn("开始阅读", "jsReader", b.id, b.volumes.get(0).chapters.get(0).id, b.name, b.author, "", b.id + ".jpg")
					+ btn("加入书架", "jsAddShelf", b.id, b.name, b.id + ".jpg").replace("<button", "<button id=\"sj" + b.id + "\"")
					+ btn("下载", "jsStartDownload", b.id, b.name, "true", b.author).replace("<button", "<button id=\"dl" + b.id + "\"")
					+ btn("书评", "JsShowCommentScreen", b.id, score(a, b), host + "/bookReview!bookReview.xhtml?type=1&bookId=" + b.id + u, "1",
					a != null ? "1" : "0", "", a != null ? "" : "请先登录")
					+ btn("我的笔记", "jsOpenMyReadNotes", b.id, b.name, b.author, "") + btn("分享", "jsDiSanFangShare", b.id, b.name, b.id + ".jpg")
					+ "</p><p>" + link("/bookv3/buy/yhbuy?bookid=" + b.id + u, "全本购买") + " "
					+ btn("在弹窗中购买", "jsGotoPay", host + "/bookv3/buy/yhbuy?bookid=" + b.id + u, "全本购买") + " " + link("/bookv3/dyf/ds?bookid=" + b.id + u, "打赏")
					+ "（已收到 " + tip(b) + " 书币） " + link("/book!list.xhtml?bookId=" + b.id + u, "同类推荐") + "</p>";
			for (Volume v : b.volumes) {
				s += "<h4>" + e(v.name) + "</h4>";
				for (Chapter ch : v.chapters) {
					s += "<p>" + e(ch.name) + "　" + (ch.charge == 0 ? "免费" : readable(a, b, ch) ? "已购" : ch.charge + " 书币")
							+ btn("阅读", "jsReader", b.id, ch.id, b.name, b.author, "", b.id + ".jpg") + "</p>";
				}
			}
			return html(b.name, s + "<script>if(window.stub){stub.jsBookInShelf('" + b.id + "');stub.jsCheckDownloadState('" + b.id + "')}</script>");
		}
		case "/bs/create": {
			// a book list page: the app's pickers answer with addsBsBooks / jsSetRecommendShareBookResult
			List<Object> list = new ArrayList<Object>();
			for (Book s : books.values()) {
				list.add(m("book_id", s.id, "book_name", s.name, "author", s.author));
			}
			String json = gson.toJson(m("book_data", list));
			return html("创建书单", "<div id=\"bs\"></div><p>" + btn("导入书架图书", "jsOpenSelectShelfBooksForCreateShareBooks")
					+ btn("导入书城图书", "jsOpenSelectSearchedBooksForCreateShareBooks", json)
					+ btn("推荐一本", "jsOpenRecommendBooksFromSearchBooksForDialog", json) + "</p>");
		}
		case "/bookshare/chapterdetail":
			if (b == null) return html("分享", "<p>书籍不存在</p>");
			return html(b.name, "<p>" + e(b.author) + "：" + e(b.brief) + "</p><p>" + e(text(b.volumes.get(0).chapters.get(0))).replace("\n", "</p><p>")
					+ "</p>" + link("/bookv3/bookdetail?bookid=" + b.id + u, "查看全书") + btn("分享", "jsDoShare", "试读《" + b.name + "》", b.brief, b.id + ".jpg",
					"试读《" + b.name + "》", b.brief, b.id + ".jpg", "试读《" + b.name + "》", b.brief, b.id + ".jpg", b.brief, host + path + "?bookId=" + b.id));
		default:
			return path.equals("/side" + sideVersion + ".zip") ? zip("inventoryFile.txt", "{\"error_code\":0,\"fileCount\":1,\"data\":[\"zipJsonFile.txt\"]}",
					"zipJsonFile.txt", "{\"error_code\":\"0\",\"data\":" + sideset + "}") : null;
		}
	}

	private static String day(String pattern, int days) {
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	private static byte[] png() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(48, 80, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A zip of the given name/text pairs. */
	private static byte[] zip(String... files) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			for (int i = 0; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(files[i]));
				zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
			}
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Chapter chapter(Book b, String id) {
		for (Chapter c : chapters(b, null)) {
			if (c.id.equals(id)) return c;
		}
		return null;
	}

	/** The chapter c alone, or every chapter of b when c is null. */
	private static List<Chapter> chapters(Book b, Chapter c) {
		List<Chapter> list = new ArrayList<Chapter>();
		if (c != null) {
			list.add(c);
		} else if (b != null) {
			for (Volume v : b.volumes) {
				list.addAll(v.chapters);
			}
		}
		return list;
	}

	private static boolean readable(Account a, Book b, Chapter c) {
		return c.charge == 0 || a != null && a.bought.contains(b.id + "/" + c.id);
	}

	/** What the chapters in list not yet readable cost account a. */
	private static int price(Account a, Book b, List<Chapter> list) {
		int price = 0;
		for (Chapter c : list) {
			if (!readable(a, b, c)) price += c.charge;
		}
		return price;
	}

	private static boolean buy(Account a, Book b, List<Chapter> list) {
		int price = price(a, b, list);
		if (a.amount < price) return false;
		a.amount -= price;
		for (Chapter c : list) {
			a.bought.add(b.id + "/" + c.id);
		}
		return true;
	}

	private static int bought(Account a, Book b) {
		int n = 0;
		for (String s : a.bought) {
			if (s.startsWith(b.id + "/")) n++;
		}
		return n;
	}

	private int sales(Book b) {
		int n = 0;
		for (Account a : accounts.values()) {
			n += bought(a, b);
		}
		return n;
	}

	private int tip(Book b) {
		return tips.containsKey(b.id) ? tips.get(b.id) : 0;
	}

	private int score(Account a, Book b) {
		int score = 0;
		for (Comment c : comments.values()) {
			if (a != null && b != null && c.uid == a.id && c.bookId.equals(b.id)) score = c.score;
		}
		return score;
	}

	private static String text(Chapter c) {
		StringBuilder s = new StringBuilder();
		for (String p : c.text) {
			s.append(s.length() == 0 ? "" : "\n").append(p);
		}
		return s.toString();
	}

	private static String nick(Account a) {
		return "读者" + a.id;
	}

	private static int level(Account a) {
		return 1 + a.score / 10;
	}

	private static String head(Account a, String host) {
		return a.head == null ? "" : host + "/head/" + a.id + ".jpg";
	}

	private String summary(Account a) {
		long[] hours = new long[24];
		Set<String> days = new HashSet<String>(), read = new HashSet<String>(a.over);
		Map<String, Long> cats = new LinkedHashMap<String, Long>();
		Calendar cal = Calendar.getInstance();
		for (Object[] r : a.reads) {
			long t = (Long) r[2] - (Long) r[1];
			cal.setTimeInMillis((Long) r[1]);
			hours[cal.get(Calendar.HOUR_OF_DAY)] += t;
			days.add(cal.get(Calendar.YEAR) + "-" + cal.get(Calendar.DAY_OF_YEAR));
			read.add((String) r[0]);
			String cat = books.get(r[0]).category;
			cats.put(cat, t + (cats.containsKey(cat) ? cats.get(cat) : 0));
		}
		List<Object> times = new ArrayList<Object>(), types = new ArrayList<Object>();
		for (int h = 0; h < 24; h++) {
			if (hours[h] > 0) times.add(m("read_time_hour", h, "avg_time", hours[h] / 60000.0 / days.size()));
		}
		for (Map.Entry<String, Long> t : cats.entrySet()) {
			types.add(m("type_name", t.getKey(), "percent", String.format(Locale.ROOT, "%.1f%%", t.getValue() * 100.0 / a.readMillis)));
		}
		int comment = 0, rated = 0, beaten = 0;
		for (Comment c : comments.values()) {
			if (c.uid == a.id) comment++;
			if (c.uid == a.id && c.score > 0) rated++;
			for (Comment r : c.replies) {
				if (r.uid == a.id) comment++;
			}
		}
		for (Account t : accounts.values()) {
			if (t.readMillis < a.readMillis) beaten++;
		}
		return j("code", "0", "comment_count", comment, "rate_count", rated, "share_book_count", a.sharedBooks, "share_note_count", a.sharedNotes,
				"read_time_data", times, "data", m("read_day", days.size(), "read_hour", a.readMillis / 3600000, "readed_books", read.size(),
				"readed_over_books", a.over.size(), "total_top_in_percent", (accounts.size() > 1 ? beaten * 100 / (accounts.size() - 1) : 100) + "%",
				"read_type_data", types));
	}

	// page building

	private String html(String title, String body) {
		return page.replace("{title}", e(title)).replace("{body}", body);
	}

	private String list(String title, Collection<Book> list, int uid) {
		return html(title, lines(list, uid));
	}

	private String lines(Collection<Book> list, int uid) {
		String s = "";
		for (Book b : list) {
			s += "<p>" + link("/bookv3/bookdetail?bookid=" + b.id + "&uid=" + uid, b.name) + "　" + e(b.author) + "　" + e(b.category)
					+ "　已售 " + sales(b) + " 章" + btn("阅读", "jsReader", b.id, b.volumes.get(0).chapters.get(0).id, b.name, b.author, "", b.id + ".jpg")
					+ btn("加入书架", "jsAddShelf", b.id, b.name, b.id + ".jpg") + "</p>";
		}
		return s.isEmpty() ? "<p>没有书籍</p>" : s;
	}

	private String comment(Comment c) {
		return "<p><b>" + nick(accounts.get(c.uid)) + "</b>" + (c.score > 0 ? "　评分 " + c.score : "") + "　"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.time)) + "</p><p>" + c.content + "</p>";
	}

	private String charge(int uid) {
		return btn("充值", "jsCharge", "", uid, "书币", "", "", "");
	}

	/** A button calling window.stub.fn with the arguments as JS strings. */
	private String btn(String label, String fn, Object... args) {
		return "<button onclick='stub." + fn + "(" + args(args) + ")'>" + e(label) + "</button>";
	}

	private String args(Object... args) {
		String s = "";
		for (Object o : args) {
			s += (s.isEmpty() ? "" : ",") + gson.toJson(String.valueOf(o));
		}
		return s;
	}

	private static String link(String href, String label) {
		return "<a href=\"" + e(href) + "\">" + e(label) + "</a>";
	}

	private static String e(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// JSON and request helpers

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private String j(Object... kv) {
		return gson.toJson(m(kv));
	}

	private String err(String msg) {
		return j("error_code", "1", "error_msg", msg);
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static void form(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) return;
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			String k = dec(i < 0 ? p : p.substring(0, i));
			if (!q.containsKey(k)) q.put(k, i < 0 ? "" : dec(p.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The content of the first file part of a multipart body. */
	private static byte[] part(byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int f = s.indexOf("filename=");
		if (f < 0) return null;
		int start = s.indexOf("\r\n\r\n", f) + 4;
		return s.substring(start, s.indexOf("\r\n--" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] read(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
