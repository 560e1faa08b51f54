/*
 * Exercises live listings under Robolectric. Sellers publish listings straight through the
 * backend. Buyers browse the 直播 tab of the main screen, open details, collect, order and pay, and
 * follow live orders in DirectorderActivity, while sellers manage their own listings in
 * MyliveplayActivity. The helpers set the signed-in user (as), seed listings and paid orders
 * (live, paidOrder), and read screens back (ends, rows, texts, tab). Because listings from other
 * tests share the backend, each listing here gets its own end second, and ends and detail find
 * rows by that text.
 */
package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.activity.AddAddressActivity;
import com.soltenia.android.edinburghtravel.activity.DirectorderActivity;
import com.soltenia.android.edinburghtravel.activity.EdinburghtravelActivity;
import com.soltenia.android.edinburghtravel.activity.ExpressdeliveryActivity;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.activity.MyMoneyActivity;
import com.soltenia.android.edinburghtravel.activity.MyliveplayActivity;
import com.soltenia.android.edinburghtravel.activity.NeedPhotoinfoActivity;
import com.soltenia.android.edinburghtravel.activity.OrderInfoActivity;
import com.soltenia.android.edinburghtravel.activity.SelectAddressActivity;
import com.soltenia.android.edinburghtravel.activity.UploadpicturesActivity;
import com.soltenia.android.edinburghtravel.activity.mWebview;
import com.soltenia.android.edinburghtravel.fragment.LiveplayFragment;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Live listings, their detail, collecting, ordering, live orders, my live listings. */
public class LiveTest extends AppTest {

	/**
	 * Must match how the 直播 list prints end times, since ends() texts are compared to strings made
	 * with it.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static String time(long fromNow) {
		return TIME.format(new Date(System.currentTimeMillis() + fromNow));
	}

	/** A listing the seller publishes outside the app; items as name, rule, price, currency id, stock, pictures. */
	private static String live(String seller, String content, String city, String type, String end, String... items) {
		List<Map<String, String>> list = new ArrayList<>();
		String[] keys = { "name", "rule", "price", "price_type", "count", "pics" };
		for (int i = 0; i < items.length; i++) {
			if (i % 6 == 0) {
				list.add(new HashMap<String, String>());
			}
			list.get(i / 6).put(keys[i % 6], items[i]);
		}
		return backend.publishLive(seller, content, content + "街", city, type, time(-3600000), end, list);
	}

	/** The user this device is signed in as (what LoginActivity stores). */
	private static void as(String phone, String flag) {
		// Writes the same preferences the login screen writes; the tests use flag "1" for sellers
		// and "0" for a requester.
		UserSharedPreferences usp = new UserSharedPreferences(RuntimeEnvironment.getApplication());
		usp.setUserName(phone);
		usp.setLoginFalg(flag);
	}

	/** The texts of several views, joined by "|". */
	private static String texts(Object in, int... ids) {
		// Needs at least one id; for example, two views reading "x" and "y" give "x|y".
		String all = text(in, ids[0]);
		for (int i = 1; i < ids.length; i++) {
			all += "|" + text(in, ids[i]);
		}
		return all;
	}

	/** The rows a list shows, laid out at full height. */
	private static List<View> rows(Object in, int id) {
		// A ListView only has children for rows it has laid out, so the whole window is measured
		// 720 px wide and up to 20000 px high to lay out every row before the children are
		// collected.
		ListView list = (ListView) find(in, id);
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 720, root.getMeasuredHeight());
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** The end times of the listings the 直播 tab shows, in order (each listing here ends at its own second). */
	private static List<String> ends(ListView list) {
		List<String> ends = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ends.add(text(cell(list, i), R.id.liveplayitem_timedata));
		}
		return ends;
	}

	private static ListView liveTab(String phone, String flag) {
		as(phone, flag);
		EdinburghtravelActivity main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get();
		settle();
		click(main, R.id.main_live);
		return main.findViewById(R.id.liveplay_listview);
	}

	private static LivePlayInfoActivity detail(ListView list, String end) {
		// The row is found by its end-time text; passing a null view works because only the
		// position and id reach the listener.
		list.performItemClick(null, ends(list).indexOf(end), 0);
		// The list's context is the main activity, which started the detail.
		return next((Activity) list.getContext(), LivePlayInfoActivity.class);
	}

	/** Opens a filter tab of the 直播 list and picks rows in its popup (list id, position, …). */
	private static void filter(Activity main, int tab, int... picks) {
		click(main, tab);
		View popup = popup();
		for (int i = 0; i < picks.length; i += 2) {
			((ListView) popup.findViewById(picks[i])).performItemClick(null, picks[i + 1], 0);
			settle();
		}
	}

	private static void pullDown(View layout) {
		// Four points make a pull of 790 px: down at 10, moves at 40 and 400, up at 800.
		float[] ys = { 10, 40, 400, 800 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			layout.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 50, ys[i], 0));
		}
		settle();
	}

	private static List<View> tab(DirectorderActivity a, int i) {
		((ViewPager) a.findViewById(R.id.myorder_viewpager)).setCurrentItem(i);
		settle();
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// pages; page 0 lists with listview_id and every other page with orderlistview_id.
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myorder_viewpager + ":" + i).getView();
		return rows(page, i == 0 ? R.id.listview_id : R.id.orderlistview_id);
	}

	private static DirectorderActivity liveOrders(String phone) {
		// Signs in with flag "1" before building the orders screen, which loads that user's live
		// orders on creation.
		as(phone, "1");
		DirectorderActivity a = Robolectric.buildActivity(DirectorderActivity.class).setup().get();
		settle();
		return a;
	}

	/** A paid live order the buyer placed: counts per item of the listing, e.g. "1,1"; its order number. */
	private static String paidOrder(String buyer, String liveId, String counts) throws Exception {
		// The listing's items sit under data.msg.msg; their ids are joined in order, for example
		// "12,13", so each entry of counts matches the item at the same position.
		JSONArray items = new JSONObject(post(HttpUtils.showLiveplay, "live_id", liveId)).getJSONObject("data").getJSONObject("msg").getJSONArray("msg");
		String ids = "";
		for (int i = 0; i < items.length(); i++) {
			ids += (i == 0 ? "" : ",") + items.getJSONObject(i).getString("id");
		}
		String number = new JSONObject(post(HttpUtils.liveplayorder, "buyphone", buyer, "live_id", liveId, "count", counts, "id", ids))
				.getString("live_order_number");
		paidByPaymentService(number);
		return number;
	}

	@Test
	public void browseLiveListingsWithFilters() throws Exception {
		signIn("13800010101", "直播卖家", true);
		// The three ends differ by one second, so each listing can be found by its end text among
		// listings from other tests.
		String e1 = time(5 * 3600000L + 1000), e2 = time(5 * 3600000L + 2000), e3 = time(5 * 3600000L + 3000);
		String l1 = live("13800010101", "伦敦围巾", "202", "2", e1, "围巾", "红", "100", "3", "2", "");
		live("13800010101", "东京奶粉", "101", "3", e2, "奶粉", "罐", "200", "5", "4", "");
		live("13800010101", "伦敦帽子", "202", "2", e3, "帽子", "蓝", "50", "1", "3", "");
		signIn("13800010102", "收藏者", false);
		post(HttpUtils.collection_live, "phoneid", "13800010102", "collection_liveid", l1);
		signIn("13800010103", "看直播", false);
		ListView list = liveTab("13800010103", "0");
		Activity main = (Activity) list.getContext();
		List<String> all = ends(list);
		// Positions are compared instead of exact indexes because listings from other tests share
		// the list; the later end comes first.
		assertTrue(all.indexOf(e3) >= 0 && all.indexOf(e3) < all.indexOf(e2) && all.indexOf(e2) < all.indexOf(e1));

		// Left row 1 and right row 1 pick city "202", the same digit mapping the loop below uses,
		// so the two London listings stay and Tokyo goes.
		filter(main, R.id.livetextview_one, R.id.leftlistview_dialog, 1, R.id.rightlistview_dialog, 1);
		assertTrue(ends(list).contains(e1) && ends(list).contains(e3) && !ends(list).contains(e2));
		// Type row 2 keeps only the listing published with type "3"; e2 is in city "101", so the
		// region pick above no longer limits the list.
		filter(main, R.id.livetextview_two, R.id.shoptype_listview_dialog, 2);
		assertTrue(ends(list).contains(e2) && !ends(list).contains(e1));
		// Under sort row 2 the listing collected once (l1) comes before the uncollected one ending
		// later.
		filter(main, R.id.livetextview_three, R.id.shoptype_listview_dialog, 2);
		assertTrue(ends(list).indexOf(e1) < ends(list).indexOf(e3));
		pullDown(main.findViewById(R.id.liveplay_refresh_view));
		// A pull refresh drops every pick and gives back the first, unfiltered order.
		assertEquals(all, ends(list));
		// a refresh that fails ends the indicator and says so
		View pull = main.findViewById(R.id.liveplay_refresh_view);
		ShadowToast.reset();
		offline(() -> pullDown(pull));
		// The pull layout's private header text is read by reflection to see the failure state.
		assertEquals("刷新失败", ((TextView) field(pull, "headView")).getText().toString());
		assertEquals("加载失败，请重试！", ShadowToast.getTextOfLatestToast());

		// Queries each city directly and filters the screen by the first that has none. A code
		// maps to popup rows by its digits; for example, "303" gives left row 2 and right row 2.
		// If every city has a listing, the test fails instead of passing.
		for (String city : new String[] { "101", "102", "103", "104", "201", "202", "203", "204", "301", "302", "303", "401", "402" }) {
			if (new JSONObject(post(HttpUtils.liveplayinfo, "region_type", city)).getJSONArray("data").length() == 0) {
				filter(main, R.id.livetextview_one, R.id.leftlistview_dialog, city.charAt(0) - '1', R.id.rightlistview_dialog, city.charAt(2) - '1');
				assertEquals(View.VISIBLE, main.findViewById(R.id.shownull_layout).getVisibility());
				assertEquals("暂无直播商品", text(main, R.id.nulltextviewone));
				return;
			}
		}
		throw new AssertionError("every city has a listing");
	}

	/** The region-tab live list (LiveplayFragment with ItemFragment pages; no screen attaches it today) in a host of its own. */
	@Test
	public void liveListByRegionTabs() throws Exception {
		live(other("13800010105", "茶叶卖家", true), "香港茶叶", "103", "6", time(5 * 3600000L + 4000), "茶叶", "盒", "80", "7", "2", "");
		as("13800010104", "0");
		// A bare FragmentActivity hosts the fragment, since no app screen does.
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		// left before the regions have answered: nothing is built for it
		LiveplayFragment tabs = new LiveplayFragment();
		fm.beginTransaction().add(android.R.id.content, tabs).commitNow();
		// Removed before settle(), so the region answer arrives for a fragment already gone.
		fm.beginTransaction().remove(tabs).commitNow();
		settle();
		// its pages go and come back with its view, and a pull refreshes a page
		tabs = new LiveplayFragment();
		fm.beginTransaction().add(android.R.id.content, tabs).commitNow();
		settle();
		// Detaching and attaching destroys and rebuilds the view, so the pager and its pages must
		// come back with it.
		fm.beginTransaction().detach(tabs).commitNow();
		fm.beginTransaction().attach(tabs).commitNow();
		settle();
		ViewPager pager = tabs.getView().findViewById(R.id.liveplay_viewpager);
		assertTrue(pager.getChildCount() > 0);
		View pull = pager.getChildAt(0).findViewById(R.id.liveplay_refresh_view);
		pullDown(pull);
		assertEquals("刷新成功", ((TextView) field(pull, "headView")).getText().toString());
	}

	@Test
	public void listingDetail() throws Exception {
		signIn("13800010201", "详情卖家", true);
		String end = time(6 * 3600000L + 1000);
		// Keys run name, rule, price, currency id, stock, pictures: the scarf has stock 4 and two
		// pictures, the gloves stock 0 and none.
		String id = live("13800010201", "爱丁堡羊绒", "201", "2", end, "羊绒围巾", "灰色", "120", "3", "4", PNG + "," + PNG,
				"手套", "黑色", "30", "2", "0", "");
		for (String content : new String[] { "欢迎下单", "今晚发货" }) {
			post(HttpUtils.livecomment_post, "phoneid", "13800010201", "goodid", id, "content", content, "pid", "0");
		}
		signIn("13800010202", "看详情", false);
		// a detail that can't load closes its loading dialog and says so; 下单 and 联系 wait for it
		LivePlayInfoActivity[] none = new LivePlayInfoActivity[1];
		offline(() -> none[0] = Robolectric.buildActivity(LivePlayInfoActivity.class, new Intent().putExtra("liveid", id)).setup().get());
		assertEquals("加载失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertNull(LoadingDialog.mydialog);
		click(none[0], R.id.liveplayOrder);
		click(none[0], R.id.playinfo_chart);
		// Neither 下单 nor 联系 starts an activity while no detail has loaded.
		assertNull(shadowOf(none[0]).getNextStartedActivity());
		LivePlayInfoActivity d = detail(liveTab("13800010202", "0"), end);
		// "共2条评论" counts the two comments posted above, and 成交 is zero before any order.
		assertEquals("详情卖家|爱丁堡羊绒街|爱丁堡羊绒|成交：0次|共2条评论", texts(d, R.id.playinfo_username, R.id.playinfo_address,
				R.id.liveplayinfo_miaosu, R.id.playinfo_chengjiao, R.id.livecomment_counts));
		assertTrue(text(d, R.id.playinfo_time).matches("直播时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		List<View> items = rows(d, R.id.liveplay_scrollviewlist);
		// Currency id "3" shows as 英镑, and the picture count comes from the two PNGs.
		assertEquals("羊绒围巾|商品规格：灰色|可购数量：4|心里价位：英镑120|共2张图片", texts(items.get(0), R.id.liveinfoitem_titlename,
				R.id.liveinfoitem_size, R.id.liveinfoitem_buyernum, R.id.liveinfoitem_price, R.id.liveplaypic_count));
		// The item with stock 4 hides the corner image, and the gloves with stock 0 show it.
		assertEquals(View.GONE, find(items.get(0), R.id.infojiaobiao_imageview).getVisibility());
		assertEquals(View.VISIBLE, find(items.get(1), R.id.infojiaobiao_imageview).getVisibility());

		click(items.get(0), R.id.liveinfoitem_imageview);
		NeedPhotoinfoActivity photos = next(d, NeedPhotoinfoActivity.class);
		assertEquals(2, ((AdapterView<?>) photos.findViewById(R.id.needpic_horizontallistview)).getAdapter().getCount());
	}

	@Test
	public void collectFromDetailAndList() throws Exception {
		signIn("13800010301", "收藏卖家", true);
		String end = time(7 * 3600000L + 1000);
		live("13800010301", "巴黎香水", "203", "1", end, "香水", "50ml", "90", "4", "3", "");
		signIn("13800010302", "收藏买家", false);
		ListView list = liveTab("13800010302", "0");
		int row = ends(list).indexOf(end);
		click(cell(list, row), R.id.collection_liveidimg);
		View v = cell(list, row);
		assertEquals("(1)", text(v, R.id.liveplay_collecon_num));
		assertEquals(R.drawable.shoucanselect, drawable(v, R.id.collection_liveidimg));

		LivePlayInfoActivity d = detail(list, end);
		assertEquals(R.drawable.shoucanselect, drawable(d, R.id.shoucang_imageview));
		click(d, R.id.shoucan_linearlayout);
		assertEquals(R.drawable.shoucanwhite, drawable(d, R.id.shoucang_imageview));
		pullDown(find(list.getContext(), R.id.liveplay_refresh_view));
		assertEquals("(0)", text(cell(list, ends(list).indexOf(end)), R.id.liveplay_collecon_num));

		click(detail(list, end), R.id.shoucan_linearlayout);
		assertEquals(R.drawable.shoucanselect, drawable(detail(liveTab("13800010302", "0"), end), R.id.shoucang_imageview));
	}

	@Test
	public void orderDirectly() throws Exception {
		signIn("13800010401", "下单卖家", true);
		String endA = time(8 * 3600000L + 1000), endB = time(8 * 3600000L + 2000);
		live("13800010401", "首尔面膜", "102", "1", endA, "面膜", "10片", "100", "6", "5", "");
		live("13800010401", "东京相机", "101", "4", endB, "相机", "黑", "1000", "5", "2", "", "镜头", "50mm", "300", "2", "3", "",
				"电池", "大", "20", "1", "0", "");
		// The seller, signed in with flag "1", is refused when ordering from their own listing;
		// click returns the message shown.
		assertEquals("自己发布的产品不可以自己下单", click(detail(liveTab("13800010401", "1"), endB), R.id.liveplayOrder));

		signIn("13800010402", "下单买家", false);
		ListView list = liveTab("13800010402", "0");
		LivePlayInfoActivity a = detail(list, endA);
		// Two items are chosen on listing A and the screen is closed, so listing B below must
		// start from zero.
		click(rows(a, R.id.liveplay_scrollviewlist).get(0), R.id.liveinfoitem_add);
		click(rows(a, R.id.liveplay_scrollviewlist).get(0), R.id.liveinfoitem_add);
		a.finish();

		LivePlayInfoActivity d = detail(list, endB);
		// Ordering with nothing chosen is refused with this message.
		assertEquals("商品已卖完", click(d, R.id.liveplayOrder));
		List<View> items = rows(d, R.id.liveplay_scrollviewlist);
		View camera = items.get(0), lens = items.get(1), battery = items.get(2);
		// Minus at zero leaves the quantity at zero.
		click(camera, R.id.liveinfoitem_jian);
		assertEquals("0", text(camera, R.id.liveinfoitem_number));
		// The lens has stock 3: three adds pass silently, and the fourth is refused at 3.
		for (int i = 0; i < 3; i++) {
			assertEquals(null, click(lens, R.id.liveinfoitem_add));
		}
		assertEquals("数量已达上限", click(lens, R.id.liveinfoitem_add));
		assertEquals("3", text(lens, R.id.liveinfoitem_number));
		click(lens, R.id.liveinfoitem_jian);
		// The battery has stock 0, so even the first add is refused.
		assertEquals("数量已达上限", click(battery, R.id.liveinfoitem_add));
		assertEquals("0", text(battery, R.id.liveinfoitem_number));
		// the lens row's view bound for the battery shows the battery's quantity, then its own again
		ListView shown = (ListView) find(d, R.id.liveplay_scrollviewlist);
		// Rebinding one view for another position must show that position's quantity and not leave
		// the previous one.
		assertEquals("0", text(shown.getAdapter().getView(2, lens, shown), R.id.liveinfoitem_number));
		assertEquals("2", text(shown.getAdapter().getView(1, lens, shown), R.id.liveinfoitem_number));
		assertEquals("￥4260.0|共2件商品", texts(d, R.id.playinfo_allprice, R.id.playinfo_shopnums));

		// The order uses the lens count of 2; the detail finishes and hands the counts as "0,2,0",
		// one entry per item in order.
		assertEquals("下单成功！", click(d, R.id.liveplayOrder));
		assertTrue(d.isFinishing());
		OrderInfoActivity o = next(d, OrderInfoActivity.class);
		assertEquals("0,2,0", o.getIntent().getStringExtra("count"));
		assertEquals("￥4260.0", text(o, R.id.orderinfo_allprices));
		List<View> lines = rows(o, R.id.orderinfo_listview);
		// The order screen lists only items with a nonzero count.
		assertEquals(1, lines.size());
		assertEquals("镜头|购买数量：2", texts(lines.get(0), R.id.liveiteminfo_title, R.id.liveiteminfo_nums));
	}

	@Test
	public void confirmAddressAndPay() throws Exception {
		signIn("13800010501", "付款卖家", true);
		String end = time(9 * 3600000L + 1000);
		live("13800010501", "米兰皮鞋", "204", "2", end, "皮鞋", "42码", "800", "4", "2", "", "鞋油", "黑", "10", "1", "9", "");
		signIn("13800010502", "付款买家", false);
		LivePlayInfoActivity d = detail(liveTab("13800010502", "0"), end);
		for (View item : rows(d, R.id.liveplay_scrollviewlist)) {
			// One of each item is chosen, so the order holds two lines.
			click(item, R.id.liveinfoitem_add);
		}
		click(d, R.id.liveplayOrder);
		OrderInfoActivity o = next(d, OrderInfoActivity.class);
		assertEquals(2, rows(o, R.id.orderinfo_listview).size());
		assertEquals("共2件，总金额|￥6250.0", texts(o, R.id.orderinfo_ordernums, R.id.orderinfo_allprices));
		// Paying before an address is chosen is refused.
		assertEquals("收货地址不能为空", click(o, R.id.orderinfo_pay));

		click(o, R.id.orderinfo_adrlayout);
		// The address screen is started for a result, so it is built from that exact intent and
		// its result is delivered back by hand below.
		Intent select = shadowOf(o).getNextStartedActivityForResult().intent;
		ActivityController<SelectAddressActivity> sc = Robolectric.buildActivity(SelectAddressActivity.class, select).setup();
		settle();
		for (String name : new String[] { "王一", "王二" }) {
			click(sc.get(), R.id.titlebar_right_imagebutton);
			// Pausing before the add screen and resuming after it lets the address list run
			// onResume again with each saved address.
			sc.pause();
			AddAddressActivity add = next(sc.get(), AddAddressActivity.class);
			type(add, R.id.addaddress_name, name);
			type(add, R.id.addaddress_phone, "13912345678");
			type(add, R.id.addaddress_jiedao, name + "路8号");
			click(add, R.id.title_button_right);
			sc.resume();
			settle();
		}
		((ListView) sc.get().findViewById(R.id.listview_id)).performItemClick(null, 1, 1);
		shadowOf(o).receiveResult(select, shadowOf(sc.get()).getResultCode(), shadowOf(sc.get()).getResultIntent());
		assertEquals("收货人：王二", text(o, R.id.orderinfo_name));

		click(o, R.id.orderinfo_pay);
		// payToast reads the payment outcome; a failed payment leaves the order waiting for
		// payment.
		assertEquals("支付失败，订单待付款", payToast());

		View row = tab(liveOrders("13800010502"), 0).get(0);
		assertEquals("北京市北京市东城区王二路8号|总价：￥6250.00|付款", texts(row, R.id.liveplay_add_res, R.id.allprice_tv, R.id.liveplayitem_playmoney));
		// The unpaid order sits in tab 0 with its pay button, and retrying from there fails the
		// same way.
		assertEquals(View.VISIBLE, find(row, R.id.livepay_layout).getVisibility());
		click(row, R.id.liveplayitem_playmoney);
		assertEquals("支付失败，订单待付款", payToast());
	}

	@Test
	public void liveOrderLife() throws Exception {
		String seller = "13800010601", buyer = "13800010602";
		signIn(seller, "发货卖家", true);
		String end = time(10 * 3600000L + 1000);
		String id = live(seller, "纽约球鞋", "301", "2", end, "球鞋", "43", "1000", "4", "3", "", "袜子", "白", "100", "1", "5", "");
		signIn(buyer, "买手买家", true);
		// Two paid orders: one buys both items, the other only the socks; that one is refunded
		// near the end.
		paidOrder(buyer, id, "1,1");
		String refunded = paidOrder(buyer, id, "0,1");

		DirectorderActivity orders = liveOrders(seller);
		View row = tab(orders, 1).get(1);
		assertEquals("买家：", text(row, R.id.liveplayitem_userfalg));
		click(row, R.id.live_item_left_btn);
		View uploadRow = row;
		// Storage is set as mounted before next() builds the upload screen, which picks pictures
		// from it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UploadpicturesActivity up = next(orders, UploadpicturesActivity.class);
		// Uploading with no picture is refused.
		assertEquals("商品图片至少一张", click(up, R.id.up_photobtn));
		// Each of the three picture grids gets one gallery picture: tap cell 0, pick Photo in the
		// popup, answer the gallery with a content URI, then answer the next activity started for
		// a result.
		for (int grid : new int[] { R.id.Scrollgridview1, R.id.Scrollgridview2, R.id.Scrollgridview3 }) {
			((AdapterView<?>) up.findViewById(grid)).performItemClick(null, 0, 0);
			click(popup(), R.id.item_popupwindows_Photo);
			Intent gallery = shadowOf(up).getNextStartedActivityForResult().intent;
			shadowOf(up).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
			shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		}
		assertEquals("上传成功！", click(up, R.id.up_photobtn));
		assertTrue(backend.messagesFor(buyer).contains("您有订单已买到，请注意查收"));

		orders = liveOrders(buyer);
		// The buyer asks for a refund on this order and confirms the dialog; a reopened screen
		// shows the request pending.
		click(tab(orders, 1).get(0), R.id.live_shenqing_btn);
		dialogOk();
		assertEquals("订单申请退款中…", text(tab(liveOrders(buyer), 1).get(0), R.id.playitem_tv_left));
		// the purchase bound into the seller's row view shows no upload button
		ListView accepted = (ListView) tab(orders, 1).get(0).getParent();
		assertEquals(View.GONE, find(accepted.getAdapter().getView(0, uploadRow, accepted), R.id.live_item_left_btn).getVisibility());
		row = tab(orders, 2).get(0);
		// Once pictures are uploaded the buyer's row offers viewing them, three in all, one per
		// grid.
		assertEquals("查看图片", text(row, R.id.live_item_left_btn));
		click(row, R.id.live_item_left_btn);
		NeedPhotoinfoActivity photos = next(orders, NeedPhotoinfoActivity.class);
		assertEquals(3, ((AdapterView<?>) photos.findViewById(R.id.needpic_horizontallistview)).getAdapter().getCount());

		orders = liveOrders(seller);
		click(tab(orders, 2).get(0), R.id.live_item_left_btn);
		// The seller enters an express number in the dialog; shipping notifies the buyer and shows
		// the number in the tracking list.
		type(ShadowDialog.getLatestDialog(), R.id.dialog_editcontent, "SF1234567");
		dialogOk();
		assertTrue(backend.messagesFor(buyer).contains("您有订单已发货，请注意查收"));
		click(tab(orders, 3).get(0), R.id.live_item_left_btn);
		ListView track = next(orders, ExpressdeliveryActivity.class).findViewById(R.id.kuaidi_listview);
		assertEquals("买手已发货，快递单号：SF1234567", text(cell(track, 1), R.id.logistics_info));
		assertEquals("等待买家确定收货", text(tab(orders, 4).get(0), R.id.playitem_tv_left));

		orders = liveOrders(buyer);
		row = tab(orders, 4).get(0);
		assertEquals("确认收货", text(row, R.id.live_item_left_btn));
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a device writing 8.611 for 8611
		try {
			assertEquals("收货成功！", click(row, R.id.live_item_left_btn));
		} finally {
			// The default locale goes back even when the assertion fails, so later tests format
			// numbers as usual.
			Locale.setDefault(device);
		}
		click(tab(orders, 5).get(0), R.id.live_pinjia_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.dialog_pingjiacontent, "鞋很好");
		// Picks the good rating before confirming, which adds to the listing's 好评 count.
		click(dialog, R.id.dialog_good);
		dialogOk();
		assertEquals("已评价", text(tab(liveOrders(buyer), 5).get(0), R.id.live_pinjia_button));
		LivePlayInfoActivity d = detail(liveTab(buyer, "1"), end);
		// One deal and one good rating come from the received order, and one 弃单 from the order
		// under refund.
		assertEquals("好评：1次|成交：1次|弃单：1次", texts(d, R.id.playinfo_haoping, R.id.playinfo_chengjiao, R.id.playinfo_qidang));

		// the operator grants the refund: the order closes into 已完成, marked refunded, and is no deal
		backend.grantUndo(refunded);
		row = tab(liveOrders(buyer), 5).get(0);
		assertEquals("已完成申请撤销（退款）订单", text(row, R.id.live_havefinish_tv));
		assertEquals(View.VISIBLE, find(row, R.id.live_havefinish_tv).getVisibility());
		// signed in as a requester, each finished order bound into the seller's row view shows the seller
		View sellerRow = tab(liveOrders(seller), 5).get(0);
		as(buyer, "0");
		DirectorderActivity requester = Robolectric.buildActivity(DirectorderActivity.class).setup().get();
		settle();
		ListView done = (ListView) tab(requester, 5).get(0).getParent();
		// Each finished order rebound into the seller's row view must show the seller's name, not
		// leave the earlier view's text.
		for (int i = 0; i < done.getAdapter().getCount(); i++) {
			assertEquals("发货卖家", text(done.getAdapter().getView(i, sellerRow, done), R.id.liveplayitem_username_tv));
		}
		d = detail(liveTab(buyer, "1"), end);
		// The refunded order is not counted as a deal, so 成交 stays at 1.
		assertEquals("成交：1次", text(d, R.id.playinfo_chengjiao));

		as(seller, "1");
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		settle();
		// The balance shows with a dot and two decimals, checking that the amount credited at the
		// German-locale receipt arrived whole.
		assertEquals("当前账户余额：￥8611.00", text(wallet, R.id.allmy_money));
	}

	@Test
	public void twoReceiptsConfirmedAtOnce() throws Exception {
		String seller = "13800010611", buyer = "13800010612";
		signIn(seller, "红茶卖家", true);
		String id = live(seller, "伦敦红茶", "202", "2", time(10 * 3600000L + 2000), "红茶", "盒", "100", "1", "5", "");
		signIn(buyer, "红茶买家", true);
		// Each order gets pictures and an express number through direct posts, so both reach tab 4
		// waiting for receipt.
		for (String express : new String[] { "SF1", "SF2" }) {
			String number = paidOrder(buyer, id, "1");
			post(HttpUtils.photourl + "/home/index/live_uploadpic", "order_number", number, "goodspic", PNG, "packpic", PNG, "signpic", PNG);
			post(HttpUtils.expresslive, "live_order_number", number, "expresslive", express);
		}
		// both confirmed before either answer: each answer removes its own order
		List<View> rows = tab(liveOrders(buyer), 4);
		ListView received = (ListView) rows.get(0).getParent();
		// Both buttons are clicked before settle(), so the two confirmations are in flight
		// together.
		rows.get(0).findViewById(R.id.live_item_left_btn).performClick();
		rows.get(1).findViewById(R.id.live_item_left_btn).performClick();
		settle();
		assertEquals(0, received.getAdapter().getCount());
	}

	@Test
	public void myLiveListings() throws Exception {
		// soon ends two seconds after now, close enough for the test to wait it out.
		String seller = "13800010701", soon = time(2000);
		signIn(seller, "我的直播", true);
		// Already ended 30 minutes ago, so its row shows ended, has no cancel button, and sorts
		// last.
		live(seller, "悉尼蜂蜜", "401", "5", time(-1800000), "蜂蜜", "罐", "60", "1", "2", "");
		live(seller, "奥克兰羊毛", "402", "2", soon, "羊毛", "件", "500", "1", "1", "");
		String open = live(seller, "温哥华枫糖", "303", "5", time(5 * 3600000L + 120000), "枫糖", "瓶", "20", "2", "6", "");
		EdinburghtravelActivity main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get();
		settle();
		click(main, R.id.main_mine);
		click(main, R.id.myliveplay_layout);
		ActivityController<MyliveplayActivity> c = Robolectric.buildActivity(MyliveplayActivity.class, shadowOf(main).getNextStartedActivity()).create();
		ListView list = c.get().findViewById(R.id.listview_id);
		// the screen was opened two and a half minutes before the soon ending listing ends
		Field now = list.getAdapter().getClass().getDeclaredField("createdAt");
		now.setAccessible(true);
		now.set(list.getAdapter(), new Date(TIME.parse(soon).getTime() - 150000));
		c.start().resume().visible();
		settle();
		List<View> rows = rows(list, R.id.listview_id);
		// Rows run open (about five hours left), soon (150 s, shown as 2 minutes), then the ended
		// listing.
		assertEquals("直播倒计时：5小时", text(rows.get(0), R.id.myliveplay_item_time));
		assertEquals("直播倒计时：2分钟", text(rows.get(1), R.id.myliveplay_item_time));
		assertEquals("直播已结束", text(rows.get(2), R.id.myliveplay_item_time));
		assertEquals(View.GONE, find(rows.get(2), R.id.myliveplay_item_cancel).getVisibility());
		// the ended row's view bound for the listing with minutes left shows its buttons again
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
		assertEquals(View.VISIBLE, find(recycled, R.id.myliveplay_item_cancel).getVisibility());
		assertEquals(View.GONE, find(recycled, R.id.myliveplay_del).getVisibility());

		click(rows.get(0), R.id.myliveplay_item_bianji);
		WebView web = next(c.get(), mWebview.class).findViewById(R.id.webview_edit);
		// Editing opens the web view on the edit page for that listing's id.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("edit_live?live_id=" + open));

		click(rows.get(0), R.id.myliveplay_item_cancel);
		dialogOk();
		// Taking the listing down removes it from its city's listings, and the button turns to 上架.
		assertFalse(post(HttpUtils.liveplayinfo, "region_type", "303").contains("温哥华枫糖"));
		rows = rows(list, R.id.listview_id);
		assertEquals("上架", text(rows.get(0), R.id.myliveplay_item_cancel));
		click(rows.get(0), R.id.myliveplay_item_cancel);
		assertEquals("确定要上架直播？", dialogTitle());
		dialogOk();
		assertEquals("下架", text(rows(list, R.id.listview_id).get(0), R.id.myliveplay_item_cancel));
		assertTrue(post(HttpUtils.liveplayinfo, "region_type", "303").contains("温哥华枫糖"));

		click(rows(list, R.id.listview_id).get(1), R.id.myliveplay_item_cancel);
		dialogOk();
		// Sleeps until one second past soon's end (never a negative time), so re-listing it is
		// refused.
		Thread.sleep(Math.max(0, TIME.parse(soon).getTime() + 1000 - System.currentTimeMillis()));
		click(rows(list, R.id.listview_id).get(1), R.id.myliveplay_item_cancel);
		assertEquals("直播已结束，不能上架", dialogOk());

		click(rows(list, R.id.listview_id).get(2), R.id.myliveplay_del);
		// Deleting the ended row removes it from the server and from the adapter, leaving two
		// rows.
		assertEquals("删除成功", dialogOk());
		assertFalse(post(HttpUtils.myLiveString, "phone", seller).contains("悉尼蜂蜜"));
		assertEquals(2, list.getAdapter().getCount());
	}

	/** Confirms 删除 on these rows, one after the other, before any answer arrives. */
	private static void deleteAtOnce(View... rows) {
		// Clears toasts so showedToast only sees this round, and clicks each confirm without
		// settling, so all requests are in flight before any answer.
		ShadowToast.reset();
		for (View row : rows) {
			row.findViewById(R.id.myliveplay_del).performClick();
			find(ShadowDialog.getLatestDialog(), R.id.positiveButton).performClick();
		}
		settle();
	}

	@Test
	public void deleteEndedListingsAtOnce() throws Exception {
		String seller = "13800010711";
		signIn(seller, "删除直播", true);
		for (String honey : new String[] { "悉尼蜂蜜", "珀斯蜂蜜", "墨尔本蜂蜜" }) {
			live(seller, honey, "401", "5", time(-1800000), honey, "罐", "60", "1", "2", "");
		}
		MyliveplayActivity a = Robolectric.buildActivity(MyliveplayActivity.class).setup().get();
		settle();
		ListView list = a.findViewById(R.id.listview_id);
		View first = rows(list, R.id.listview_id).get(0);
		// 删除 confirmed twice on one row: the listing goes once, the server refuses the second
		deleteAtOnce(first, first);
		assertTrue(ShadowToast.showedToast("删除失败"));
		assertEquals(2, list.getAdapter().getCount());
		List<View> rows = rows(list, R.id.listview_id);
		// Two different rows deleted together must both go, each answer removing its own listing.
		deleteAtOnce(rows.get(0), rows.get(1));
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(post(HttpUtils.myLiveString, "phone", seller).contains("蜂蜜"));
	}
}
