/*
 * Drives the app's personal-area screens under Robolectric against the backend replacement:
 * profile edits, settings (about, version check, feedback, logout), collections, delivery
 * addresses, wallet withdrawals, chat entry points, the location shown on photo upload, and push
 * registration. Static helpers first build server-side state by posting to HttpUtils endpoints or
 * calling backend actor methods: a published need, a paid quote, a shipped order, a live listing.
 * Each test then signs in, opens screens and checks views, toasts, started intents and backend
 * records. List rows are only inspected through row(), which forces a layout so the row views
 * exist. Each test uses its own phone numbers, which keeps its records apart from other tests'
 * records in the static backend.
 */
package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.soltenia.android.edinburghtravel.activity.Aboutus_Activity;
import com.soltenia.android.edinburghtravel.activity.AddAddressActivity;
import com.soltenia.android.edinburghtravel.activity.BuyerInfoActivity;
import com.soltenia.android.edinburghtravel.activity.EdinburghtravelActivity;
import com.soltenia.android.edinburghtravel.activity.Feedback_Activity;
import com.soltenia.android.edinburghtravel.activity.LivePlayInfoActivity;
import com.soltenia.android.edinburghtravel.activity.LoginActivity;
import com.soltenia.android.edinburghtravel.activity.MyAddressActivity;
import com.soltenia.android.edinburghtravel.activity.MyMoneyActivity;
import com.soltenia.android.edinburghtravel.activity.MycollectionActivity;
import com.soltenia.android.edinburghtravel.activity.MyorderFragmentActivity;
import com.soltenia.android.edinburghtravel.activity.Personalinformation;
import com.soltenia.android.edinburghtravel.activity.RegisterActivity;
import com.soltenia.android.edinburghtravel.activity.SelectAddressActivity;
import com.soltenia.android.edinburghtravel.activity.SettingActivity;
import com.soltenia.android.edinburghtravel.activity.UploadpicturesActivity;
import com.soltenia.android.edinburghtravel.activity.YonghuxieyiActivity;
import com.soltenia.android.edinburghtravel.charting.MyChatActivity;
import com.soltenia.android.edinburghtravel.fragment.AlreadyshippedFragment;
import com.soltenia.android.edinburghtravel.fragment.ConnectedlistFragment;
import com.soltenia.android.edinburghtravel.selectaddress.WheelView;
import com.soltenia.android.edinburghtravel.utils.CustomDialog;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.TixianSucDialog;
import com.soltenia.android.edinburghtravel.version.VersionUpdate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Profile, settings, collections, addresses, wallet, feedback, chat, location, push. */
public class ProfileTest extends AppTest {

	/** A request published by phone; its buyer_good_id. */
	private static String need(String phone, String name) throws Exception {
		// Publishes with a fixed price of 100, price type 1 and region 101, and returns the
		// buyer_good_id of the JSON reply; a reply without that key throws JSONException and fails
		// the calling test.
		return new JSONObject(post(HttpUtils.buyerpublishpost, "buyer_phone", phone, "buyer_goods_name", name,
				"buyer_goods_price", "100", "buyer_goods_pricetype", "1", "buyer_goods_region", "101",
				"buyer_goods_imgs", "AAAA")).getString("buyer_good_id");
	}

	/** A shopper's quote on a request, paid by the requester: an order of 已接单. */
	private static String paidQuote(String shopper, String needId) throws Exception {
		// Quotes 300 with baojia_type 1; unlike need(), the id sits one level down, under "data",
		// as order_number.
		String number = new JSONObject(post(HttpUtils.accepOrder, "buyhand_phone", shopper, "goods_id", needId, "baojia", "300",
				"baojia_type", "1")).getJSONObject("data").getString("order_number");
		// Payment is recorded before returning, so callers get an order already in 已接单;
		// uploadShowsReportedLocation relies on that state to find the order on page 1.
		paidByPaymentService(number);
		return number;
	}

	/** The shopper uploads the purchase photos of the order and ships it (已发货). */
	private static String shipped(String number) throws Exception {
		// Takes and returns the order number so calls chain as shipped(paidQuote(...)); the photos
		// are posted before the express number SF2002.
		post(HttpUtils.buyhand_uploadpic, "order_number", number, "goodspic", "AAAA");
		post(HttpUtils.buyhand_express, "order_number", number, "express", "SF2002");
		return number;
	}

	/** A live listing of the shopper with one item of the given price (人民币). */
	private static String live(String shopper, String content, String price) {
		// Sets only name, price and count (stock 5); with pics absent, the backend draws a plain
		// picture.
		Map<String, String> item = new HashMap<>();
		item.put("name", content + "商品");
		item.put("price", price);
		item.put("count", "5");
		// The window runs from 2020 to 2099, so the listing is live whenever the tests run; the
		// address, city id 101 and good type 1 are fixed for every listing.
		return backend.publishLive(shopper, content, "东京银座", "101", "1", "2020-01-01 10:00:00", "2099-01-01 10:00:00",
				Collections.singletonList(item));
	}

	/** The rows of a list laid out at a fixed size, so they exist as views. */
	private static View row(ListView list, int position) {
		// A fixed 720 by 6000 exact layout is done on each call, so rows rebound after data
		// changes are laid out again before being read; a position past the laid-out rows gives
		// null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 6000);
		return list.getChildAt(position);
	}

	/**
	 * Shorthand for reading one text view inside a laid-out row.
	 */
	private static String rowText(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** Fills AddAddressActivity, turning the wheels to province, city and area, and saves. */
	private static String saveAddress(AddAddressActivity a, String name, int[] wheels, String street) {
		// The phone is the same for every address; the wheels are set by index, for example {2, 1,
		// 1} yields 广东省深圳市南山区 in the list.
		type(a, R.id.addaddress_name, name);
		type(a, R.id.addaddress_phone, "13912345678");
		((WheelView) a.findViewById(R.id.addaddress_province)).setCurrentItem(wheels[0]);
		((WheelView) a.findViewById(R.id.addaddress_city)).setCurrentItem(wheels[1]);
		((WheelView) a.findViewById(R.id.addaddress_area)).setCurrentItem(wheels[2]);
		type(a, R.id.addaddress_jiedao, street);
		// Returns the toast left by the save button, such as 保存成功.
		return click(a, R.id.title_button_right);
	}

	/** The list of one page of 我的订单, after that page has loaded. */
	private static ListView orderPage(int page, Class<?> type) {
		// Each call builds a fresh order screen; settle() lets the chosen page's fragment load
		// before it is searched by class, which does not depend on the order getFragments returns.
		// If no fragment of that class is attached, an AssertionError is thrown.
		MyorderFragmentActivity orders = Robolectric.buildActivity(MyorderFragmentActivity.class).setup().get();
		((ViewPager) orders.findViewById(R.id.myorder_viewpager)).setCurrentItem(page);
		settle();
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView().findViewById(R.id.orderlistview_id);
			}
		}
		throw new AssertionError("no page " + type);
	}

	/** The 我的 tab of a main screen. */
	private static View mineTab(EdinburghtravelActivity main) {
		// settle() must run before the lookup, or the fragment tagged "mine" may have no view yet;
		// the returned view is reused by callers after later pause and resume.
		main.findViewById(R.id.main_mine).performClick();
		settle();
		return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
	}

	/**
	 * Builds a new main screen on each call, so the tab reflects the currently signed-in user.
	 */
	private static View mineTab() {
		return mineTab(Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get());
	}

	@Test
	public void profileShowsAndNicknameChanges() throws Exception {
		// A user signed in with false sees the shopper registration entry and no live-play area;
		// walletWithdrawsToAlipay checks the reverse for a user created with true.
		signIn("13900000001", "赵一", false);
		ActivityController<EdinburghtravelActivity> main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup();
		View mine = mineTab(main.get());
		assertEquals("赵一", text(mine, R.id.mine_username));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myliveplay_register).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.myliveplay_layout).getVisibility());

		mine.findViewById(R.id.mine_userimageview).performClick();
		Personalinformation info = next(mine, Personalinformation.class);
		assertEquals("赵一", text(info, R.id.personal_nickname));
		type(info, R.id.personal_nickname, "赵二");
		type(info, R.id.personal_production, "常去东京");
		// The save both toasts 修改成功 and finishes the profile screen.
		assertEquals("修改成功", click(info, R.id.title_button_right));
		assertTrue(info.isFinishing());
		// Pausing and resuming makes the tab show the new nickname and introduction on the same
		// view that was read before.
		main.pause().resume();
		settle();
		assertEquals("赵二", text(mine, R.id.mine_username));
		assertEquals("常去东京", text(mine, R.id.mine_usernameinfo));
	}

	@Test
	public void settingsAboutVersionFeedbackLogout() throws Exception {
		signIn("13900000011", "钱一", false);
		View mine = mineTab();
		mine.findViewById(R.id.titlebar_right_imagebutton).performClick();
		SettingActivity setting = next(mine, SettingActivity.class);
		setting.findViewById(R.id.setting_aboutus).performClick();
		Aboutus_Activity about = next(setting, Aboutus_Activity.class);
		// The about screen shows the app's version as 1.00.
		assertEquals("1.00", text(about, R.id.versiontv));
		about.findViewById(R.id.about_yonghuxieyi).performClick();
		assertEquals("旅淘淘用户协议", text(next(about, YonghuxieyiActivity.class), R.id.titlebar_textview));

		// At the backend's default version this is the expected answer; the check below raises the
		// version and restores it in finally, so later tests see 1.0 again.
		assertEquals("已是最新版本", click(setting, R.id.setting_version));
		backend.setVersion("1.1");
		try {
			click(setting, R.id.setting_version);
			// The click only records a started VersionUpdate service; the test builds it from that
			// intent and issues a start command itself, since Robolectric does not run started
			// services.
			Robolectric.buildService(VersionUpdate.class, shadowOf(setting).getNextStartedService()).create().startCommand(0, 1);
			CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
			assertEquals("发现新版本，是否下载更新？", text(dialog, R.id.titledialogs));
			dialog.findViewById(R.id.positiveButton).performClick();
			// Confirming the dialog opens DOWNLOAD_URL as the data of the next activity.
			assertEquals(Uri.parse(VersionUpdate.DOWNLOAD_URL), shadowOf(setting).getNextStartedActivity().getData());
		} finally {
			backend.setVersion("1.0");
		}

		setting.findViewById(R.id.setting_feedback).performClick();
		assertEquals("意见反馈", text(next(setting, Feedback_Activity.class), R.id.titlebar_textview));
		// Logout finishes the settings screen and opens login with the phone already filled in.
		setting.findViewById(R.id.setting_logout).performClick();
		LoginActivity login = next(setting, LoginActivity.class);
		assertTrue(setting.isFinishing());
		assertEquals("13900000011", text(login, R.id.login_phone));
	}

	@Test
	public void feedbackSentWithPhoneOrEmailContactOnly() throws Exception {
		signIn("13900000012", "钱二", false);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_feedback).performClick();
		Feedback_Activity feedback = next(setting, Feedback_Activity.class);
		type(feedback, R.id.feed_content, "希望多些城市");
		// Each of these contacts gets the same refusal toast: empty, a bare word, an 11-digit
		// number beginning 12, an email without a domain, and a 10-digit number.
		for (String contact : new String[] { "", "qian2", "12345678901", "qian@", "1390000001" }) {
			type(feedback, R.id.feed_phone, contact);
			assertEquals("请输入正确的手机号或邮箱", click(feedback, R.id.title_button_right));
		}
		// None of the refused attempts closes the screen.
		assertTrue(!feedback.isFinishing());
		type(feedback, R.id.feed_phone, "qian@example.com");
		assertEquals("提交成功", click(feedback, R.id.title_button_right));
		assertTrue(feedback.isFinishing());
		// Feedback is stored as "phone|contact|advice"; filtering on this test's phone keeps other
		// tests' entries out, and a single entry shows no refused attempt was stored.
		assertEquals(Arrays.asList("13900000012|qian@example.com|希望多些城市"),
				backend.feedback().stream().filter(f -> f.startsWith("13900000012|")).toList());
	}

	@Test
	public void collectionsListDeleteAndOpen() throws Exception {
		// The requester publishes two needs and the shopper publishes two lives before the third
		// user signs in to collect them.
		String requester = other("13900000021", "孙一", false);
		String shopper = other("13900000022", "孙二", true);
		String bag = need(requester, "手袋");
		String watch = need(requester, "手表");
		String tokyo = live(shopper, "东京直播", "100");
		String paris = live(shopper, "巴黎直播", "200");
		signIn("13900000023", "孙三", false);
		// Collects 手袋 first, then 手表, by tapping the collect area on each detail screen.
		for (String id : new String[] { bag, watch }) {
			Activity detail = Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
			settle();
			click(detail, R.id.buyerinfo_shoucanlayout);
		}
		// Collects 东京直播 before 巴黎直播 in the same way on the live detail screens.
		for (String id : new String[] { tokyo, paris }) {
			Activity detail = Robolectric.buildActivity(LivePlayInfoActivity.class, new Intent().putExtra("liveid", id)).setup().get();
			settle();
			click(detail, R.id.shoucan_linearlayout);
		}

		View mine = mineTab();
		mine.findViewById(R.id.mycollection_layout).performClick();
		MycollectionActivity a = next(mine, MycollectionActivity.class);
		// manage mode left with the system back: the screen opens again in normal mode
		a.findViewById(R.id.title_button_right).performClick();
		// Back is pressed while still in manage mode; the rebuilt screen below must start again in
		// normal mode.
		a.onBackPressed();
		a = Robolectric.buildActivity(MycollectionActivity.class).setup().get();
		settle();
		ListView needs = a.findViewById(R.id.Mycollection_scrolview1);
		ListView lives = a.findViewById(R.id.Mycollection_scrolview2);
		// Both lists put the later collection first: 手表 is at row 0, and 巴黎直播 at row 0 of the
		// lives list.
		assertEquals(2, lives.getAdapter().getCount());
		assertEquals("手表", rowText(needs, 0, R.id.homeitem_titlename));
		assertEquals("手袋", rowText(needs, 1, R.id.homeitem_titlename));
		// In normal mode, tapping a need row opens its detail screen with the need id as the "id"
		// extra.
		needs.performItemClick(row(needs, 0), 0, 0);
		assertEquals(watch, shadowOf(a).getNextStartedActivity().getStringExtra("id"));
		lives.performItemClick(row(lives, 0), 0, 0);

		// The title button turns on manage mode, which shows a checkbox on the rows of both lists.
		a.findViewById(R.id.title_button_right).performClick();
		assertEquals(View.VISIBLE, row(needs, 0).findViewById(R.id.item_checkbox).getVisibility());
		assertEquals(View.VISIBLE, row(lives, 0).findViewById(R.id.collection_checkbox).getVisibility());
		// Selects 手表 (need row 0) and 东京直播 (live row 1); the counter sums both lists, giving 2.
		needs.performItemClick(row(needs, 0), 0, 0);
		lives.performItemClick(row(lives, 1), 1, 1);
		assertEquals("已选中2个收藏", text(a, R.id.colleantextview));
		assertEquals("删除收藏成功！", click(a, R.id.del_collectionbtn));
		// Deleting removes one row from each list and ends manage mode, so the checkboxes are
		// hidden again.
		assertEquals(1, needs.getAdapter().getCount());
		assertEquals(1, lives.getAdapter().getCount());
		assertEquals(View.GONE, row(needs, 0).findViewById(R.id.item_checkbox).getVisibility());
		((AdapterView<?>) row(lives, 0).findViewById(R.id.liveplay_horizontallistview)).performItemClick(null, 0, 0);
		assertEquals(paris, shadowOf(a).getNextStartedActivity().getStringExtra("liveid"));
		// With 手表 deleted, row 0 is now 手袋.
		needs.performItemClick(row(needs, 0), 0, 0);
		assertEquals(bag, next(a, BuyerInfoActivity.class).getIntent().getStringExtra("id"));
		// the heart un-collects the row's request and stays white when the rows are bound again
		click(row(needs, 0), R.id.shoucan_homelayout);
		assertEquals(R.drawable.shoucanwhite, drawable(row(needs, 0), R.id.home_shoucang_imageview));
		// Checks the server's collection list for this phone as well, not only the icon on screen.
		assertTrue(!post(HttpUtils.my_collection, "phoneid", "13900000023").contains("手袋"));
	}

	@Test
	public void addressesAddEditDefaultDelete() throws Exception {
		signIn("13900000031", "周一", false);
		View mine = mineTab();
		mine.findViewById(R.id.myaddress_layout).performClick();
		MyAddressActivity list = next(mine, MyAddressActivity.class);
		String[] names = { "周一", "周二" };
		int[][] wheels = { { 2, 1, 1 }, { 0, 0, 0 } };
		// Each round opens the add screen, which finishes the list; saving starts a new list
		// screen from the add screen, so list is replaced on each pass.
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.titlebar_right_imagebutton).performClick();
			AddAddressActivity add = next(list, AddAddressActivity.class);
			assertTrue(list.isFinishing());
			assertEquals("保存成功", saveAddress(add, names[i], wheels[i], "长安街" + i + "号"));
			list = next(add, MyAddressActivity.class);
		}
		ListView rows = list.findViewById(R.id.listview_id);
		// The first saved address is the default and shows the default mark; {0, 0, 0} gives
		// 北京市北京市东城区 for the second one.
		assertEquals("广东省深圳市南山区长安街0号", rowText(rows, 0, R.id.addressitem_address));
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.addressmorenpass).getVisibility());
		assertEquals("北京市北京市东城区长安街1号", rowText(rows, 1, R.id.addressitem_address));

		row(rows, 1).findViewById(R.id.writeaddress).performClick();
		AddAddressActivity edit = next(list, AddAddressActivity.class);
		assertEquals("周二", text(edit, R.id.addaddress_name));
		// Editing keeps the name and turns the area wheel to index 3, so row 1 becomes 海淀区 on the
		// same list view without a rebuild.
		assertEquals("保存成功", saveAddress(edit, "周二", new int[] { 0, 0, 3 }, "中关村3号"));
		assertEquals("北京市北京市海淀区中关村3号", rowText(rows, 1, R.id.addressitem_address));

		// Making row 1 the default moves 周二 to the top of the list, with the default mark.
		click(row(rows, 1), R.id.addressmorenrepass);
		assertEquals("周二", rowText(rows, 0, R.id.addressitem_name));
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.addressmorenpass).getVisibility());

		// Deleting asks for confirmation; dialogOk() confirms it and returns the toast.
		row(rows, 1).findViewById(R.id.deladdress).performClick();
		assertEquals("删除成功", dialogOk());
		list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		settle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("周二", rowText(rows, 0, R.id.addressitem_name));
	}

	@Test
	public void selectAddressWhenNoneThenChosen() throws Exception {
		signIn("13900000032", "周三", false);
		// The "fabu" value of selectadr opens the screen for choosing an address; with none saved,
		// the empty-state texts are shown.
		ActivityController<SelectAddressActivity> select = Robolectric.buildActivity(SelectAddressActivity.class,
				new Intent().putExtra("selectadr", "fabu")).setup();
		settle();
		assertEquals("暂无收货地址", text(select.get(), R.id.nulltextviewone));
		assertEquals("点击右上角添加收货地址", text(select.get(), R.id.nulltextviewtwo));
		select.get().findViewById(R.id.titlebar_right_imagebutton).performClick();
		AddAddressActivity add = next(select.get(), AddAddressActivity.class);
		// Wheels {3, 1, 2} give 浙江省宁波市鄞州区, as the chosen address shows below.
		assertEquals("保存成功", saveAddress(add, "周三", new int[] { 3, 1, 2 }, "天一广场"));
		assertTrue(add.isFinishing());
		// When the add screen is reached from selection, saving finishes it without starting a
		// list screen, unlike the path from MyAddressActivity.
		assertNull(shadowOf(add).getNextStartedActivity());
		// Resuming reloads the list, which replaces the empty-state layout.
		select.pause().resume();
		settle();
		ListView rows = select.get().findViewById(R.id.listview_id);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, select.get().findViewById(R.id.shownull_layout).getVisibility());
		// Choosing a row puts name and full address into a bundle under "bundle2" in the result
		// intent, then finishes the screen.
		rows.performItemClick(row(rows, 0), 0, 0);
		Bundle chosen = shadowOf(select.get()).getResultIntent().getBundleExtra("bundle2");
		assertEquals("周三", chosen.getString("name"));
		assertEquals("浙江省宁波市鄞州区天一广场", chosen.getString("address"));
		assertTrue(select.get().isFinishing());
	}

	/** Fills the withdrawal popup and sends it; the toast it left. */
	private static String withdraw(String account, String amount) {
		// Works on the popup the withdraw button opened; each call refills both fields, so one
		// popup serves several attempts.
		View popup = popup();
		type(popup, R.id.tixian_uesrname, account);
		type(popup, R.id.tixianmoney, amount);
		return click(popup, R.id.tixianokbutton_pay);
	}

	@Test
	public void walletWithdrawsToAlipay() throws Exception {
		// The shopper is credited through the order flow: need, paid quote, shipment, and then the
		// buyer's receipt with lastmoney 327, which gives the ￥327.00 balance below.
		String me = other("13900000042", "吴二", true);
		String quote = shipped(paidQuote(me, need(other("13900000041", "吴一", false), "围巾")));
		post(HttpUtils.buyer_getgoods, "order_number", quote, "lastmoney", "327");
		signIn(me, "吴二", false);
		View mine = mineTab();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myliveplay_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.myliveplay_register).getVisibility());
		mine.findViewById(R.id.myliveplay_money).performClick();
		MyMoneyActivity wallet = next(mine, MyMoneyActivity.class);
		// Withdrawing 100 leaves 327 − 100 = 227; rebuilding the screen shows that the server
		// holds the new balance too, not only the view.
		assertEquals("当前账户余额：￥327.00", text(wallet, R.id.allmy_money));
		wallet.findViewById(R.id.tixian_btn).performClick();
		withdraw("13911112222", "100");
		assertTrue(ShadowDialog.getLatestDialog() instanceof TixianSucDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("当前账户余额：￥227.00", text(wallet, R.id.allmy_money));
		wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		settle();
		assertEquals("当前账户余额：￥227.00", text(wallet, R.id.allmy_money));
	}

	@Test
	public void walletRefusesBadWithdrawals() throws Exception {
		signIn("13900000043", "吴三", false);
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		settle();
		// Top-up is not offered and only toasts a notice.
		assertEquals("抱歉，该功能暂未开放！", click(wallet, R.id.chongzhi_btn));
		wallet.findViewById(R.id.tixian_btn).performClick();
		// Empty account and empty or "." amounts are refused before anything else; "0" is refused
		// as a failed withdrawal.
		assertEquals("请输入支付宝账号！", withdraw("", "10"));
		assertEquals("请输入提现金额！", withdraw("wu@example.com", ""));
		assertEquals("请输入提现金额！", withdraw("wu@example.com", "."));
		assertEquals("提现失败，请重试！", withdraw("wu@example.com", "0"));
		// A bare word and an 11-digit number beginning 12 are both refused as account numbers.
		assertEquals("支付宝账号有误，请正确输入！", withdraw("wu3", "10"));
		assertEquals("支付宝账号有误，请正确输入！", withdraw("12345678901", "10"));
		// With a zero balance, 0.5 is over the limit and the toast reports the maximum as 0.0.
		assertEquals("抱歉，您提现金额大于账户余额，本次提现最多￥：0.0元", withdraw("wu@example.com", "0.5"));
		// No attempt opened the success dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void chatWithCounterpartFromDetailsAndOrderRows() throws Exception {
		String requester = other("13900000051", "郑一", false);
		String shopper = other("13900000052", "郑二", true);
		String watch = need(requester, "手表");
		String seoul = live(shopper, "首尔直播", "80");
		signIn("13900000053", "郑三", false);
		// The signed-in user becomes the requester of a shipped order with the shopper, so it
		// appears on the 已发货 page (index 3).
		shipped(paidQuote(shopper, need("13900000053", "相机")));

		Activity need = Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", watch)).setup().get();
		settle();
		// From a need's detail screen, the chat is titled with the requester's name.
		need.findViewById(R.id.chartbuysbtn).performClick();
		MyChatActivity chat = next(need, MyChatActivity.class);
		assertEquals("郑一", text(chat, R.id.titlebar_textview));
		type(chat, R.id.mychat_content, "还要吗？");
		chat.findViewById(R.id.mychat_send).performClick();
		// A sent message is shown as row 0 of the chat list.
		assertEquals("还要吗？", rowText((ListView) chat.findViewById(R.id.mychat_listview), 0, R.id.mychat_item_text));

		Activity live = Robolectric.buildActivity(LivePlayInfoActivity.class, new Intent().putExtra("liveid", seoul)).setup().get();
		settle();
		// From a live screen, and below from an order row, the chat is titled with the shopper's
		// name.
		live.findViewById(R.id.playinfo_chart).performClick();
		assertEquals("郑二", text(next(live, MyChatActivity.class), R.id.titlebar_textview));

		View chart = row(orderPage(3, AlreadyshippedFragment.class), 0).findViewById(R.id.myorder_chart);
		chart.performClick();
		assertEquals("郑二", text(next(chart, MyChatActivity.class), R.id.titlebar_textview));
	}

	@Test
	public void chatWithOneselfRefused() throws Exception {
		// other() returns the phone, so the signed-in user owns both the need and the live opened
		// here.
		signIn(other("13900000055", "郑五", true), "郑五", false);
		Activity need = Robolectric.buildActivity(BuyerInfoActivity.class,
				new Intent().putExtra("id", need("13900000055", "球鞋"))).setup().get();
		settle();
		// Both detail screens refuse with a toast and start nothing; the need screen and the live
		// screen use different wording.
		assertEquals("不能与自己聊天", click(need, R.id.chartbuysbtn));
		assertNull(shadowOf(need).getNextStartedActivity());
		Activity live = Robolectric.buildActivity(LivePlayInfoActivity.class,
				new Intent().putExtra("liveid", live("13900000055", "伦敦直播", "60"))).setup().get();
		settle();
		assertEquals("不能与自己联系", click(live, R.id.playinfo_chart));
		assertNull(shadowOf(live).getNextStartedActivity());
	}

	@Test
	public void uploadShowsReportedLocation() throws Exception {
		String me = other("13900000072", "陈二", true);
		// The quote is paid but not shipped, so the order stays on page 1 (ConnectedlistFragment).
		paidQuote(me, need(other("13900000071", "陈一", false), "香水"));
		signIn(me, "陈二", false);
		// The permission and an enabled GPS provider with a last known position must both be set
		// before the upload screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.9533);
		here.setLongitude(-3.1883);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		View upload = row(orderPage(1, ConnectedlistFragment.class), 0).findViewById(R.id.pendingdrawleftbtn);
		upload.performClick();
		// The position is shown as latitude,longitude with five decimals: 55.9533 becomes
		// "55.95330".
		assertEquals("55.95330,-3.18830", text(next(upload, UploadpicturesActivity.class), R.id.addrestextview));
	}

	@Test
	public void pushIdSavedAtLoginAndWelcomePushed() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		settle();
		login.get().findViewById(R.id.title_button_right).performClick();
		RegisterActivity register = next(login.get(), RegisterActivity.class);
		type(register, R.id.register_phone, "13900000061");
		click(register, R.id.register_buttoncode);
		// The verification code is read from RegisterActivity's private codeString field, because
		// no screen shows it.
		type(register, R.id.register_code, (String) field(register, "codeString"));
		type(register, R.id.register_password, "pw6");
		type(register, R.id.register_name, "冯一");
		assertEquals("注册成功", click(register, R.id.register_button));
		// Registering alone pushes exactly one welcome message to the new phone.
		assertEquals(Arrays.asList("欢迎来到旅淘淘，赶紧开启您的旅途吧！"), backend.messagesFor("13900000061"));

		// The login screen is paused and resumed before its fields are filled again.
		login.pause().resume();
		type(login.get(), R.id.login_phone, "13900000061");
		// The password goes into the login_code field.
		type(login.get(), R.id.login_code, "pw6");
		assertEquals("登录成功", click(login.get(), R.id.login_button));
		// the backend keeps the push id on the user; no screen and no Java API shows it
		Object user = ((Map<?, ?>) field(field(backend, "store"), "users")).get("13900000061");
		// The push registration id that JPush gives the app must equal the regid stored on the
		// user in the backend's store.
		assertEquals(JPushInterface.getRegistrationID(login.get()), field(user, "regid"));
	}
}
