/*
 * Drives the request-order flow end to end against the test backend: applying to become a shopper,
 * quoting, choosing a quote and paying, refund and cancel requests, purchase photos, shipping,
 * tracking, confirming receipt and rating. The static helpers post straight to the HttpUtils
 * endpoints and build on each other (need, quote, paid, bought, shipped), so a test can start with
 * orders already at any stage. Screens then run under Robolectric as whichever user signed in
 * last, so tests call as() before opening a list. tab() stores the orders screen it opens in a
 * field, and next(orders, …) reads activities started from that screen, so tab() must come first.
 */
package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltenia.android.edinburghtravel.activity.BuyerInfoActivity;
import com.soltenia.android.edinburghtravel.activity.BuyerregistrationActivity;
import com.soltenia.android.edinburghtravel.activity.EdinburghtravelActivity;
import com.soltenia.android.edinburghtravel.activity.ExpressdeliveryActivity;
import com.soltenia.android.edinburghtravel.activity.MyMoneyActivity;
import com.soltenia.android.edinburghtravel.activity.MyneedOrderinfoActivity;
import com.soltenia.android.edinburghtravel.activity.MyorderFragmentActivity;
import com.soltenia.android.edinburghtravel.activity.NeedPhotoinfoActivity;
import com.soltenia.android.edinburghtravel.activity.PlaceorderActivity;
import com.soltenia.android.edinburghtravel.activity.UploadpicturesActivity;
import com.soltenia.android.edinburghtravel.photo.PhotoActivity;
import com.soltenia.android.edinburghtravel.photo.PhotoFileUtils;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Become a shopper, quote, pay gate, refund, purchase photos, shipping, receipt, rating. */
public class NeedOrderTest extends AppTest {

	/** The 我的订单 screen last opened. */
	private MyorderFragmentActivity orders;

	/** A request published by its owner (another user's data); its id. */
	private static String need(String owner, String name, String price) throws Exception {
		// Posts a request with a fixed rule, category, count of 2 and one PNG picture, and returns
		// the buyer_good_id from the server's reply.
		return new JSONObject(post(HttpUtils.buyerpublishpost, "buyer_phone", owner, "buyer_goods_name", name,
				"buyer_goods_rule", "标准装", "buyer_good_type", "化妆品", "buyer_goods_imgs", PNG, "ptype", "jpeg",
				"buyer_goods_price", price, "buyer_goods_count", "2", "buyer_goods_region", "201", "buyer_goods_pricetype", "1"))
				.getString("buyer_good_id");
	}

	/** A shopper's quote (another user's data); its order number. */
	private static String quote(String shopper, String owner, String needId, String amount, String type) throws Exception {
		// Posts a quote of the given amount and currency type; the order number sits under
		// data.order_number. Type "1" is an RMB amount; a type "2" quote of 100 is listed as
		// ￥710.00, the same 7.1 factor that turns 60 美元 into ￥426.00 in shopperQuotes.
		return new JSONObject(post(HttpUtils.accepOrder, "baojia", amount, "buyhand_phone", shopper, "buyer_phone", owner,
				"goods_id", needId, "baojia_type", type)).getJSONObject("data").getString("order_number");
	}

	/** A request quoted in RMB and paid through the payment service; the order number. */
	private static String paid(String owner, String shopper, String name, String amount) throws Exception {
		// The quote equals the request price and uses type "1", so the order is worth exactly that
		// amount in RMB.
		String number = quote(shopper, owner, need(owner, name, amount), amount, "1");
		// Payment goes through the AppTest helper, not the app's pay button, and leaves the order
		// on the 已接单 tab (index 1), where the refund and upload tests find it.
		paidByPaymentService(number);
		return number;
	}

	/** A paid order with the shopper's purchase photos (3 groups, 4 pictures) and location. */
	private static String bought(String owner, String shopper, String name, String amount) throws Exception {
		String number = paid(owner, shopper, name, amount);
		// Two goods pictures joined by a comma, plus one packing and one signing picture, make the
		// 4 pictures that requesterViewsPurchasePhotos counts. local_name is the place text shown
		// to the requester.
		post(HttpUtils.buyhand_uploadpic, "order_number", number, "goodspic", PNG + "," + PNG, "packpic", PNG, "signpic", PNG,
				"local_name", "爱丁堡王子街");
		return number;
	}

	/** A bought order the shopper shipped with that express number. */
	private static String shipped(String owner, String shopper, String name, String amount, String express) throws Exception {
		String number = bought(owner, shopper, name, amount);
		// Sending the express number moves the order from tab 2 to tab 3, which
		// shopperEntersExpressNumber checks through the UI.
		post(HttpUtils.buyhand_express, "order_number", number, "express", express);
		return number;
	}

	/** A requester and an approved shopper. */
	private static void users(String owner, String shopper) throws Exception {
		// substring(9) keeps the last two digits of the 11-digit phone, so "13700001801" signs in
		// as 求购01. The shopper signs in last, so the session is the shopper's until as() switches
		// it.
		signIn(owner, "求购" + owner.substring(9), false);
		signIn(shopper, "买手" + shopper.substring(9), true);
	}

	/** Signs in again as a registered user (a shopper stays approved). */
	private static void as(String phone) throws Exception {
		// Passes an empty name and false, so it only switches the session and does not register a
		// new shopper.
		signIn(phone, "", false);
	}

	/** Opens 我的订单 on a tab as the signed-in user; the tab's list. */
	private ListView tab(int index) {
		// Builds a new orders screen on each call, so the list reflects the backend at that
		// moment. Assertions on an earlier list need a fresh tab() call, as the tests do after
		// each state change.
		orders = Robolectric.buildActivity(MyorderFragmentActivity.class).setup().get();
		((ViewPager) orders.findViewById(R.id.myorder_viewpager)).setCurrentItem(index, false);
		settle();
		// Finds the page by the "android:switcher:<pager id>:<index>" tag that the support
		// FragmentPagerAdapter gives its pages. For tab 3 the tag is "android:switcher:" + pager
		// id + ":3".
		return (ListView) orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myorder_viewpager
				+ ":" + index).getView().findViewById(R.id.orderlistview_id);
	}

	/** Clicks the positive button of the dialog showing; that dialog. */
	private static Dialog confirm() {
		// The dialog is captured before the click, because callers assert afterwards that the
		// positive button dismissed it or read its title.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialogOk();
		return dialog;
	}

	@Test
	public void becomeShopper() throws Exception {
		// The applicant is signed in as a non-shopper, so the 我的 tab offers registration.
		signIn("13700000401", "申请人", false);
		EdinburghtravelActivity main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get();
		main.findViewById(R.id.main_mine).performClick();
		settle();
		main.findViewById(R.id.myliveplay_register).performClick();
		BuyerregistrationActivity form = started(main, BuyerregistrationActivity.class);
		type(form, R.id.buyerreg_name, "王小明");
		type(form, R.id.buyerreg_idcard, "110101199001011234");
		// Submitting the form shows a toast and closes the form.
		assertEquals("申请已提交，请等待审核", click(form, R.id.title_button_right));
		assertTrue(form.isFinishing());

		// While the application is pending, a second tap only shows a toast and starts no screen.
		assertEquals("信息审核中，请耐心等待！", click(main, R.id.myliveplay_register));
		assertNull(shadowOf(main).getNextStartedActivity());
		backend.approveShopper("13700000401");
	}

	@Test
	public void shopperQuotes() throws Exception {
		// Each test uses its own phone numbers, so the exact message lists and row counts it
		// asserts hold only its own orders.
		String o = "13700001801", s = "13700001802";
		users(o, s);
		String needId = need(o, "面霜", "500");
		// The details screen takes the request id as the "id" extra.
		BuyerInfoActivity info = Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", needId)).setup().get();
		settle();
		info.findViewById(R.id.acceptButtons).performClick();
		PlaceorderActivity place = started(info, PlaceorderActivity.class);
		place.findViewById(R.id.pricetype).performClick();
		settle();
		((ListView) popup().findViewById(R.id.huilvlistview_ids)).performItemClick(null, 1, 1);
		settle();
		assertEquals("美元", text(place, R.id.pricetype));
		type(place, R.id.price_order, "60");
		assertEquals("接单成功，等待买家付款", click(place, R.id.placeorderbtn));
		assertTrue(place.isFinishing());
		// The requester gets exactly one notification for the accepted quote.
		assertEquals(Arrays.asList("你有一个发布的需求已被买手接单，请注意查收"), backend.messagesFor(o));

		// The session is still the shopper's, so tab 0 shows the order the shopper quoted. Its
		// nested quote list shows 60 美元 as ￥426.00.
		View r = cell(tab(0), 0);
		assertEquals("等待买家付款", text(r, R.id.pending_textview_left));
		assertEquals("金额：￥426.00", text(cell((ListView) r.findViewById(R.id.pendingorders_quote_listview), 0), R.id.scrollview_price));
	}

	@Test
	public void quoteRefusals() throws Exception {
		signIn("13700001811", "求购二", false);
		String needId = need("13700001811", "手表", "3000");
		BuyerInfoActivity info = Robolectric.buildActivity(BuyerInfoActivity.class, new Intent().putExtra("id", needId)).setup().get();
		settle();
		info.findViewById(R.id.acceptButtons).performClick();
		// A user who is not a shopper gets a dialog instead of the quote screen; OK sends them to
		// registration and closes the details screen.
		assertEquals("升级成买手后才能接单！", dialogTitle());
		dialogOk();
		assertEquals(BuyerregistrationActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());

		signIn("13700001812", "买手二", true);
		// goodsid and phonenumber name the request and its owner. Here the owner is the signed-in
		// shopper, so the quote is refused.
		Intent own = new Intent().putExtra("goodsid", need("13700001812", "自己的包", "100")).putExtra("phonenumber", "13700001812");
		PlaceorderActivity place = Robolectric.buildActivity(PlaceorderActivity.class, own).setup().get();
		type(place, R.id.price_order, "50");
		assertEquals("该物品自己不可以接单", click(place, R.id.placeorderbtn));

		// 5000 already quoted (the server's limitmoney) + 3000 here reaches 8000
		quote("13700001812", "13700001811", need("13700001811", "相机", "5000"), "5000", "1");
		Intent other = new Intent().putExtra("goodsid", needId).putExtra("phonenumber", "13700001811");
		place = Robolectric.buildActivity(PlaceorderActivity.class, other).setup().get();
		// An empty amount is refused before any limit check.
		assertEquals("请输入金额", click(place, R.id.placeorderbtn));
		type(place, R.id.price_order, "3000");
		assertEquals("累计金额超过8000人民币，您不可以接单了", click(place, R.id.placeorderbtn));
		// After the limit refusal the screen stays open so the amount can be changed.
		assertTrue(!place.isFinishing());
	}

	@Test
	public void requesterChoosesQuoteAndPays() throws Exception {
		// Two shoppers quote on the bag, 100 in type "2" (shown as ￥710.00) and 650 in RMB. The
		// scarf gets no quote.
		String o = "13700001901", s = "13700001902";
		users(o, s);
		signIn("13700001903", "买手乙", true);
		String bag = need(o, "手提包", "900");
		need(o, "围巾", "200");
		quote(s, o, bag, "100", "2");
		String chosen = quote("13700001903", o, bag, "650", "1");
		as(o);
		ListView waiting = tab(0);
		// The scarf, published last, is row 0, so newer requests are listed first.
		View scarf = cell(waiting, 0);
		assertEquals("暂无买手接单", text(scarf, R.id.pending_textview_left));
		ShadowToast.reset();
		// A row without quotes only shows a toast when tapped.
		waiting.performItemClick(scarf, 0, 0);
		assertEquals("暂无买手接单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(orders).getNextStartedActivity());

		View r = cell(waiting, 1);
		// Paying before a quote is chosen is refused with a toast.
		assertEquals("请选择一个报价", click(r, R.id.pendingorders_pay_btn));
		ListView quotes = (ListView) r.findViewById(R.id.pendingorders_quote_listview);
		assertEquals("金额：￥710.00", text(cell(quotes, 0), R.id.scrollview_price));
		assertEquals("金额：￥650.00", text(cell(quotes, 1), R.id.scrollview_price));
		// Position 1 of the quote list is the 650 quote, the one that chosen holds.
		quotes.performItemClick(null, 1, 1);
		ShadowToast.reset();
		// The cell is fetched again because the list may have redrawn its rows after the
		// selection. The toast was reset first so payToast reads only this attempt.
		cell(waiting, 1).findViewById(R.id.pendingorders_pay_btn).performClick();
		assertEquals("支付失败，订单待付款", payToast());

		waiting = tab(0);
		// The failed payment leaves both requests waiting on tab 0.
		assertEquals(2, waiting.getAdapter().getCount());
		// The bag row now opens the chosen quote's order, with its number and the 650.00 price,
		// and nothing reaches tab 1.
		waiting.performItemClick(cell(waiting, 1), 1, 1);
		MyneedOrderinfoActivity shown = next(orders, MyneedOrderinfoActivity.class);
		assertEquals("订单交易号：" + chosen, text(shown, R.id.dingdan_hao));
		assertEquals("支付价钱：650.00", text(shown, R.id.pendingorder_shopprice2));
		assertEquals(0, tab(1).getAdapter().getCount());
	}

	@Test
	public void refundAndCancelOnAccepted() throws Exception {
		String o = "13700002001", s = "13700002002";
		users(o, s);
		paid(o, s, "香水", "300");
		String lipstick = paid(o, s, "口红", "200");
		as(o);
		// Row 0 is the lipstick, the newer of the two paid orders.
		View r = cell(tab(1), 0);
		assertEquals("申请退款", text(r, R.id.order_shenqing_btn));
		r.findViewById(R.id.order_shenqing_btn).performClick();
		assertEquals("是否要申请撤销、退款？", text(confirm(), R.id.titledialog));
		// Confirming the refund notifies the shopper once.
		assertEquals(Arrays.asList("你有一个被申请退款订单，请注意查收"), backend.messagesFor(s));
		ListView accepted = tab(1);
		assertEquals("订单申请退款中…", text(cell(accepted, 0), R.id.pending_textview_left));
		// Only the order whose refund was requested changes; the perfume row still offers a
		// refund.
		assertEquals("申请退款", text(cell(accepted, 1), R.id.order_shenqing_btn));

		as(s);
		// On the shopper's list row 1 is the perfume, and the shopper's button for it reads 申请撤销.
		r = cell(tab(1), 1);
		assertEquals("申请撤销", text(r, R.id.order_shenqing_btn));
		r.findViewById(R.id.order_shenqing_btn).performClick();
		dialogOk();
		assertEquals(Arrays.asList("你有一个被申请撤销订单，请注意查收"), backend.messagesFor(o));
		assertEquals("订单申请撤销中…", text(cell(tab(1), 1), R.id.pending_textview_left));

		// the operator grants the refund: the order leaves 已接单 for 已完成, marked refunded
		backend.grantUndo(lipstick);
		as(o);
		// Only the perfume is left on 已接单 once the lipstick refund is granted.
		assertEquals(1, tab(1).getAdapter().getCount());
		View done = cell(tab(5), 0);
		assertEquals("口红", text(done, R.id.receitem_shoptitle));
		// havefinish_tv marks the completed lipstick row as refunded.
		assertEquals(View.VISIBLE, find(done, R.id.havefinish_tv).getVisibility());
	}

	/** Picks a picture from the gallery into a group of the upload screen, cropped as the crop screen would. */
	private static void addPicture(UploadpicturesActivity up, int gridId) throws Exception {
		// The crop intent's EXTRA_OUTPUT names the file the crop screen would write. The PNG is
		// written to that name under PhotoFileUtils.SDPATH before RESULT_OK is delivered, so the
		// screen finds the file when it handles the result.
		Intent crop = pickPicture(up, gridId);
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream file = new FileOutputStream(PhotoFileUtils.SDPATH + out.getLastPathSegment());
		file.write(Base64.decode(PNG, Base64.DEFAULT));
		file.close();
		shadowOf(up).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Picks a picture from the gallery for a group; the crop it starts. */
	private static Intent pickPicture(UploadpicturesActivity up, int gridId) {
		AdapterView<?> grid = (AdapterView<?>) up.findViewById(gridId);
		// The last cell of a group's grid is the add cell, and tapping it opens the source popup.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		// Returning a media content URI for the gallery pick makes the screen start a crop for
		// result, and the crop intent is returned to the caller.
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return shadowOf(up).getNextStartedActivityForResult().intent;
	}

	/** Taps the first picture of a group; the number of pictures its preview pages through. */
	private static int preview(UploadpicturesActivity up, int gridId) {
		((AdapterView<?>) up.findViewById(gridId)).performItemClick(null, 0, 0);
		PhotoActivity photos = started(up, PhotoActivity.class);
		// The preview's page count is the number of pictures in the tapped group.
		return ((ViewPager) photos.findViewById(R.id.photo_viewpager)).getAdapter().getCount();
	}

	/** The upload screen of the newest order on 已接单, the location stand-in knowing a position. */
	private UploadpicturesActivity uploadScreen() throws Exception {
		// Mounted storage and a known GPS fix let the upload screen save pictures and show
		// "55.95330,-3.18830" for 55.9533, -3.1883.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.9533);
		here.setLongitude(-3.1883);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// pictures other screens of this JVM left in the shared preview lists
		PhotoActivity.bitmap.clear();
		PhotoActivity.bitmaps.clear();
		PhotoActivity.bitmaps3.clear();
		// The upload button of row 0 on 已接单 belongs to the newest paid order; next() reads it from
		// the screen tab() just opened.
		cell(tab(1), 0).findViewById(R.id.pendingdrawleftbtn).performClick();
		UploadpicturesActivity up = next(orders, UploadpicturesActivity.class);
		return up;
	}

	@Test
	public void shopperUploadsPurchasePhotos() throws Exception {
		String o = "13700002101", s = "13700002102";
		users(o, s);
		paid(o, s, "奶粉", "400");
		String order = paid(o, s, "维生素", "250");
		as(s);
		// The newest paid order is 维生素, the order the later checks read back.
		UploadpicturesActivity up = uploadScreen();
		assertEquals("55.95330,-3.18830", text(up, R.id.addrestextview));
		addPicture(up, R.id.Scrollgridview1);
		addPicture(up, R.id.Scrollgridview1);
		// A tap on the add cell that picks nothing adds no picture: group 1 still previews 2.
		tapAddCell(up, R.id.Scrollgridview1);
		addPicture(up, R.id.Scrollgridview2);
		addPicture(up, R.id.Scrollgridview3);
		assertEquals(2, preview(up, R.id.Scrollgridview1));
		assertEquals(1, preview(up, R.id.Scrollgridview2));
		assertEquals(1, preview(up, R.id.Scrollgridview3));

		assertEquals("上传成功！", click(up, R.id.up_photobtn));
		assertTrue(up.isFinishing());
		assertEquals(Arrays.asList("您有订单已买到，请注意查收"), backend.messagesFor(o));
		JSONObject shown = new JSONObject(post(HttpUtils.LookPhotourl, "order_number", order));
		// Checks the picture count and the stored address together: 4 pictures and the coordinates
		// from the upload screen.
		assertEquals(4 + "55.95330,-3.18830", shown.getJSONArray("data").length() + shown.getString("address"));
		ListView bought = tab(2);
		// Only the uploaded order moves to tab 2; 奶粉 stays on 已接单.
		assertEquals(1, bought.getAdapter().getCount());
		assertEquals("输入物流信息", text(cell(bought, 0), R.id.order_goods_left));
	}

	@Test
	public void uploadChecksAndFreshPreviews() throws Exception {
		String o = "13700002111", s = "13700002112";
		users(o, s);
		paid(o, s, "鞋子", "600");
		as(s);
		ActivityController<UploadpicturesActivity> first = Robolectric.buildActivity(UploadpicturesActivity.class,
				uploadScreen().getIntent()).setup();
		UploadpicturesActivity up = first.get();
		// The groups are checked in order: goods first, then packing, then the signing picture.
		assertEquals("商品图片至少一张", click(up, R.id.up_photobtn));
		// cancelled crops take none of a group's four places
		for (int i = 0; i < 4; i++) {
			// Four cancelled picks must leave the add cell in place, or the following addPicture
			// could not reach it.
			shadowOf(up).receiveResult(pickPicture(up, R.id.Scrollgridview1), Activity.RESULT_CANCELED, null);
		}
		addPicture(up, R.id.Scrollgridview1);
		assertEquals("包装图片至少一张", click(up, R.id.up_photobtn));
		addPicture(up, R.id.Scrollgridview2);
		addPicture(up, R.id.Scrollgridview2);
		assertEquals("码单图片至少一张", click(up, R.id.up_photobtn));
		addPicture(up, R.id.Scrollgridview3);
		// All three groups are filled, but nothing was submitted, so the screen stays open.
		assertTrue(!up.isFinishing());
		// The first screen is destroyed before a second one opens on the same order.
		first.pause().stop().destroy();

		// the next visit previews only its own pictures
		up = Robolectric.buildActivity(UploadpicturesActivity.class, up.getIntent()).setup().get();
		addPicture(up, R.id.Scrollgridview1);
		addPicture(up, R.id.Scrollgridview2);
		addPicture(up, R.id.Scrollgridview3);
		// One picture per group here, though group 2 held two on the first visit, shows that the
		// earlier visit's pictures are not carried over.
		assertEquals(1, preview(up, R.id.Scrollgridview1));
		assertEquals(1, preview(up, R.id.Scrollgridview2));
		assertEquals(1, preview(up, R.id.Scrollgridview3));
	}

	@Test
	public void requesterViewsPurchasePhotos() throws Exception {
		String o = "13700002201", s = "13700002202";
		users(o, s);
		String first = bought(o, s, "茶叶", "150");
		// The second order is only paid, so tab 2 lists just the bought one.
		paid(o, s, "饼干", "80");
		as(o);
		ListView list = tab(2);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("查看图片", text(cell(list, 0), R.id.order_goods_left));
		cell(list, 0).findViewById(R.id.order_goods_left).performClick();
		NeedPhotoinfoActivity shown = next(orders, NeedPhotoinfoActivity.class);
		// The photo screen gets the order number as its "photo" extra.
		assertEquals(first, shown.getIntent().getStringExtra("photo"));
		assertEquals(4, ((AdapterView<?>) shown.findViewById(R.id.needpic_horizontallistview)).getAdapter().getCount());
		// The address line is the local_name the shopper sent with the pictures.
		assertEquals("图片定位来自：爱丁堡王子街", text(shown, R.id.photoaddress_view));
	}

	@Test
	public void shopperEntersExpressNumber() throws Exception {
		String o = "13700002301", s = "13700002302";
		users(o, s);
		bought(o, s, "耳机", "700");
		bought(o, s, "充电器", "90");
		as(s);
		// Row 1 on the shopper's bought tab is 耳机, the older order.
		View r = cell(tab(2), 1);
		assertEquals("耳机", text(r, R.id.receitem_shoptitle));
		r.findViewById(R.id.order_goods_left).performClick();
		type(ShadowDialog.getLatestDialog(), R.id.dialog_editcontent, "SF1234567890");
		// The dialog closes once a non-empty express number is confirmed.
		assertTrue(!confirm().isShowing());
		assertEquals("您有订单已发货，请注意查收", backend.messagesFor(o).get(0));
		assertEquals(1, tab(2).getAdapter().getCount());
		ListView sent = tab(3);
		assertEquals(1, sent.getAdapter().getCount());
		assertEquals("耳机", text(cell(sent, 0), R.id.receitem_shoptitle));
		// The shopper's order listing from the server now carries the typed express number.
		assertTrue(post(HttpUtils.buyhand_sure, "buyer_phone", s).contains("\"express\":\"SF1234567890\""));
	}

	@Test
	public void requesterTracksParcel() throws Exception {
		String o = "13700002401", s = "13700002402";
		users(o, s);
		shipped(o, s, "相机包", "330", "YT20240001");
		String unshipped = bought(o, s, "镜头布", "20");
		as(o);
		ListView sent = tab(3);
		assertEquals(1, sent.getAdapter().getCount());
		assertEquals("查看物流", text(cell(sent, 0), R.id.order_goods_left));
		cell(sent, 0).findViewById(R.id.order_goods_left).performClick();
		ExpressdeliveryActivity track = next(orders, ExpressdeliveryActivity.class);
		assertEquals(View.GONE, track.findViewById(R.id.expre_linearlayout).getVisibility());
		ListView events = (ListView) track.findViewById(R.id.kuaidi_listview);
		// The shipped order has two tracking rows, and the second carries the express number sent
		// by shipped().
		assertEquals(2, events.getAdapter().getCount());
		assertEquals("买手已发货，快递单号：YT20240001", text(cell(events, 1), R.id.logistics_info));

		// The same intent with the order number of an order that was never shipped shows the empty
		// layout instead of the list.
		Intent none = new Intent(track.getIntent()).putExtra("order_number", unshipped);
		track = Robolectric.buildActivity(ExpressdeliveryActivity.class, none).setup().get();
		settle();
		assertEquals(View.GONE, track.findViewById(R.id.expre_scrollview).getVisibility());
		assertEquals(View.VISIBLE, track.findViewById(R.id.expre_linearlayout).getVisibility());
	}

	@Test
	public void requesterConfirmsReceipt() throws Exception {
		String o = "13700002501", s = "13700002502";
		users(o, s);
		shipped(o, s, "电饭煲", "1500", "EMS001");
		shipped(o, s, "保温杯", "200", "EMS002");
		as(o);
		// Row 1 of tab 4 is the older 电饭煲 order, and confirming receipt there moves it to tab 5.
		View r = cell(tab(4), 1);
		assertEquals("电饭煲", text(r, R.id.receitem_shoptitle));
		Locale device = Locale.getDefault();
		// The German locale checks that the credited amount is not formatted with a decimal comma
		// or a grouping dot. The finally block restores the device locale so later tests are
		// unaffected.
		Locale.setDefault(Locale.GERMANY); // a device writing 1.635 for 1635
		try {
			r.findViewById(R.id.order_goods_left).performClick();
			settle();
		} finally {
			Locale.setDefault(device);
		}
		assertEquals(Arrays.asList("您代购的产品买家已确认收货，请注意查收"), backend.messagesFor(s));
		assertEquals(1, tab(4).getAdapter().getCount());
		assertEquals("电饭煲", text(cell(tab(5), 0), R.id.receitem_shoptitle));

		as(s);
		MyMoneyActivity wallet = Robolectric.buildActivity(MyMoneyActivity.class).setup().get();
		settle();
		// 1635 is 1500 × 1.09, the same ratio the rating test posts as lastmoney (120 → 130.8).
		assertEquals("当前账户余额：￥1635.00", text(wallet, R.id.allmy_money));
	}

	/** Rates the row's order through the dialog of 待评价. */
	private static void rate(View r, int choice, String comment) {
		assertEquals("待评价", text(r, R.id.pinjia_button));
		// The dialog that opens is rated by its choice button and comment, and confirm() must
		// dismiss it.
		r.findViewById(R.id.pinjia_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(choice).performClick();
		type(dialog, R.id.dialog_pingjiacontent, comment);
		assertTrue(!confirm().isShowing());
	}

	@Test
	public void requesterRatesShopper() throws Exception {
		String o = "13700002601", s = "13700002602";
		users(o, s);
		for (String name : new String[] { "红酒", "奶酪" }) {
			String number = shipped(o, s, name, "120", "ZT1");
			// Receipt is confirmed by a direct post, so both orders reach 已完成 without the UI flow.
			post(HttpUtils.buyer_getgoods, "buyer_phone", o, "order_number", number, "lastmoney", "130.8");
		}
		as(o);
		ListView done = tab(5);
		// Row 0 gets a good rating and row 1 a bad one, so the shopper ends with one of each.
		rate(cell(done, 0), R.id.dialog_good, "买手很负责");
		rate(cell(done, 1), R.id.dialog_bad, "包装破损");

		done = tab(5);
		assertEquals("已评价", text(cell(done, 0), R.id.pinjia_button));
		Dialog last = ShadowDialog.getLatestDialog();
		// A rated row only shows a toast; the latest dialog stays the same object, so no new
		// rating dialog opened.
		assertEquals("已评价", click(cell(done, 1), R.id.pinjia_button));
		assertTrue(ShadowDialog.getLatestDialog() == last);
		// the shopper's 好评/差评 counts, as a live listing of theirs shows them
		String live = backend.publishLive(s, "直播", "爱丁堡", "201", "1", "2020-01-01 00:00:00", "2099-01-01 00:00:00",
				Collections.<java.util.Map<String, String>>emptyList());
		// The live listing's reply must carry good_count 1 and bad_count 1 side by side.
		assertTrue(post(HttpUtils.photourl + "/home/index/show_live", "live_id", live).contains("\"good_count\":\"1\",\"bad_count\":\"1\""));
	}
}
