/*
 * Drives the browsing screens under Robolectric against the test backend. Each test signs users
 * in, then seeds requests, collections, comments or live listings through HTTP posts or backend
 * calls. It then builds an activity, runs pending work with settle(), and checks what the views
 * show. The private helpers wrap these steps: need and live seed data, home opens the main screen,
 * drag and search drive gestures and input, and names, pictures and sharedFrom read a screen back.
 * The two tests that change backend state (the banner list, the version) put it back in finally
 * blocks, so later tests see the usual store.
 */
package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.soltenia.android.edinburghtravel.activity.BuyerInfoActivity;
import com.soltenia.android.edinburghtravel.activity.CommentActivity;
import com.soltenia.android.edinburghtravel.activity.EdinburghtravelActivity;
import com.soltenia.android.edinburghtravel.activity.IntothehallAvtivity;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.activity.SearchFragmentActivity;
import com.soltenia.android.edinburghtravel.fragment.SearchHomeFragment;
import com.soltenia.android.edinburghtravel.fragment.SearchLiveplayFragment;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.version.VersionUpdate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Browse the home grid, the hall, a request's detail, comments, collect, share, version, search. */
public class BrowseTest extends AppTest {

	/**
	 * Text that ends every share intent's EXTRA_TEXT; share() expects it after the fixed
	 * description on the home screen and after the listing content on a live detail.
	 */
	private static final String APP_LINK = "http://a.app.qq.com/o/simple.jsp?pkgname=com.soltenia.android.edinburghtravel";

	/** A request another user published, with two pictures (the form of the publish screen). */
	private static String need(String phone, String name, String type, String city, String price) throws Exception {
		// Sends two copies of PNG with the matching "png,png" type list, which is why a request's
		// carousel shows two dots in requestDetail. The count is fixed at 2 ("购买数量：2"). The
		// returned buyer_good_id is what the tests pass to collection, comment and detail intents;
		// getString throws if the answer lacks it.
		return new JSONObject(post(HttpUtils.buyerpublishpost, "buyer_phone", phone, "buyer_goods_name", name,
				"buyer_goods_rule", "规格", "buyer_good_type", type, "buyer_goods_imgs", PNG + "," + PNG, "ptype", "png,png",
				"buyer_goods_price", price, "buyer_goods_count", "2", "buyer_goods_region", city, "buyer_goods_pricetype", "1",
				"address_id", "1")).getString("buyer_good_id");
	}

	/** A live listing with one item, published by a shopper (through the backend, as its web page would). */
	private static String live(String shopper, String content, String itemName) {
		// The listing's start is one hour before now (now - 3600000 ms) and its end 24 hours after
		// (now + 86400000 ms), both in this format.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, String> item = new HashMap<>();
		item.put("name", itemName);
		item.put("price", "50");
		item.put("count", "3");
		long now = System.currentTimeMillis();
		return backend.publishLive(shopper, content, "爱丁堡王子街", "201", "2", f.format(new Date(now - 3600000)),
				f.format(new Date(now + 86400000)), Collections.singletonList(item));
	}

	private static void comment(String phone, String id, String content) throws Exception {
		post(HttpUtils.comment_post, "phoneid", phone, "goodid", id, "content", content, "pid", "0");
	}

	/** The request names a grid shows, without the " 我 想 要 " each cell starts with. */
	private static List<String> names(AdapterView<?> grid) {
		// Walks every adapter position through cell(), not only the laid-out children, so rows
		// past the screen are read too; for example " 我 想 要 格子裙" becomes "格子裙".
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(text(cell(grid, i), R.id.gridview_titlename).replace(" 我 想 要 ", ""));
		}
		return names;
	}

	private static EdinburghtravelActivity home() {
		// setup() runs create, start, resume and visible; settle() then lets the grid and banner
		// loads answer before the caller asserts.
		EdinburghtravelActivity main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get();
		settle();
		return main;
	}

	/** A finger dragged over a pull-to-refresh layout: down pulls to refresh, up loads more. */
	private static void drag(View v, float from, float to) {
		// Synthesizes one down, ten evenly spaced moves 10 ms apart, and an up at x = 100. For
		// example, from 100 to 700 moves in 60 px steps (160, 220, … 700) and lifts at t + 200 ms;
		// settle() then lets the refresh or load-more request finish.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
		settle();
	}

	/** Number of pictures a carousel (CycleViewPager) shows: one dot each. */
	private static int pictures(Activity a) {
		// Counts the children of the carousel view's second child, the dot strip; if the layout
		// puts the indicator at another index, this count reads the wrong group.
		View cycle = a.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content).getView();
		return ((ViewGroup) ((ViewGroup) cycle).getChildAt(1)).getChildCount();
	}

	private static void send(CommentActivity c, String content) {
		type(c, R.id.comment_content, content);
		c.findViewById(R.id.send_commentbtn).performClick();
		settle();
	}

	private static Intent sharedFrom(Activity a) {
		a.findViewById(R.id.titlebar_right_imagebutton).performClick();
		// The title bar's right button must start a chooser; both action checks fail the test
		// before the inner ACTION_SEND intent is returned for the caller's subject and text
		// checks.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private static void search(SearchFragmentActivity s, String keyword) {
		EditText box = s.findViewById(R.id.search_edit_content);
		box.setText(keyword);
		// Calls onEditorAction with IME_ACTION_SEARCH, the path the keyboard's search key takes,
		// so the editor listener runs the search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void browseHome() throws Exception {
		signIn("13500000101", "发布者甲", false);
		// Twenty-one scarves plus the skirt make 22 requests, two more than the first page of 20
		// holds; the newest, the skirt, comes first and scarf 21 second.
		for (int i = 1; i <= 21; i++) {
			need("13500000101", "苏格兰围巾" + i, "服饰鞋包", "201", String.valueOf(10 * i));
		}
		String skirt = need("13500000101", "格子裙", "服饰鞋包", "202", "300");
		// The publisher collects the skirt once and comments twice, so its cell should read "(1)"
		// for collections and "(2)" for comments.
		post(HttpUtils.collection, "phoneid", "13500000101", "collection_publishid", skirt);
		comment("13500000101", skirt, "要大码");
		comment("13500000101", skirt, "红色");
		signIn("13500000102", "浏览者乙", false);
		EdinburghtravelActivity main = home();
		assertEquals(3, pictures(main));
		GridView grid = main.findViewById(R.id.home_gridview);
		assertEquals(20, grid.getAdapter().getCount());
		View first = cell(grid, 0);
		assertEquals(" 我 想 要 格子裙", text(first, R.id.gridview_titlename));
		assertEquals("人民币300", text(first, R.id.gridview_price));
		assertTrue(text(first, R.id.homeitem_times).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("(1)", text(first, R.id.home_shoucanum));
		assertEquals("(2)", text(first, R.id.homeitem_commentbtn));
		assertEquals("苏格兰围巾21", names(grid).get(1));

		// Published after the grid loaded, so only the pull-down refresh below can bring it in;
		// the refresh reloads page one, keeping 20 cells with the sweater first.
		need("13500000101", "羊绒毛衣", "服饰鞋包", "201", "800");
		View pull = main.findViewById(R.id.home_refresh_view);
		drag(pull, 100, 700);
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals("羊绒毛衣", names(grid).get(0));
		// Moves to the last of the 20 cells and drains the main looper so the grid sits at its end
		// before the pull-up starts.
		grid.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		offline(() -> drag(pull, 700, 100)); // a failed load-more: the same page comes with the next one
		drag(pull, 700, 100);
		// After the refresh there are 23 requests (sweater, skirt, 21 scarves), so page two holds
		// the three oldest scarves at positions 20 to 22; a second page requested twice would
		// break this slice.
		assertEquals("[苏格兰围巾3, 苏格兰围巾2, 苏格兰围巾1]", names(grid).subList(20, 23).toString());
	}

	@Test
	public void homeWithoutNetwork() throws Exception {
		signIn("13500000151", "断网者", false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection, so the main screen shows the
		// disconnection alert and loads nothing into the grid.
		shadowOf(cm).setActiveNetworkInfo(null);
		EdinburghtravelActivity main = home();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接断开，请检查网络", shadowOf(alert).getMessage().toString());
		assertEquals(0, ((GridView) main.findViewById(R.id.home_gridview)).getAdapter().getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void homeWhenBannersFailOrAreNone() throws Exception {
		signIn("13500000152", "无轮播者", false);
		need("13500000152", "燕麦饼干", "食品保健", "201", "30");
		// Cleared so the toast read below can only come from this offline load.
		ShadowToast.reset();
		offline(() -> home());
		// The failed load must close the static loading dialog, or the next screen would find it
		// still set.
		assertNull(LoadingDialog.mydialog);
		assertEquals("加载失败，请重试！", ShadowToast.getTextOfLatestToast());
		// no banner at all: the home grid loads as usual
		List<Object> banners = (List<Object>) field(field(backend, "store"), "banners");
		List<Object> kept = new ArrayList<>(banners);
		banners.clear();
		try {
			assertEquals("燕麦饼干", names((GridView) home().findViewById(R.id.home_gridview)).get(0));
			assertNull(LoadingDialog.mydialog);
		} finally {
			banners.addAll(kept);
		}
	}

	@Test
	public void hallFilterAndSort() throws Exception {
		signIn("13500000201", "发布者丁", false);
		// Three watches and one cream go to city "402" and the mask to "401"; w1 gets a collection
		// and w2 a comment so the sorts below can tell them apart.
		String w1 = need("13500000201", "手表甲", "手表首饰", "402", "100");
		String w2 = need("13500000201", "手表乙", "手表首饰", "402", "200");
		need("13500000201", "手表丙", "手表首饰", "402", "300");
		need("13500000201", "面霜丁", "化妆品", "402", "400");
		need("13500000201", "面膜戊", "化妆品", "401", "500");
		post(HttpUtils.collection, "phoneid", "13500000201", "collection_publishid", w1);
		comment("13500000201", w2, "防水吗");
		signIn("13500000202", "浏览者戊", false);
		EdinburghtravelActivity main = home();
		main.findViewById(R.id.Intothehallbtn).performClick();
		IntothehallAvtivity hall = next(main, IntothehallAvtivity.class);
		GridView grid = hall.findViewById(R.id.into_gridview);
		// With no filter the newest request, the mask published last, comes first.
		assertEquals("面膜戊", names(grid).get(0));

		choose(hall, R.id.intotextview_one, R.id.leftlistview_dialog, 3); // 大洋洲
		popupRow(R.id.rightlistview_dialog, 1); // 奥克兰
		assertEquals("[面霜丁, 手表丙, 手表乙, 手表甲]", names(grid).subList(0, 4).toString());
		assertFalse(names(grid).contains("面膜戊"));
		choose(hall, R.id.intotextview_two, R.id.shoptype_listview_dialog, 5); // 手表首饰
		assertEquals("手表丙", names(grid).get(0));
		assertFalse(names(grid).contains("面霜丁"));
		// Default puts the newest watch first, 发布 the oldest (甲), 收藏最多 the one collected once (甲),
		// and 评论最多 the one with the comment (乙).
		String[] firstBySort = { "手表丙", "手表甲", "手表甲", "手表乙" }; // 默认, 发布, 收藏最多, 评论最多
		for (int sort = 0; sort < 4; sort++) {
			choose(hall, R.id.intotextview_three, R.id.shoptype_listview_dialog, sort);
			assertEquals(firstBySort[sort], names(grid).get(0));
		}
		// The refresh runs while 评论最多 is still chosen, so 乙 staying first shows that a pull keeps
		// the city, type and sort picks.
		drag(hall.findViewById(R.id.into_refresh_view), 100, 700);
		assertEquals("手表乙", names(grid).get(0));

		choose(hall, R.id.intotextview_one, R.id.leftlistview_dialog, 3);
		popupRow(R.id.rightlistview_dialog, 0); // 悉尼, the type filter cleared
		assertEquals("面膜戊", names(grid).get(0));
		// With the city just reset, no request has type row 2, so the empty layout replaces the
		// refresh view.
		choose(hall, R.id.intotextview_two, R.id.shoptype_listview_dialog, 2); // 母婴用品: nothing
		assertEquals(View.VISIBLE, hall.findViewById(R.id.intoshownull_layout).getVisibility());
		assertEquals(View.GONE, hall.findViewById(R.id.into_refresh_view).getVisibility());

		List<String> cameras = new ArrayList<>();
		// Twenty-two cameras, two more than a page, all newer than every earlier request in this
		// test.
		for (int i = 1; i <= 22; i++) {
			cameras.add("相机" + i);
			need("13500000201", "相机" + i, "数码电子", "401", "90");
		}
		choose(hall, R.id.intotextview_two, R.id.shoptype_listview_dialog, 3); // 数码电子: 22 rows, 20 a page
		// Each sort pick reloads page one (20 rows), then a pull-up at the end adds page two. The
		// loop ends under 发布, so the final list must hold all 22 cameras in publishing order, with
		// nothing carried over from the default sort's pages.
		for (int sort = 0; sort < 2; sort++) {
			choose(hall, R.id.intotextview_three, R.id.shoptype_listview_dialog, sort); // page 1 again
			assertEquals(20, grid.getAdapter().getCount());
			grid.setSelection(19);
			shadowOf(Looper.getMainLooper()).idle();
			drag(hall.findViewById(R.id.into_refresh_view), 700, 100);
		}
		assertEquals(cameras, names(grid)); // 发布: in publishing order, each row once
	}

	@Test
	public void requestDetail() throws Exception {
		signIn("13500000301", "求购者庚", false);
		// Sets the publisher's profile text, which the detail shows under the user name
		// (buysinfo_nameinfo).
		post(HttpUtils.edit_msg, "phone", "13500000301", "production", "常驻爱丁堡");
		comment("13500000301", need("13500000301", "城堡模型", "母婴用品", "201", "120"), "要原装");
		signIn("13500000302", "浏览者辛", false);
		EdinburghtravelActivity main = home();
		GridView grid = main.findViewById(R.id.home_gridview);
		// Cell 0 is the newest request, the castle model, so the detail below is that one.
		grid.performItemClick(cell(grid, 0), 0, 0);
		BuyerInfoActivity detail = next(main, BuyerInfoActivity.class);
		assertEquals(2, pictures(detail));
		assertEquals("城堡模型", text(detail, R.id.buysinfo_shoptitle));
		assertTrue(text(detail, R.id.buysinfo_times).startsWith("发布时间：20"));
		// The 商品规格 line shows the type sent as buyer_good_type, not the "规格" rule; region "201"
		// shows as 爱丁堡.
		assertEquals("商品规格：母婴用品", text(detail, R.id.buysinfo_size));
		assertEquals("预计价格：人民币120", text(detail, R.id.buysinfo_price));
		assertEquals("推荐地区：爱丁堡", text(detail, R.id.buysinfo_address));
		assertEquals("购买数量：2", text(detail, R.id.buysinfo_number));
		assertEquals("求购者庚", text(detail, R.id.buysinfo_username));
		assertEquals("常驻爱丁堡", text(detail, R.id.buysinfo_nameinfo));
		assertEquals("共1条评论", text(detail, R.id.comment_counts));
		assertEquals("要原装", text(cell((ListView) detail.findViewById(R.id.comment_listview), 0), R.id.comment_content3));

		// a request gone meanwhile: the loading dialog closes and chat waits for a detail
		BuyerInfoActivity gone = Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", "0")).setup().get();
		settle();
		assertNull(LoadingDialog.mydialog);
		// With no detail loaded, the chat button must start no activity.
		gone.findViewById(R.id.chartbuysbtn).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());

		// a loading dialog backed out of stays with its screen: the next screen shows its own
		Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", "0")).setup();
		Dialog left = ShadowDialog.getLatestDialog();
		left.cancel();
		Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", "0")).setup();
		assertNotSame(left, ShadowDialog.getLatestDialog());
		// Lets both pending loads answer inside this test.
		settle();
	}

	@Test
	public void comments() throws Exception {
		signIn("13500000401", "卖家壬", true);
		String liveId = live("13500000401", "爱丁堡羊绒直播", "羊绒围巾");
		String id = need("13500000401", "风笛", "数码电子", "201", "900");
		signIn("13500000402", "评论者癸", false);
		BuyerInfoActivity detail = Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
		settle();
		detail.findViewById(R.id.commentbutton).performClick();
		CommentActivity c = next(detail, CommentActivity.class);
		ListView list = c.findViewById(R.id.listview_id);
		// Before any comment the list is hidden and the two empty-state texts show instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("暂无评论", text(c, R.id.nulltextviewone));
		assertEquals("赶紧发表你的评论吧！", text(c, R.id.nulltextviewtwo));
		ShadowToast.reset();
		// An empty comment is refused with a toast and sends nothing, so the list stays hidden.
		send(c, "");
		assertEquals("发送不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getVisibility());
		send(c, "能带两个吗");
		assertEquals("评论者癸", text(cell(list, 0), R.id.comment_content1));
		assertEquals("能带两个吗", text(cell(list, 0), R.id.comment_content3));
		// Tapping a comment turns the next send into a reply to its author; the hint shows whom.
		list.performItemClick(cell(list, 0), 0, 0);
		assertEquals("回复：评论者癸", ((EditText) c.findViewById(R.id.comment_content)).getHint().toString());
		send(c, "一个就行");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("回复评论者癸", text(cell(list, 1), R.id.comment_content2));
		assertEquals("一个就行", text(cell(list, 1), R.id.comment_content3));
		// An effectively final copy for the lambda, since c is reassigned to the live comment
		// screen further down.
		CommentActivity page = c;
		offline(() -> send(page, "要发票"));
		assertEquals("评论失败，请重试！", ShadowToast.getTextOfLatestToast());
		// A failed send keeps the typed text in the box and adds no row.
		assertEquals("要发票", text(c, R.id.comment_content));
		assertEquals(2, list.getAdapter().getCount());

		LivePlayInfoActivity info = Robolectric.buildActivity(LivePlayInfoActivity.class, new Intent().putExtra("liveid", liveId)).setup().get();
		settle();
		// A listing with no comments shows "暂无评论" in place of a count.
		assertEquals("暂无评论", text(info, R.id.livecomment_counts));
		info.findViewById(R.id.livecommentbtn).performClick();
		c = next(info, CommentActivity.class);
		send(c, "几点开播");
		list = c.findViewById(R.id.listview_id);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("几点开播", text(cell(list, 0), R.id.comment_content3));
		// A freshly built detail is needed to read the new count; the instance opened earlier is
		// not checked.
		info = Robolectric.buildActivity(LivePlayInfoActivity.class, new Intent().putExtra("liveid", liveId)).setup().get();
		settle();
		assertEquals("共1条评论", text(info, R.id.livecomment_counts));
	}

	@Test
	public void collect() throws Exception {
		signIn("13500000501", "发布者子", false);
		String tea = need("13500000501", "茶具", "食品保健", "203", "150");
		// Published after the tea, so the perfume is cell 0 and the tea cell 1.
		need("13500000501", "香水", "化妆品", "203", "250");
		post(HttpUtils.collection, "phoneid", "13500000501", "collection_publishid", tea);
		signIn("13500000502", "收藏者丑", false);
		EdinburghtravelActivity main = home();
		GridView grid = main.findViewById(R.id.home_gridview);
		View perfume = cell(grid, 0);
		// The perfume starts at "(0)"; the click updates the same cell's count and star without a
		// reload.
		assertEquals("(0)", text(perfume, R.id.home_shoucanum));
		perfume.findViewById(R.id.home_shoucang_imageview).performClick();
		settle();
		assertEquals("(1)", text(perfume, R.id.home_shoucanum));
		assertEquals(R.drawable.shoucanselect, drawable(perfume, R.id.home_shoucang_imageview));

		grid.performItemClick(cell(grid, 1), 1, 1);
		BuyerInfoActivity detail = next(main, BuyerInfoActivity.class);
		// The tea's star is white for this user although its publisher collected it.
		assertEquals(R.drawable.shoucanwhite, drawable(detail, R.id.buyerinfo_shoucangimg));
		detail.findViewById(R.id.buyerinfo_shoucanlayout).performClick();
		settle();
		assertEquals(R.drawable.shoucanselect, drawable(detail, R.id.buyerinfo_shoucangimg));
		// Refreshing the home grid shows both collections made by this user, one from the grid and
		// one from the detail screen; the tea now has two.
		drag(main.findViewById(R.id.home_refresh_view), 100, 700);
		assertEquals("(1)", text(cell(grid, 0), R.id.home_shoucanum));
		assertEquals("(2)", text(cell(grid, 1), R.id.home_shoucanum));
		assertEquals(R.drawable.shoucanselect, drawable(cell(grid, 1), R.id.home_shoucang_imageview));
	}

	@Test
	public void share() throws Exception {
		signIn("13500000601", "卖家寅", true);
		String liveId = live("13500000601", "伦敦古董市集直播", "银勺");
		signIn("13500000602", "分享者卯", false);
		Intent send = sharedFrom(home());
		// The home screen's share uses the fixed app description, while a live detail puts the
		// listing's content first.
		assertEquals("旅淘淘", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("海淘代购，优选使用《旅淘淘》APP服务平台 " + APP_LINK, send.getStringExtra(Intent.EXTRA_TEXT));

		LivePlayInfoActivity info = Robolectric.buildActivity(LivePlayInfoActivity.class, new Intent().putExtra("liveid", liveId)).setup().get();
		settle();
		send = sharedFrom(info);
		assertEquals("旅淘淘", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("伦敦古董市集直播 " + APP_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void version() throws Exception {
		signIn("13500000701", "更新者辰", false);
		try {
			// A backend version of 1.01 makes the main screen start the VersionUpdate service;
			// 1.00 below starts nothing, and the finally block resets it to 1.0 for other tests.
			backend.setVersion("1.01");
			EdinburghtravelActivity main = home();
			Intent start = shadowOf(main).getNextStartedService();
			assertEquals(VersionUpdate.class.getName(), start.getComponent().getClassName());
			// Robolectric only records the start, so the service is built and started here to get
			// its dialog.
			Robolectric.buildService(VersionUpdate.class, start).create().startCommand(0, 1);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("发现新版本，是否下载更新？", text(dialog, R.id.titledialogs));
			// The positive button must open the download URL in an ACTION_VIEW intent.
			dialog.findViewById(R.id.positiveButton).performClick();
			Intent download = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(VersionUpdate.DOWNLOAD_URL, download.getDataString());

			backend.setVersion("1.00");
			assertNull(shadowOf(home()).getNextStartedService());
		} finally {
			backend.setVersion("1.0");
		}
	}

	@Test
	public void searchRequestsAndListings() throws Exception {
		signIn("13500000801", "卖家巳", true);
		live("13500000801", "高地特产直播", "高地蜂蜜礼盒");
		need("13500000801", "高地蜂蜜", "食品保健", "201", "66");
		signIn("13500000802", "搜索者午", false);
		EdinburghtravelActivity main = home();
		main.findViewById(R.id.titlebar_finish).performClick();
		SearchFragmentActivity s = next(main, SearchFragmentActivity.class);
		// Focus is set both for real and on the shadow so code reading getCurrentFocus gets the
		// search box rather than null.
		s.findViewById(R.id.search_edit_content).requestFocus();
		shadowOf(s).setCurrentFocus(s.findViewById(R.id.search_edit_content));
		ShadowToast.reset();
		// A keyword of only spaces counts as empty and is refused with a toast.
		search(s, "  ");
		assertEquals("输入框为空，请输入", ShadowToast.getTextOfLatestToast());

		search(s, "高地蜂蜜");
		ViewPager pages = s.findViewById(R.id.tabviewPager);
		// Page 0 of the tab pager holds the request results and page 1 the live listing results.
		View needs = pages.getChildAt(0), lives = pages.getChildAt(1);
		ListView found = needs.findViewById(R.id.listview_id);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("高地蜂蜜", text(cell(found, 0), R.id.homeitem_titlename));
		// Tapping a request result opens its detail with the same title.
		found.performItemClick(cell(found, 0), 0, 0);
		assertEquals("高地蜂蜜", text(next(s, BuyerInfoActivity.class), R.id.buysinfo_shoptitle));
		found = lives.findViewById(R.id.listview_id);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("卖家巳", text(cell(found, 0), R.id.liveplayitem_username));

		// A keyword matching nothing shows "无搜索内容" on both pages and hides the request list.
		search(s, "没有这种东西");
		assertEquals("无搜索内容", text(needs, R.id.nulltextviewone));
		assertEquals("无搜索内容", text(lives, R.id.nulltextviewone));
		assertEquals(View.GONE, needs.findViewById(R.id.listview_id).getVisibility());

		// a search screen closed while its search is under way: its answers are dropped, and the pages' static fields let the screen go
		ActivityController<SearchFragmentActivity> closed = Robolectric.buildActivity(SearchFragmentActivity.class).setup();
		shadowOf(closed.get()).setCurrentFocus(closed.get().findViewById(R.id.search_edit_content));
		type(closed.get(), R.id.search_edit_content, "高地蜂蜜");
		((EditText) closed.get().findViewById(R.id.search_edit_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		closed.pause().stop().destroy();
		settle();
		// The fields are static, so each is read with f.get(null); a failure names the fragment
		// and field still holding a reference.
		for (Class<?> page : new Class<?>[] { SearchHomeFragment.class, SearchLiveplayFragment.class }) {
			for (String name : new String[] { "context", "mListView", "adapter" }) {
				Field f = page.getDeclaredField(name);
				f.setAccessible(true);
				assertNull(page.getSimpleName() + "." + name, f.get(null));
			}
		}
	}
}
