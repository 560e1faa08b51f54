/*
 * Part of the backend replacement (stand-in for the app's real server) in stubs/: the data it keeps
 * in memory and every path the app calls, each answer computed from that data in the shape its
 * caller parses. Names are spelled as the app spells them (msgifo, getadddress, tubuy...).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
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
import java.util.function.Function;

final class Store {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final BigDecimal LIMIT = new BigDecimal("8000");
	private static final BigDecimal COMMISSION = new BigDecimal("1.09");

	/** Order states: a quote or live order waiting for payment, then 已接单, 已买到, 已发货/待收货, 已完成; CLOSED = quote not chosen. */
	static final int WAIT = 0, ACCEPTED = 1, BOUGHT = 2, SHIPPED = 3, DONE = 4, CLOSED = -1;

	static final class User {
		String phone, password, nickname, headimg, production = "", stat = "0", upstat = "", regid;
		BigDecimal wallet = BigDecimal.ZERO;
		Map<String, String> application;
	}

	static final class Need {
		String id, phone, name, rule, type, region, priceType, price, count, addressId, addtime, isShow = "0";
		List<String> imgs = new ArrayList<>();
		boolean deleted;
	}

	static final class Live {
		String id, phone, content, address, cityId, goodType, start, end, addtime, liveStat = "0";
		boolean deleted;
		final List<Item> items = new ArrayList<>();
	}

	static final class Item {
		String id, liveId, name, rule, price, priceType;
		int count;
		List<String> imgs;
	}

	static final class Line {
		String id;
		Item item;
		int count;
	}

	/** A shopper's quote on a need (need != null) or a live order (live != null). */
	static final class Order {
		String id, number, buyer, seller, addtime, paytime;
		Need need;
		String baojia, baojiaType;
		Live live;
		final List<Line> lines = new ArrayList<>();
		String lastmoney, addRes = "";
		int state = WAIT;
		String payStat = "0", undoStat = "0", isPing = "0", pingStat = "", pingContent = "", express = "", localName = "";
		final List<String> goodspic = new ArrayList<>(), packpic = new ArrayList<>(), signpic = new ArrayList<>();
		/** Shipping events {time, context}, newest first. */
		final List<String[]> events = new ArrayList<>();
	}

	static final class Address {
		String id, owner, name = "", phone = "", province = "", city = "", area = "", xqaddress = "", defaultStat = "0";
	}

	static final class Collect {
		String id, phone, target;
		boolean live;
	}

	static final class Comment {
		String id, target, phone, pid, content, time;
		boolean live;
	}

	private interface Route {
		Object answer(Map<String, String> f);
	}

	/** An answer that is an HTML page (the server's own web pages), not JSON. */
	static final class Page {
		final String html;

		Page(String html) {
			this.html = html;
		}
	}

	final Images images = new Images();
	final String logoId;
	private final String[] avatars;
	private final Map<String, Route> routes = new HashMap<>();
	private final Random random = new Random();
	private int seq;

	// reference data (reference.json)
	private String version;
	private final List<String[]> continents = new ArrayList<>();
	private final Map<String, String[]> cities = new LinkedHashMap<>();
	private final Map<String, String> goodsTypes = new LinkedHashMap<>();
	private final Map<String, String[]> currencies = new LinkedHashMap<>();
	private final List<String[]> banners = new ArrayList<>();

	// state
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Need> needs = new LinkedHashMap<>();
	private final Map<String, Live> lives = new LinkedHashMap<>();
	private final Map<String, Item> items = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Address> addresses = new LinkedHashMap<>();
	private final List<Collect> collects = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<String[]> pushes = new ArrayList<>();
	private final List<String[]> feedbacks = new ArrayList<>();
	private final List<String[]> withdrawals = new ArrayList<>();

	Store() {
		System.setProperty("java.awt.headless", "true");
		loadReference();
		logoId = images.solid(new Color(0xF39C12));
		avatars = new String[] { images.solid(new Color(0x9B59B6)), images.solid(new Color(0x1ABC9C)),
				images.solid(new Color(0x34495E)), images.solid(new Color(0xE67E22)) };
		routes();
	}

	synchronized Object call(String path, Map<String, String> form) {
		Route route = routes.get(path);
		return route == null ? null : route.answer(form);
	}

	private void on(String path, Route route) {
		routes.put(path, route);
	}

	private void routes() {
		// users
		on("index/getcode", this::getcode);
		on("index/register", this::register);
		on("index/login", this::login);
		on("index/msg", this::msg);
		on("index/edit_msg", this::editMsg);
		on("index/upgrade", this::upgrade);
		on("push/save_regid", this::saveRegid);
		on("push/send", this::push);
		on("index/feedback", this::feedback);
		on("wallet/get_money", this::getMoney);
		on("wallet/apply", this::apply);
		// reference data
		on("index/get_version", f -> m("version", version));
		on("index/roll", this::roll);
		on("index/getchau", this::getchau);
		on("index/getzhou", this::getzhou);
		on("index/goodscatgory", this::goodscatgory);
		on("index/huilv", this::huilv);
		on("index/huilv_one", f -> data(rate(or(p(f, "id"), "1")).toPlainString()));
		// requests
		on("index/buyerpublishpost", this::publishNeed);
		on("index/edit_need", this::editNeed);
		on("index/edit_need_post", this::editNeedPost);
		on("index/show_need", this::showNeed);
		on("index/show_one_need", this::showOneNeed);
		on("index/my_need", this::myNeed);
		on("index/show_needpic", this::showNeedpic);
		on("index/sold_out", f -> shelf(f, "1"));
		on("index/sold_in", f -> shelf(f, "0"));
		on("index/delete_need", this::deleteNeed);
		// quotes and need orders
		on("index/accept_order", this::acceptOrder);
		on("index/limitmoney", f -> data(m("total", openTotal(p(f, "buyhand_phone")).setScale(0, RoundingMode.HALF_UP).intValue())));
		on("index/waitaccept", f -> waiting(f, false));
		on("index/buyhand_wait", f -> waiting(f, true));
		on("index/show_order_info", this::showOrderInfo);
		on("pay/notifyurl", this::notifyurl);
		on("index/buyer_already", f -> needOrders(f, ACCEPTED, false));
		on("index/buyhand_already", f -> needOrders(f, ACCEPTED, true));
		on("index/buyer_havetobuy", f -> needOrders(f, BOUGHT, false));
		on("index/buyhand_havetobuy", f -> needOrders(f, BOUGHT, true));
		on("index/buyer_sure", f -> needOrders(f, SHIPPED, false));
		on("index/buyhand_sure", f -> needOrders(f, SHIPPED, true));
		on("index/buyer_takegoods", f -> needOrders(f, DONE, false));
		on("index/buyhand_takegoods", f -> needOrders(f, DONE, true));
		on("index/buyhand_uploadpic", f -> uploadPics(f, false));
		on("index/show_pic", f -> showPics(f, false));
		on("index/buyhand_express", f -> ship(f, false));
		on("express/expressquery", f -> expressQuery(f, false));
		on("index/buyer_getgoods", f -> receive(f, false));
		on("index/need_ping", f -> ping(f, false));
		on("undo/undo_need", f -> undo(f, false));
		// live listings and live orders
		on("index/live", this::live);
		on("index/show_live", this::showLive);
		on("index/show_livepic", this::showLivepic);
		on("index/my_live", this::myLive);
		on("index/cancel_live", this::cancelLive);
		on("index/uncancel_live", this::uncancelLive);
		on("index/del_live", this::delLive);
		on("index/edit_live", this::editLive);
		on("index/buyer_downorder", this::downorder);
		on("index/confirm_pay", this::confirmPay);
		on("index/live_buyerwait", f -> liveOrders(f, WAIT, false));
		on("index/live_buyhandwait", f -> liveOrders(f, WAIT, true));
		on("index/live_buyeraleradyaccept", f -> liveOrders(f, ACCEPTED, false));
		on("index/live_buyhandaleradyaccept", f -> liveOrders(f, ACCEPTED, true));
		on("index/live_buyerhavetobuy", f -> liveOrders(f, BOUGHT, false));
		on("index/live_buyhandhavetubuy", f -> liveOrders(f, BOUGHT, true));
		on("index/live_buyaleradysend", f -> liveOrders(f, SHIPPED, false));
		on("index/live_buyhandaleradysend", f -> liveOrders(f, SHIPPED, true));
		on("index/live_buycomplete", f -> liveOrders(f, DONE, false));
		on("index/live_buyhandcomplete", f -> liveOrders(f, DONE, true));
		on("index/live_uploadpic", f -> uploadPics(f, true));
		on("index/live_show_pic", f -> showPics(f, true));
		on("index/expresslive", f -> ship(f, true));
		on("express/live_expressquery", f -> expressQuery(f, true));
		on("index/confirm", f -> receive(f, true));
		on("index/live_ping", f -> ping(f, true));
		on("undo/undo_live", f -> undo(f, true));
		// collections and comments
		on("index/collection", this::collectNeed);
		on("index/collection_live", this::collectLive);
		on("index/my_collection", this::myCollection);
		on("index/delete_collection", this::deleteCollection);
		on("index/comment_one", f -> m("comments", comments(false, p(f, "id"))));
		on("index/livecomment_one", f -> m("comments", comments(true, p(f, "id"))));
		on("index/comment_post", f -> postComment(f, false));
		on("index/livecomment_post", f -> postComment(f, true));
		// addresses
		on("index/show_address", this::showAddress);
		on("index/getadddress", f -> saveAddress(f, null));
		on("index/edit_address", f -> saveAddress(f, or(p(f, "id"), "")));
		on("index/delete_address", this::deleteAddress);
		on("index/default_stat", this::defaultStat);
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> data(Object value) {
		return m("data", value);
	}

	private static Map<String, Object> ok() {
		return data("1");
	}

	private static Map<String, Object> fail(String msg) {
		return m("data", "0", "msg", msg);
	}

	/** A form value; missing, empty and "null" are all null. */
	static String p(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null || v.trim().isEmpty() || "null".equals(v.trim()) ? null : v.trim();
	}

	private static String or(String value, String other) {
		return value != null ? value : other;
	}

	/** The user's phone where a screen of unknown parameters posts it (upgrade, edit_msg). */
	private static String who(Map<String, String> f) {
		for (String key : new String[] { "phone", "phoneid", "buyer_phone", "buyer_regphone", "register_phone" }) {
			if (p(f, key) != null) {
				return p(f, key);
			}
		}
		return null;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat(TIME, Locale.ROOT).format(new Date());
	}

	private String orderNumber(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + next();
	}

	private static BigDecimal decimal(String s) {
		try {
			return s == null ? null : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int integer(String s, int otherwise) {
		BigDecimal d = decimal(s);
		return d == null ? otherwise : d.intValue();
	}

	/** Money as the app may format it with NumberFormat: "1,090.5", "1.090,5" or "1090,5". */
	static BigDecimal parseMoney(String s) {
		if (s == null) {
			return null;
		}
		String t = s.replaceAll("[^0-9.,-]", "");
		int dot = t.lastIndexOf('.');
		int comma = t.lastIndexOf(',');
		if (dot >= 0 && comma >= 0) {
			t = dot > comma ? t.replace(",", "") : t.replace(".", "").replace(',', '.');
		} else if (comma >= 0) {
			t = t.length() - comma - 1 == 3 ? t.replace(",", "") : t.replace(',', '.');
		}
		return decimal(t);
	}

	private static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static boolean ended(String end) {
		try {
			return new SimpleDateFormat(TIME, Locale.ROOT).parse(end).before(new Date());
		} catch (ParseException | NullPointerException e) {
			return false;
		}
	}

	private static boolean contains(String keyword, String... texts) {
		String k = keyword.toLowerCase(Locale.ROOT);
		for (String t : texts) {
			if (t != null && t.toLowerCase(Locale.ROOT).contains(k)) {
				return true;
			}
		}
		return false;
	}

	private static Set<String> csv(String s) {
		Set<String> set = new HashSet<>();
		for (String part : (s == null ? "" : s).split(",")) {
			if (!part.trim().isEmpty()) {
				set.add(part.trim());
			}
		}
		return set;
	}

	private String nick(String phone) {
		User u = phone == null ? null : users.get(phone);
		return u == null ? or(phone, "") : u.nickname;
	}

	private String head(String phone) {
		User u = phone == null ? null : users.get(phone);
		return u == null ? "" : u.headimg;
	}

	private String production(String phone) {
		User u = phone == null ? null : users.get(phone);
		return u == null ? "" : u.production;
	}

	// ---------------------------------------------------------------- reference data

	private void loadReference() {
		JsonObject ref;
		try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("reference.json"), StandardCharsets.UTF_8)) {
			ref = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		version = ref.get("version").getAsString();
		for (JsonElement c : ref.getAsJsonArray("continents")) {
			JsonObject o = c.getAsJsonObject();
			String id = o.get("id").getAsString();
			continents.add(new String[] { id, o.get("name").getAsString() });
			for (JsonElement city : o.getAsJsonArray("cities")) {
				JsonObject co = city.getAsJsonObject();
				cities.put(co.get("id").getAsString(), new String[] { co.get("id").getAsString(), co.get("name").getAsString(), id });
			}
		}
		for (JsonElement t : ref.getAsJsonArray("goodsTypes")) {
			goodsTypes.put(t.getAsJsonObject().get("id").getAsString(), t.getAsJsonObject().get("name").getAsString());
		}
		for (JsonElement c : ref.getAsJsonArray("currencies")) {
			JsonObject o = c.getAsJsonObject();
			currencies.put(o.get("id").getAsString(), new String[] { o.get("name").getAsString(), o.get("rate").getAsString() });
		}
		for (JsonElement b : ref.getAsJsonArray("banners")) {
			JsonObject o = b.getAsJsonObject();
			banners.add(new String[] { o.get("id").getAsString(), images.solid(Color.decode(o.get("color").getAsString())) });
		}
	}

	synchronized void setVersion(String v) {
		version = v;
	}

	private String cityName(String id) {
		String[] city = id == null ? null : cities.get(id);
		return city == null ? "" : city[1];
	}

	private String continentName(String cityId) {
		String[] city = cityId == null ? null : cities.get(cityId);
		for (String[] c : continents) {
			if (city != null && c[0].equals(city[2])) {
				return c[1];
			}
		}
		return "";
	}

	/** A region filter matches the city itself or its continent (/getzhou ids). */
	private boolean inRegion(String cityId, String filter) {
		String[] city = cityId == null ? null : cities.get(cityId);
		return filter.equals(cityId) || city != null && filter.equals(city[2]);
	}

	private String currencyName(String id) {
		String[] c = currencies.get(id);
		return c == null ? "" : c[0];
	}

	private BigDecimal rate(String id) {
		String[] c = currencies.get(id);
		return c == null ? BigDecimal.ONE : new BigDecimal(c[1]);
	}

	private Object roll(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (String[] b : banners) {
			rows.add(m("id", b[0], "picurl", Images.abs(b[1])));
		}
		return data(rows);
	}

	private Object getchau(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (String[] c : continents) {
			List<Object> shi = new ArrayList<>();
			for (String[] city : cities.values()) {
				if (city[2].equals(c[0])) {
					shi.add(m("id", city[0], "region_name", city[1], "parentid", c[0], "listorder", String.valueOf(shi.size() + 1)));
				}
			}
			rows.add(m("id", c[0], "region_name", c[1], "parentid", "0", "listorder", String.valueOf(rows.size() + 1), "shi", shi));
		}
		return data(rows);
	}

	private Object getzhou(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (String[] c : continents) {
			rows.add(m("id", c[0], "region_name", c[1]));
		}
		return data(rows);
	}

	private Object goodscatgory(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<String, String> t : goodsTypes.entrySet()) {
			rows.add(m("id", t.getKey(), "parentid", "0", "goodtype_name", t.getValue(), "listorder", String.valueOf(rows.size() + 1)));
		}
		return data(rows);
	}

	private Object huilv(Map<String, String> f) {
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<String, String[]> c : currencies.entrySet()) {
			rows.add(m("id", c.getKey(), "name", c.getValue()[0], "huilv", c.getValue()[1]));
		}
		return data(rows);
	}

	// ---------------------------------------------------------------- users

	private Object getcode(Map<String, String> f) {
		String phone = p(f, "phone");
		if (phone == null) {
			return data(m("info", "请输入手机号码", "code", ""));
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(phone, code);
		return data(m("info", "验证码已发送，请注意查收", "code", code));
	}

	private Object register(Map<String, String> f) {
		String phone = p(f, "register_phone");
		if (phone == null) {
			return m("stat", "0", "msginfo", "请输入手机号");
		}
		if (users.containsKey(phone)) {
			return m("stat", "0", "msginfo", "该手机号已注册");
		}
		if (p(f, "code") == null || !p(f, "code").equals(codes.get(phone))) {
			return m("stat", "0", "msginfo", "验证码错误");
		}
		codes.remove(phone);
		User u = new User();
		u.phone = phone;
		u.password = or(p(f, "password"), "");
		u.nickname = or(p(f, "nickname"), phone);
		u.headimg = Images.abs(avatars[users.size() % avatars.length]);
		users.put(phone, u);
		return m("stat", "1", "msginfo", "注册成功");
	}

	private Object login(Map<String, String> f) {
		User u = users.get(or(p(f, "phone"), ""));
		if (u == null) {
			return data(m("stat", "404", "msgifo", "该手机号尚未注册"));
		}
		if (!u.password.equals(or(p(f, "password"), ""))) {
			return data(m("stat", "404", "msgifo", "密码错误，请重新输入"));
		}
		return data(m("stat", u.stat, "msgifo", "登录成功", "upstat", u.upstat));
	}

	private Object msg(Map<String, String> f) {
		User u = users.get(or(p(f, "phone"), ""));
		if (u == null) {
			return m("headimg", "", "nickname", "", "production", "");
		}
		return m("headimg", u.headimg, "nickname", u.nickname, "production", u.production, "stat", u.stat, "upstat", u.upstat);
	}

	/** Profile edit: phone, and any of nickname, production, headimg (Base64 picture or a URL). */
	private Object editMsg(Map<String, String> f) {
		User u = users.get(or(who(f), ""));
		if (u == null) {
			return fail("用户不存在");
		}
		u.nickname = or(p(f, "nickname"), u.nickname);
		u.production = or(p(f, "production"), u.production);
		String head = p(f, "headimg");
		String uploaded = head == null || head.startsWith("http") ? null : images.fromBase64(head);
		if (head != null) {
			u.headimg = uploaded != null ? Images.abs(uploaded) : head.startsWith("http") ? head : u.headimg;
		}
		return ok();
	}

	/** Shopper application: the user's phone and whatever the form holds; pending (upstat "0") until approveShopper. */
	private Object upgrade(Map<String, String> f) {
		User u = users.get(or(who(f), ""));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!"0".equals(u.stat)) {
			return fail("您已经是买手");
		}
		if ("0".equals(u.upstat)) {
			return fail("信息审核中，请耐心等待！");
		}
		u.application = new TreeMap<>(f);
		u.upstat = "0";
		return m("data", "1", "msg", "申请已提交，请等待审核");
	}

	synchronized void approveShopper(String phone) {
		User u = users.get(phone);
		if (u == null || !"0".equals(u.upstat)) {
			throw new IllegalStateException("no pending shopper application for " + phone);
		}
		u.stat = "1";
		u.upstat = "1";
	}

	private Object saveRegid(Map<String, String> f) {
		User u = users.get(or(p(f, "phone"), ""));
		if (u == null) {
			return fail("用户不存在");
		}
		u.regid = p(f, "regid");
		return ok();
	}

	private Object push(Map<String, String> f) {
		if (p(f, "phone") == null || p(f, "content") == null) {
			return fail("没有接收人或内容");
		}
		pushes.add(new String[] { p(f, "phone"), p(f, "content"), now() });
		return ok();
	}

	synchronized List<String> messagesFor(String phone) {
		List<String> list = new ArrayList<>();
		for (String[] push : pushes) {
			if (push[0].equals(phone)) {
				list.add(push[1]);
			}
		}
		return list;
	}

	private Object feedback(Map<String, String> f) {
		feedbacks.add(new String[] { or(p(f, "phoneid"), ""), or(p(f, "contactway"), ""), or(p(f, "advice"), "") });
		return ok();
	}

	synchronized List<String> feedback() {
		List<String> list = new ArrayList<>();
		for (String[] fb : feedbacks) {
			list.add(String.join("|", fb));
		}
		return list;
	}

	private Object getMoney(Map<String, String> f) {
		User u = users.get(or(p(f, "phone"), ""));
		return m("wallet", money(u == null ? BigDecimal.ZERO : u.wallet));
	}

	private Object apply(Map<String, String> f) {
		User u = users.get(or(p(f, "phone"), ""));
		BigDecimal amount = parseMoney(p(f, "apply_money"));
		if (u == null || amount == null || amount.signum() <= 0 || p(f, "pay_number") == null) {
			return fail("提现信息有误");
		}
		if (amount.compareTo(u.wallet) > 0) {
			return fail("抱歉，您提现金额大于账户余额，本次提现最多￥：" + money(u.wallet) + "元");
		}
		u.wallet = u.wallet.subtract(amount);
		withdrawals.add(new String[] { u.phone, p(f, "pay_number"), money(amount), now() });
		return m("data", "1", "msg", "提现申请成功");
	}

	// ---------------------------------------------------------------- requests (needs)

	private int collectCount(boolean live, String id) {
		int n = 0;
		for (Collect c : collects) {
			n += c.live == live && c.target.equals(id) ? 1 : 0;
		}
		return n;
	}

	private int commentCount(boolean live, String id) {
		int n = 0;
		for (Comment c : comments) {
			n += c.live == live && c.target.equals(id) ? 1 : 0;
		}
		return n;
	}

	private Collect collectOf(String phone, boolean live, String id) {
		for (Collect c : collects) {
			if (c.live == live && c.target.equals(id) && c.phone.equals(phone)) {
				return c;
			}
		}
		return null;
	}

	/** A need is taken once one of its quotes is paid. */
	private boolean taken(Need n) {
		for (Order o : orders.values()) {
			if (o.need == n && o.state >= ACCEPTED) {
				return true;
			}
		}
		return false;
	}

	/** A row of Homedata / ConnectListdata / PendingOrdermaijia: the cover relative to photourl. */
	private Map<String, Object> needRow(Need n, String viewer) {
		return m("buyer_good_id", n.id, "buyer_phone", n.phone, "buyer_goods_name", n.name, "buyer_goods_rule", n.rule,
				"buyer_good_type", n.type, "buyer_goods_price", n.price, "buyer_goods_pricetype", currencyName(n.priceType),
				"buyer_goods_count", n.count, "buyer_goods_region", cityName(n.region), "buyer_goods_addtime", n.addtime,
				"buyer_goods_imgs", Images.rel(n.imgs.get(0)), "img_count", String.valueOf(n.imgs.size()), "is_show", n.isShow,
				"audit", "1", "buyer_goods_zan", "0", "nickname", nick(n.phone), "headimg", head(n.phone),
				"collection_count", String.valueOf(collectCount(false, n.id)), "comment_count", String.valueOf(commentCount(false, n.id)),
				"collection_stat", collectOf(viewer, false, n.id) != null ? "1" : "0");
	}

	/** Fills a need from the publish/edit form; an error text, or null. */
	private String fillNeed(Need n, Map<String, String> f) {
		List<String> imgs = images.fromBase64List(p(f, "buyer_goods_imgs"));
		if (imgs.isEmpty() && n.imgs.isEmpty()) {
			return "图片不能为空";
		}
		if (!imgs.isEmpty()) {
			n.imgs = imgs;
		}
		n.name = or(p(f, "buyer_goods_name"), "");
		n.rule = or(p(f, "buyer_goods_rule"), "");
		n.type = or(p(f, "buyer_good_type"), "");
		n.price = or(p(f, "buyer_goods_price"), "0");
		n.priceType = or(p(f, "buyer_goods_pricetype"), "1");
		n.count = or(p(f, "buyer_goods_count"), "1");
		n.region = or(p(f, "buyer_goods_region"), "");
		n.addressId = or(p(f, "address_id"), "");
		return null;
	}

	private Object publishNeed(Map<String, String> f) {
		String phone = p(f, "buyer_phone");
		if (phone == null || !users.containsKey(phone)) {
			return fail("用户不存在");
		}
		Need n = new Need();
		String error = fillNeed(n, f);
		if (error != null) {
			return fail(error);
		}
		n.id = next();
		n.phone = phone;
		n.addtime = now();
		needs.put(n.id, n);
		return m("data", "1", "buyer_good_id", n.id);
	}

	private Object editNeedPost(Map<String, String> f) {
		Need n = needs.get(or(p(f, "buyer_good_id"), ""));
		if (n == null || n.deleted || p(f, "buyer_phone") != null && !n.phone.equals(p(f, "buyer_phone"))) {
			return fail("需求不存在");
		}
		String error = fillNeed(n, f);
		return error == null ? ok() : fail(error);
	}

	private Object editNeed(Map<String, String> f) {
		Need n = needs.get(or(p(f, "buyer_good_id"), ""));
		if (n == null || n.deleted) {
			return fail("需求不存在");
		}
		return data(m("buyer_good_id", n.id, "buyer_goods_name", n.name, "buyer_goods_rule", n.rule, "buyer_good_type", n.type,
				"buyer_goods_count", n.count, "buyer_goods_price", n.price, "buyer_goods_pricetype", currencyName(n.priceType),
				"buyer_goods_pricetypenum", n.priceType, "region1", continentName(n.region), "region2", cityName(n.region),
				"buyer_goods_region", n.region, "buyer_goods_imgs", Images.abs(n.imgs)));
	}

	/** Sort orders of the lists: "" and "1" newest first, "2" in publishing order, "3" most collected, "4" most commented. */
	private <T> void sort(List<T> list, String desc, boolean live, Function<T, String> id) {
		Comparator<T> newest = Comparator.comparing((T t) -> Integer.valueOf(id.apply(t))).reversed();
		if ("2".equals(desc)) {
			newest = Comparator.comparing((T t) -> Integer.valueOf(id.apply(t)));
		} else if ("3".equals(desc)) {
			newest = Comparator.comparing((T t) -> -collectCount(live, id.apply(t))).thenComparing(newest);
		} else if ("4".equals(desc)) {
			newest = Comparator.comparing((T t) -> -commentCount(live, id.apply(t))).thenComparing(newest);
		}
		list.sort(newest);
	}

	private Object showNeed(Map<String, String> f) {
		String type = p(f, "buyer_good_type");
		String region = p(f, "buyer_goods_region");
		String keyword = p(f, "keyword");
		List<Need> found = new ArrayList<>();
		for (Need n : needs.values()) {
			if (n.deleted || !"0".equals(n.isShow) || taken(n) || type != null && !type.equals(n.type)
					|| region != null && !inRegion(n.region, region)
					|| keyword != null && !contains(keyword, n.name, n.rule, n.type, cityName(n.region))) {
				continue;
			}
			found.add(n);
		}
		sort(found, p(f, "desc"), false, n -> n.id);
		int page = Math.max(1, integer(p(f, "p"), 1));
		int length = Math.max(1, integer(p(f, "length"), 20));
		List<Object> rows = new ArrayList<>();
		for (int i = (page - 1) * length; i < Math.min(found.size(), page * length); i++) {
			rows.add(needRow(found.get(i), p(f, "phone")));
		}
		return data(rows);
	}

	private Object showOneNeed(Map<String, String> f) {
		Need n = needs.get(or(p(f, "buyer_good_id"), ""));
		if (n == null) {
			return fail("需求不存在");
		}
		Map<String, Object> row = needRow(n, p(f, "phone"));
		List<String> rels = new ArrayList<>();
		for (String id : n.imgs) {
			rels.add(Images.rel(id));
		}
		row.put("buyer_goods_imgs", rels);
		row.put("production", production(n.phone));
		row.put("comments", comments(false, n.id));
		return data(row);
	}

	private Object myNeed(Map<String, String> f) {
		String me = or(p(f, "buyer_phone"), "");
		List<Object> rows = new ArrayList<>();
		for (Need n : needs.values()) {
			if (!n.deleted && n.phone.equals(me)) {
				rows.add(0, needRow(n, me));
			}
		}
		return data(rows);
	}

	private Object showNeedpic(Map<String, String> f) {
		Need n = needs.get(or(p(f, "buyer_good_id"), ""));
		return n == null ? new ArrayList<>() : Images.abs(n.imgs);
	}

	private Object shelf(Map<String, String> f, String isShow) {
		Need n = needs.get(or(p(f, "buyer_good_id"), ""));
		if (n == null || n.deleted) {
			return fail("需求不存在");
		}
		n.isShow = isShow;
		return ok();
	}

	private Object deleteNeed(Map<String, String> f) {
		Need n = needs.get(or(p(f, "buyer_good_id"), ""));
		if (n == null || n.deleted) {
			return fail("需求不存在");
		}
		n.deleted = true;
		return ok();
	}

	// ---------------------------------------------------------------- quotes and need orders

	private BigDecimal actmoney(Order o) {
		return decimal(o.baojia).multiply(rate(o.baojiaType)).setScale(2, RoundingMode.HALF_UP);
	}

	/** The shopper's open quotes and unfinished need orders, in RMB. */
	private BigDecimal openTotal(String shopper) {
		BigDecimal total = BigDecimal.ZERO;
		for (Order o : orders.values()) {
			if (o.need != null && o.seller.equals(shopper) && o.state >= WAIT && o.state < DONE) {
				total = total.add(actmoney(o));
			}
		}
		return total;
	}

	private Object acceptOrder(Map<String, String> f) {
		String shopper = or(p(f, "buyhand_phone"), "");
		Need n = needs.get(or(p(f, "goods_id"), ""));
		User u = users.get(shopper);
		BigDecimal baojia = decimal(p(f, "baojia"));
		String type = or(p(f, "baojia_type"), "1");
		if (n == null || n.deleted) {
			return data(m("msg", "该需求不存在"));
		}
		if (u == null || "0".equals(u.stat)) {
			return data(m("msg", "升级成买手后才能接单！"));
		}
		if (shopper.equals(n.phone)) {
			return data(m("msg", "该物品自己不可以接单"));
		}
		if (taken(n)) {
			return data(m("msg", "该需求已被其他买手接单"));
		}
		if (baojia == null || baojia.signum() <= 0) {
			return data(m("msg", "请输入金额"));
		}
		Order quote = null;
		for (Order o : orders.values()) {
			if (o.need == n && o.seller.equals(shopper) && o.state == WAIT) {
				quote = o;
			}
		}
		BigDecimal open = openTotal(shopper).subtract(quote == null ? BigDecimal.ZERO : actmoney(quote));
		if (open.add(baojia.multiply(rate(type))).compareTo(LIMIT) >= 0) {
			return data(m("msg", "累计金额超过8000人民币，您不可以接单了"));
		}
		if (quote == null) {
			quote = new Order();
			quote.id = next();
			quote.number = orderNumber("N");
			quote.need = n;
			quote.buyer = n.phone;
			quote.seller = shopper;
			orders.put(quote.number, quote);
		}
		quote.baojia = baojia.toPlainString();
		quote.baojiaType = type;
		quote.addtime = now();
		return data(m("msg", "接单成功，等待买家付款", "order_number", quote.number));
	}

	private Map<String, Object> quoteRow(Order o) {
		return m("id", o.id, "order_number", o.number, "goods_id", o.need.id, "buyer_phone", o.buyer, "buyhand_phone", o.seller,
				"nickname", nick(o.seller), "baojia", o.baojia, "baojia_type", o.baojiaType, "actmoney", money(actmoney(o)),
				"money_img", "", "pay_stat", o.payStat, "stat", o.state == WAIT ? "0" : o.state == CLOSED ? "2" : "1",
				"addtime", o.addtime);
	}

	/** 待接单: own needs not yet taken (with all their quotes); for shoppers also needs they quoted on (their quotes). */
	private Object waiting(Map<String, String> f, boolean shopperView) {
		String me = or(p(f, "buyer_phone"), "");
		List<Object> rows = new ArrayList<>();
		for (Need n : needs.values()) {
			if (n.deleted || taken(n)) {
				continue;
			}
			List<Object> quotes = new ArrayList<>();
			String latest = null;
			for (Order o : orders.values()) {
				if (o.need == n && o.state == WAIT && (n.phone.equals(me) || o.seller.equals(me))) {
					quotes.add(quoteRow(o));
					latest = o.number;
				}
			}
			if (n.phone.equals(me) || shopperView && latest != null) {
				Map<String, Object> row = needRow(n, me);
				row.put("order_number", latest);
				row.put("ordermsg", quotes);
				rows.add(0, row);
			}
		}
		return data(rows);
	}

	private Object showOrderInfo(Map<String, String> f) {
		Order o = order(p(f, "order_number"), false);
		if (o == null) {
			return m("msg", "订单不存在");
		}
		Need n = o.need;
		Address a = addresses.get(n.addressId);
		// buyer_phone is shown as "联系买手" by MyneedOrderinfoActivity, so it carries the shopper's phone.
		return m("order_number", o.number, "buyer_goods_imgs", Images.rel(n.imgs.get(0)), "buyer_goods_name", n.name,
				"buyer_goods_rule", n.rule, "buyer_goods_price", money(actmoney(o)), "buyer_goods_region", cityName(n.region),
				"buyer_goods_count", n.count, "addtime", or(o.paytime, o.addtime), "nickname", nick(o.seller),
				"buyer_goods_addtime", n.addtime, "buyer_phone", o.seller, "buyhand_phone", o.seller, "pay_stat", o.payStat,
				"name", a == null ? "" : a.name, "phone", a == null ? "" : a.phone, "address", addressText(a));
	}

	/*
	 * The payment service's notify path. Only the payment service calls it (in this project: test
	 * code), never the app. Alipay-style form parameters:
	 *   out_trade_no  the order paid: a need quote's order_number, or a live order's live_order_number;
	 *   trade_status  TRADE_SUCCESS (or TRADE_FINISHED) marks it paid: pay_stat "1" and 已接单; a paid
	 *                 quote closes the need's other quotes. Other statuses change nothing.
	 * Answers the plain text "success", or "fail" for an unknown order or a need already taken.
	 */
	private Object notifyurl(Map<String, String> f) {
		Order o = orders.get(or(p(f, "out_trade_no"), ""));
		String status = p(f, "trade_status");
		if (o == null || o.need != null && o.state == WAIT && taken(o.need)) {
			return "fail";
		}
		if (o.state == WAIT && ("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))) {
			for (Order other : orders.values()) {
				if (o.need != null && other.need == o.need && other != o && other.state == WAIT) {
					other.state = CLOSED;
				}
			}
			o.payStat = "1";
			o.paytime = now();
			o.state = ACCEPTED;
		}
		return "success";
	}

	private Order order(String number, boolean live) {
		Order o = number == null ? null : orders.get(number);
		return o != null && (o.live != null) == live ? o : null;
	}

	/** Need order lists: buyer_* the user's own orders, buyhand_* also those where the user is the shopper. */
	private Object needOrders(Map<String, String> f, int state, boolean shopperView) {
		String me = or(p(f, "buyer_phone"), "");
		List<Object> rows = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.need != null && o.state == state && (o.buyer.equals(me) || shopperView && o.seller.equals(me))) {
				String other = o.buyer.equals(me) ? o.seller : o.buyer;
				Map<String, Object> row = needRow(o.need, me);
				row.putAll(m("order_number", o.number, "buyhand_phone", o.seller, "buyer_nickname", nick(o.buyer),
						"buyhand_nickname", nick(o.seller), "nickname", nick(other), "headimg", head(other),
						"total", money(actmoney(o)), "baojia", o.baojia, "baojia_type", o.baojiaType, "pay_stat", o.payStat,
						"undo_stat", o.undoStat, "is_ping", o.isPing, "is_sale", "0", "express", o.express));
				rows.add(0, row);
			}
		}
		return data(rows);
	}

	private Object uploadPics(Map<String, String> f, boolean live) {
		Order o = order(p(f, "order_number"), live);
		if (o == null || o.state != ACCEPTED) {
			return fail("订单状态有误");
		}
		o.goodspic.addAll(images.fromBase64List(p(f, "goodspic")));
		o.packpic.addAll(images.fromBase64List(p(f, "packpic")));
		o.signpic.addAll(images.fromBase64List(p(f, "signpic")));
		o.localName = or(p(f, "local_name"), "");
		o.state = BOUGHT;
		return ok();
	}

	private Object showPics(Map<String, String> f, boolean live) {
		Order o = order(p(f, "order_number"), live);
		List<String> all = new ArrayList<>();
		if (o != null) {
			all.addAll(Images.abs(o.goodspic));
			all.addAll(Images.abs(o.packpic));
			all.addAll(Images.abs(o.signpic));
		}
		return m("data", all, "address", o == null ? "" : o.localName);
	}

	private Object ship(Map<String, String> f, boolean live) {
		Order o = order(p(f, live ? "live_order_number" : "order_number"), live);
		String express = p(f, live ? "expresslive" : "express");
		if (o == null || o.state != BOUGHT) {
			return fail("订单状态有误");
		}
		o.express = or(express, "");
		o.events.add(0, new String[] { now(), "买手已发货，快递单号：" + o.express });
		o.state = SHIPPED;
		return ok();
	}

	private Object expressQuery(Map<String, String> f, boolean live) {
		Order o = order(p(f, "order_number"), live);
		if (o == null || o.events.isEmpty()) {
			return m("returnCode", "500", "data", new ArrayList<>());
		}
		List<Object> rows = new ArrayList<>();
		for (String[] e : o.events) {
			rows.add(m("time", e[0], "context", e[1]));
		}
		return m("returnCode", "200", "data", rows);
	}

	/** Receipt confirmed: the order is done and the shopper's wallet is credited with the sent lastmoney. */
	private Object receive(Map<String, String> f, boolean live) {
		Order o = order(p(f, live ? "live_order_number" : "order_number"), live);
		if (o == null || o.state != SHIPPED || !live && p(f, "buyer_phone") != null && !o.buyer.equals(p(f, "buyer_phone"))) {
			return fail("订单状态有误");
		}
		BigDecimal paid = parseMoney(p(f, "lastmoney"));
		if (paid == null) {
			paid = (live ? new BigDecimal(o.lastmoney) : actmoney(o)).multiply(COMMISSION);
		}
		User seller = users.get(o.seller);
		if (seller != null) {
			seller.wallet = seller.wallet.add(paid.setScale(2, RoundingMode.HALF_UP));
		}
		o.events.add(0, new String[] { now(), "买家已确认收货" });
		o.state = DONE;
		return ok();
	}

	private Object ping(Map<String, String> f, boolean live) {
		Order o = order(p(f, "order_number"), live);
		if (o == null || o.state != DONE || "1".equals(o.isPing)) {
			return fail("不能评价");
		}
		o.isPing = "1";
		o.pingStat = or(p(f, "stat"), "");
		o.pingContent = or(p(f, "content"), "");
		return ok();
	}

	/** The operator grants a need or live order's pending undo (refund or cancellation) request: undo_stat "2", and the order closes into 已完成. */
	synchronized void grantUndo(String orderNumber) {
		Order o = orderNumber == null ? null : orders.get(orderNumber);
		if (o == null || !"1".equals(o.undoStat)) {
			throw new IllegalStateException("no pending undo request for order " + orderNumber);
		}
		o.undoStat = "2";
		o.state = DONE;
	}

	private Object undo(Map<String, String> f, boolean live) {
		Order o = order(p(f, "order_number"), live);
		if (o == null || o.state < ACCEPTED || o.state == DONE || !"0".equals(o.undoStat)) {
			return fail("不能申请撤销");
		}
		o.undoStat = "1";
		return ok();
	}

	// ---------------------------------------------------------------- live listings

	synchronized String publishLive(String ownerPhone, String content, String address, String cityId, String goodTypeId,
			String start, String end, List<Map<String, String>> list) {
		User u = users.get(ownerPhone);
		if (u == null || "0".equals(u.stat)) {
			throw new IllegalStateException("not a shopper: " + ownerPhone);
		}
		for (String time : new String[] { start, end }) {
			try {
				new SimpleDateFormat(TIME, Locale.ROOT).parse(time);
			} catch (ParseException | NullPointerException e) {
				throw new IllegalArgumentException("time must be yyyy-MM-dd HH:mm:ss: " + time);
			}
		}
		Live l = new Live();
		l.id = next();
		l.phone = ownerPhone;
		l.content = content;
		l.address = address;
		l.cityId = cityId;
		l.goodType = goodTypeId;
		l.start = start;
		l.end = end;
		l.addtime = now();
		for (Map<String, String> spec : list) {
			Item i = new Item();
			i.id = next();
			i.liveId = l.id;
			i.name = or(spec.get("name"), "");
			i.rule = or(spec.get("rule"), "");
			i.price = or(spec.get("price"), "0");
			i.priceType = or(spec.get("price_type"), "1");
			i.count = integer(spec.get("count"), 0);
			i.imgs = images.fromBase64List(spec.get("pics"));
			if (i.imgs.isEmpty()) {
				i.imgs.add(images.solid(Color.getHSBColor(random.nextFloat(), 0.5f, 0.9f)));
			}
			items.put(i.id, i);
			l.items.add(i);
		}
		lives.put(l.id, l);
		return l.id;
	}

	/**
	 * The web page 编辑 opens for a live listing: its content and address in a form that posts back
	 * here with live_id and saves them to the listing.
	 */
	private Object editLive(Map<String, String> f) {
		Live l = lives.get(or(p(f, "live_id"), ""));
		if (l == null || l.deleted) {
			return "直播不存在";
		}
		String saved = "";
		if (p(f, "content") != null && p(f, "address") != null) {
			l.content = p(f, "content");
			l.address = p(f, "address");
			saved = "<p>保存成功</p>";
		}
		return new Page("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>编辑直播</title></head><body>" + saved
				+ "<form method=\"post\" action=\"edit_live\"><input type=\"hidden\" name=\"live_id\" value=\"" + html(l.id)
				+ "\"><p>直播内容<br><textarea name=\"content\">" + html(l.content) + "</textarea></p>"
				+ "<p>直播地址<br><input name=\"address\" value=\"" + html(l.address) + "\"></p>"
				+ "<p><input type=\"submit\" value=\"保存\"></p></form></body></html>");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** img as /live rows need it (the caller prefixes photourl + "/data"), or absolute elsewhere. */
	private Map<String, Object> itemRow(Item i, Live l, boolean listRow) {
		String cover = i.imgs.get(0);
		return m("id", i.id, "liveid", l.id, "phoneid", l.phone, "name", i.name, "rule", i.rule, "price", i.price,
				"price_type", currencyName(i.priceType), "huilv", rate(i.priceType).toPlainString(), "count", String.valueOf(i.count),
				"img", listRow ? Images.liveRel(cover) : Images.abs(cover), "img_count", String.valueOf(i.imgs.size()),
				"start", l.start, "end", l.end, "addtime", l.addtime);
	}

	private Map<String, Object> liveRow(Live l, String viewer, boolean listRow) {
		List<Object> msg = new ArrayList<>();
		for (Item i : l.items) {
			msg.add(itemRow(i, l, listRow));
		}
		Map<String, Object> row = m("live_id", l.id, "phone", l.phone, "nickname", nick(l.phone), "headimg", head(l.phone),
				"production", production(l.phone), "content", l.content, "address", l.address, "start", l.start, "end", l.end,
				"addtime", l.addtime, "live_stat", l.liveStat, "region", cityName(l.cityId), "good_type", l.goodType,
				"collection_stat", collectOf(viewer, true, l.id) != null ? "1" : "0",
				"collection_count", String.valueOf(collectCount(true, l.id)),
				"livecomment_count", String.valueOf(commentCount(true, l.id)), "comment_count", String.valueOf(commentCount(true, l.id)));
		row.putAll(sellerCounts(l.phone));
		row.put("msg", msg);
		return row;
	}

	/** 好评, 差评, 成交 and 弃单 counts of a shopper, from the orders. */
	private Map<String, Object> sellerCounts(String phone) {
		int good = 0, bad = 0, deal = 0, giveup = 0;
		for (Order o : orders.values()) {
			if (o.seller.equals(phone)) {
				good += "1".equals(o.pingStat) ? 1 : 0;
				bad += "2".equals(o.pingStat) ? 1 : 0;
				deal += o.state == DONE && !"2".equals(o.undoStat) ? 1 : 0;
				giveup += "0".equals(o.undoStat) ? 0 : 1;
			}
		}
		return m("good_count", String.valueOf(good), "bad_count", String.valueOf(bad), "deal_count", String.valueOf(deal),
				"giveup_count", String.valueOf(giveup));
	}

	/** Listed lives (on shelf, not ended), filtered by city or continent id, goods-type id or keyword. */
	private Object live(Map<String, String> f) {
		String region = p(f, "region_type");
		String type = p(f, "good_type");
		String keyword = p(f, "keyword");
		List<Live> found = new ArrayList<>();
		for (Live l : lives.values()) {
			if (l.deleted || !"0".equals(l.liveStat) || ended(l.end) || region != null && !inRegion(l.cityId, region)
					|| type != null && !type.equals(l.goodType) || keyword != null && !liveMatches(l, keyword)) {
				continue;
			}
			found.add(l);
		}
		sort(found, p(f, "desc"), true, l -> l.id);
		List<Object> rows = new ArrayList<>();
		for (Live l : found) {
			rows.add(liveRow(l, p(f, "phone"), true));
		}
		return data(rows);
	}

	private boolean liveMatches(Live l, String keyword) {
		boolean hit = contains(keyword, l.content, l.address, nick(l.phone), cityName(l.cityId), goodsTypes.get(l.goodType));
		for (Item i : l.items) {
			hit |= contains(keyword, i.name, i.rule);
		}
		return hit;
	}

	private Object showLive(Map<String, String> f) {
		Live l = lives.get(or(p(f, "live_id"), ""));
		if (l == null || l.deleted) {
			return fail("直播不存在");
		}
		Map<String, Object> msg = liveRow(l, p(f, "phone"), false);
		msg.put("comments", comments(true, l.id));
		return data(m("msg", msg));
	}

	private Object showLivepic(Map<String, String> f) {
		Item i = items.get(or(p(f, "id"), ""));
		return data(i == null ? new ArrayList<>() : Images.abs(i.imgs));
	}

	private Object myLive(Map<String, String> f) {
		String me = or(p(f, "phone"), "");
		List<Object> rows = new ArrayList<>();
		for (Live l : lives.values()) {
			if (!l.deleted && l.phone.equals(me)) {
				rows.add(0, liveRow(l, me, false));
			}
		}
		return data(rows);
	}

	private Object cancelLive(Map<String, String> f) {
		Live l = lives.get(or(p(f, "live_id"), ""));
		if (l == null || l.deleted) {
			return fail("直播不存在");
		}
		l.liveStat = "1";
		return ok();
	}

	private Object uncancelLive(Map<String, String> f) {
		Live l = lives.get(or(p(f, "live_id"), ""));
		if (l == null || l.deleted) {
			return m("stat", "0", "msg", "直播不存在");
		}
		if (ended(l.end)) {
			return m("stat", "0", "msg", "直播已结束，不能上架");
		}
		l.liveStat = "0";
		return m("stat", "1", "msg", "上架成功");
	}

	private Object delLive(Map<String, String> f) {
		Live l = lives.get(or(p(f, "live_id"), ""));
		if (l == null || l.deleted) {
			return fail("直播不存在");
		}
		l.deleted = true;
		return ok();
	}

	// ---------------------------------------------------------------- live orders

	/** A live order waits for payment (待确认); the answer also gives its live_order_number. */
	private Object downorder(Map<String, String> f) {
		String buyer = or(p(f, "buyphone"), "");
		Live l = lives.get(or(p(f, "live_id"), ""));
		if (!users.containsKey(buyer) || l == null || l.deleted || !"0".equals(l.liveStat) || ended(l.end)) {
			return fail("该直播已下架或已结束");
		}
		if (buyer.equals(l.phone)) {
			return fail("自己发布的产品不可以自己下单");
		}
		String[] ids = or(p(f, "id"), "").split(",");
		String[] counts = or(p(f, "count"), "").split(",");
		Order o = new Order();
		BigDecimal total = BigDecimal.ZERO;
		for (int k = 0; k < ids.length && k < counts.length; k++) {
			Item item = items.get(ids[k].trim());
			int count = integer(counts[k], 0);
			if (count <= 0) {
				continue;
			}
			if (item == null || !item.liveId.equals(l.id) || count > item.count) {
				return fail("数量已达上限");
			}
			Line line = new Line();
			line.item = item;
			line.count = count;
			o.lines.add(line);
			total = total.add(new BigDecimal(item.price).multiply(rate(item.priceType)).multiply(BigDecimal.valueOf(count)));
		}
		if (o.lines.isEmpty()) {
			return fail("商品已卖完");
		}
		for (Line line : o.lines) {
			line.id = next();
			line.item.count -= line.count;
		}
		o.id = next();
		o.number = orderNumber("L");
		o.live = l;
		o.buyer = buyer;
		o.seller = l.phone;
		o.lastmoney = money(total);
		o.addtime = now();
		for (Address a : addresses.values()) {
			if (a.owner.equals(buyer) && "1".equals(a.defaultStat)) {
				o.addRes = addressText(a);
			}
		}
		orders.put(o.number, o);
		return m("data", "1", "live_order_number", o.number);
	}

	/** The buyer confirms a live order (optionally with the address chosen, address_id or adrid); data "1" once paid. */
	private Object confirmPay(Map<String, String> f) {
		Order o = order(p(f, "live_order_number"), true);
		if (o == null) {
			return fail("订单不存在");
		}
		Address a = addresses.get(or(p(f, "address_id"), or(p(f, "adrid"), "")));
		if (a != null && a.owner.equals(o.buyer)) {
			o.addRes = addressText(a);
		}
		return "1".equals(o.payStat) ? m("data", "1", "pay_stat", "1", "msg", "已付款")
				: m("data", "0", "pay_stat", "0", "msg", "订单尚未付款");
	}

	private Map<String, Object> liveOrderRow(Order o, String me) {
		List<Object> msg = new ArrayList<>();
		int all = 0;
		for (Line line : o.lines) {
			Item i = line.item;
			all += line.count;
			msg.add(m("id", line.id, "order_number", o.number, "production_id", i.id, "buyer_goods_name", i.name,
					"buyer_goods_rule", i.rule, "buyer_goods_price", i.price, "buyer_goods_pricetype", currencyName(i.priceType),
					"count", String.valueOf(line.count), "buyer_goods_imgs", Images.rel(i.imgs.get(0)),
					"buyer_good_type", or(goodsTypes.get(o.live.goodType), ""), "buyer_goods_region", cityName(o.live.cityId)));
		}
		String other = o.buyer.equals(me) ? o.seller : o.buyer;
		return m("id", o.id, "live_order_number", o.number, "live_id", o.live.id, "buyphone", o.buyer, "buyhandphone", o.seller,
				"nickname", nick(other), "is_down", o.buyer.equals(me) ? "1" : "0", "stat", String.valueOf(o.state),
				"pay_stat", o.payStat, "lastmoney", o.lastmoney, "order_addtime", o.addtime, "undo_stat", o.undoStat,
				"is_ping", o.isPing, "allcount", String.valueOf(all), "cancel", "0", "add_res", o.addRes,
				"expresslive", o.express, "msg", msg);
	}

	/** Live order lists: live_buyer* the user's purchases, live_buyhand* also the user's sales. */
	private Object liveOrders(Map<String, String> f, int state, boolean shopperView) {
		String me = or(p(f, "buyphone"), "");
		List<Object> rows = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.live != null && o.state == state && (o.buyer.equals(me) || shopperView && o.seller.equals(me))) {
				rows.add(0, liveOrderRow(o, me));
			}
		}
		return data(rows);
	}

	// ---------------------------------------------------------------- collections and comments

	private Object collectNeed(Map<String, String> f) {
		String phone = p(f, "phoneid");
		String id = or(p(f, "collection_publishid"), "");
		Need n = needs.get(id);
		if (phone == null || n == null || n.deleted) {
			return fail("收藏失败");
		}
		if (collectOf(phone, false, id) == null) {
			Collect c = new Collect();
			c.id = next();
			c.phone = phone;
			c.target = id;
			collects.add(c);
		}
		return ok();
	}

	/** Toggles the live collection; collection_stat tells the new state. */
	private Object collectLive(Map<String, String> f) {
		String phone = p(f, "phoneid");
		String id = or(p(f, "collection_liveid"), "");
		Live l = lives.get(id);
		if (phone == null || l == null || l.deleted) {
			return fail("收藏失败");
		}
		Collect c = collectOf(phone, true, id);
		if (c != null) {
			collects.remove(c);
			return m("data", "1", "collection_stat", "0");
		}
		c = new Collect();
		c.id = next();
		c.phone = phone;
		c.target = id;
		c.live = true;
		collects.add(c);
		return m("data", "1", "collection_stat", "1");
	}

	/** data.data: collected needs (nid, cover as an absolute URL); data.live_msg: collected lives (lid, items). */
	private Object myCollection(Map<String, String> f) {
		String me = or(p(f, "phoneid"), "");
		List<Object> needRows = new ArrayList<>();
		List<Object> liveRows = new ArrayList<>();
		for (Collect c : collects) {
			if (!c.phone.equals(me)) {
				continue;
			}
			Need n = c.live ? null : needs.get(c.target);
			Live l = c.live ? lives.get(c.target) : null;
			if (n != null && !n.deleted) {
				Map<String, Object> row = needRow(n, me);
				row.put("nid", c.id);
				row.put("buyer_goods_imgs", Images.abs(n.imgs.get(0)));
				needRows.add(0, row);
			} else if (l != null && !l.deleted) {
				Map<String, Object> row = liveRow(l, me, false);
				row.put("lid", c.id);
				liveRows.add(0, row);
			}
		}
		return data(m("data", needRows, "live_msg", liveRows));
	}

	private Object deleteCollection(Map<String, String> f) {
		Set<String> nids = csv(p(f, "nid"));
		Set<String> lids = csv(p(f, "lid"));
		int before = collects.size();
		collects.removeIf(c -> (c.live ? lids : nids).contains(c.id));
		return collects.size() < before ? ok() : fail("删除收藏失败");
	}

	private List<Object> comments(boolean live, String target) {
		List<Object> rows = new ArrayList<>();
		for (Comment c : comments) {
			if (c.live != live || !c.target.equals(target)) {
				continue;
			}
			String pauthor = "";
			for (Comment parent : comments) {
				if (parent.id.equals(c.pid)) {
					pauthor = nick(parent.phone);
				}
			}
			rows.add(m("id", c.id, "level", "0".equals(c.pid) ? "1" : "2", "pid", c.pid, "author", nick(c.phone),
					"pauthor", pauthor, "headimg", head(c.phone), "content", c.content, "time", c.time));
		}
		return rows;
	}

	private Object postComment(Map<String, String> f, boolean live) {
		String target = or(p(f, "goodid"), "");
		boolean exists = live ? lives.containsKey(target) : needs.containsKey(target);
		if (!exists || p(f, "phoneid") == null || p(f, "content") == null) {
			return fail("评论失败");
		}
		Comment c = new Comment();
		c.id = next();
		c.live = live;
		c.target = target;
		c.phone = p(f, "phoneid");
		c.content = p(f, "content");
		c.pid = "0";
		for (Comment parent : comments) {
			if (parent.id.equals(p(f, "pid")) && parent.live == live && parent.target.equals(target)) {
				c.pid = parent.id;
			}
		}
		c.time = now();
		comments.add(c);
		return ok();
	}

	// ---------------------------------------------------------------- addresses

	private static String addressText(Address a) {
		return a == null ? "" : a.province + a.city + a.area + a.xqaddress;
	}

	private void makeDefault(Address a) {
		for (Address other : addresses.values()) {
			if (other.owner.equals(a.owner)) {
				other.defaultStat = other == a ? "1" : "0";
			}
		}
	}

	/** The default address first. */
	private Object showAddress(Map<String, String> f) {
		String me = or(p(f, "buyer_regphone"), "");
		List<Object> rows = new ArrayList<>();
		for (Address a : addresses.values()) {
			if (a.owner.equals(me)) {
				Map<String, Object> row = m("id", a.id, "buyer_regphone", a.owner, "name", a.name, "phone", a.phone,
						"province", a.province, "city", a.city, "area", a.area, "xqaddress", a.xqaddress, "default_stat", a.defaultStat);
				if ("1".equals(a.defaultStat)) {
					rows.add(0, row);
				} else {
					rows.add(row);
				}
			}
		}
		return data(rows);
	}

	/**
	 * getadddress (id == null) and edit_address: buyer_regphone, name, phone, province, city, area,
	 * xqaddress, default_stat ("1" makes it the default; a user's first address is the default).
	 */
	private Object saveAddress(Map<String, String> f, String id) {
		Address a;
		if (id != null) {
			a = addresses.get(id);
			if (a == null) {
				return fail("地址不存在");
			}
		} else {
			String owner = or(p(f, "buyer_regphone"), who(f));
			if (owner == null || !users.containsKey(owner)) {
				return fail("用户不存在");
			}
			a = new Address();
			a.id = next();
			a.owner = owner;
			addresses.put(a.id, a);
		}
		a.name = or(p(f, "name"), a.name);
		a.phone = or(p(f, "phone"), a.phone);
		a.province = or(p(f, "province"), a.province);
		a.city = or(p(f, "city"), a.city);
		a.area = or(p(f, "area"), a.area);
		a.xqaddress = or(p(f, "xqaddress"), a.xqaddress);
		boolean hasDefault = false;
		for (Address other : addresses.values()) {
			hasDefault |= other.owner.equals(a.owner) && "1".equals(other.defaultStat);
		}
		if ("1".equals(p(f, "default_stat")) || !hasDefault) {
			makeDefault(a);
		}
		return m("data", "1", "id", a.id);
	}

	private Object deleteAddress(Map<String, String> f) {
		Address a = addresses.remove(or(p(f, "id"), ""));
		if (a == null) {
			return fail("地址不存在");
		}
		if ("1".equals(a.defaultStat)) {
			for (Address other : addresses.values()) {
				if (other.owner.equals(a.owner)) {
					makeDefault(other);
					break;
				}
			}
		}
		return ok();
	}

	private Object defaultStat(Map<String, String> f) {
		Address a = addresses.get(or(p(f, "id"), ""));
		if (a == null || p(f, "buyer_regphone") != null && !a.owner.equals(p(f, "buyer_regphone"))) {
			return fail("地址不存在");
		}
		makeDefault(a);
		return ok();
	}
}
