/*
 * Robolectric tests that drive the buyer's request screens end to end: publishing a request with
 * pictures, the checks that block a publish, editing, listing with pictures, taking a request off
 * and back on the shelf, and deleting. Each test signs in, usually adds a delivery address, since
 * publishing without one is refused, and then publishes through the publish screen. Each test then
 * checks the result on the request list, the home grid or the home-data endpoint. The field
 * publishing holds the one publish screen alive at a time, so that open() and the @After method
 * can destroy it. The helpers addPhoto, fillPrice and confirm carry the shared steps.
 */
package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.soltenia.android.edinburghtravel.activity.AddAddressActivity;
import com.soltenia.android.edinburghtravel.activity.EdinburghtravelActivity;
import com.soltenia.android.edinburghtravel.activity.MyneedActivity;
import com.soltenia.android.edinburghtravel.activity.NeedPhotoinfoActivity;
import com.soltenia.android.edinburghtravel.activity.SelectAddressActivity;
import com.soltenia.android.edinburghtravel.fragment.Buyerrelease_Fragment;
import com.soltenia.android.edinburghtravel.photo.PhotoActivity;
import com.soltenia.android.edinburghtravel.photo.PhotoFileUtils;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Publish, edit, list, shelve and delete my requests. */
public class MyRequestTest extends AppTest {

	private static void addAddress(String name, String phone, String street) {
		// setup() takes the activity through create, start and resume. Pressing the title's right
		// button then saves the address.
		AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		type(a, R.id.addaddress_name, name);
		type(a, R.id.addaddress_phone, phone);
		type(a, R.id.addaddress_jiedao, street);
		a.findViewById(R.id.title_button_right).performClick();
		settle();
	}

	/**
	 * Writes a real 64x64 JPEG filled with one color, so the screens read a decodable picture from
	 * the path they were given. Parent folders are created first, because the camera and crop
	 * paths may not exist yet.
	 */
	private static void writeJpeg(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Adds one picture through the grid's add cell: from the camera or the gallery, then cropped (color -1: the crop is given up). */
	private static void addPhoto(Buyerrelease_Fragment a, boolean camera, int color) throws Exception {
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// The add cell is the adapter's last cell. With no pictures it is cell 0, and with one
		// picture it is cell 1.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(cell(grid, add), add, 0);
		ShadowActivity sa = shadowOf(a);
		popup().findViewById(camera ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
		// Robolectric does not launch the picker. The started intent is read back and answered by
		// hand, as the camera or gallery would answer.
		Intent pick = sa.getNextStartedActivityForResult().intent;
		if (camera) {
			Uri shot = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// As a camera app would, the shot is written to the file the capture intent named in
			// EXTRA_OUTPUT, then success is returned with no data.
			writeJpeg(new File(shot.getPath()), color);
			sa.receiveResult(pick, Activity.RESULT_OK, null);
		} else {
			// The color value doubles as the media id in the returned gallery Uri. publish()
			// passes 0, 1, 2 and so on.
			sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + color)));
		}
		Intent crop = sa.getNextStartedActivityForResult().intent;
		// A color of -1 answers the crop with RESULT_CANCELED, so no cropped file is written.
		if (color == -1) {
			sa.receiveResult(crop, Activity.RESULT_CANCELED, null);
			return;
		}
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The cropped picture goes under PhotoFileUtils.SDPATH, named by the last path segment of
		// the crop intent's output Uri.
		writeJpeg(new File(PhotoFileUtils.SDPATH, out.getLastPathSegment()), color);
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static String confirm(Activity a) {
		// Earlier toasts are cleared before the press, so whatever this press shows is the newest.
		// The returned text is what the tests compare with the expected message.
		ShadowToast.reset();
		a.findViewById(R.id.SendbuysInfo_btn).performClick();
		return dialogOk();
	}

	private ActivityController<Buyerrelease_Fragment> publishing;

	@Before
	public void sdcard() {
		// Every test starts with external storage mounted. publishChecks unmounts it for one tap
		// and then mounts it again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closePublishScreen() {
		if (publishing != null) {
			// Closes the last publish screen, which open() may have left running.
			publishing.pause().stop().destroy();
		}
	}

	/** The publish screen as started by intent, with its name field holding focus as on a device. */
	private Buyerrelease_Fragment open(Intent intent) {
		// a publish screen that finished is destroyed before the next opens, as on a device
		if (publishing != null && publishing.get().isFinishing()) {
			// Without this, the earlier finished screen would stay alive beside the new one.
			publishing.pause().stop().destroy();
		}
		// A null intent opens a fresh publish screen. An intent taken from another screen opens it
		// as that screen asked, for example in edit mode.
		publishing = Robolectric.buildActivity(Buyerrelease_Fragment.class, intent).setup();
		Buyerrelease_Fragment a = publishing.get();
		settle();
		// Robolectric's Activity.getCurrentFocus() answers only what a test set
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.buyerr_shopname));
		return a;
	}

	/** Currency row, price, count and a city of the first continent. */
	private static void fillPrice(Buyerrelease_Fragment a, int currency, String price, String count, int city) {
		// Each choice is a tap on the field, followed by a row in the popup list it opens.
		choose(a, R.id.buyerr_pricetype, R.id.huilvlistview_ids, currency);
		type(a, R.id.buyerr_price, price);
		type(a, R.id.buyerr_numbers, count);
		// The city is a row of the right-hand list while the left-hand list keeps its first row.
		// In editRequest, row 0 shows as 亚洲 / 东京.
		choose(a, R.id.select_linearlayout, R.id.rightlistview, city);
	}

	/** Publishes a request with the given number of gallery pictures through the publish screen. */
	private void publish(String name, int currency, String price, int pictures) throws Exception {
		Buyerrelease_Fragment a = open(null);
		type(a, R.id.buyerr_shopname, name);
		type(a, R.id.buyerr_size, name + "规格");
		// Category row 5. editRequest shows it read back as 手表首饰.
		choose(a, R.id.buyershoptypetv, R.id.huilvlistview_ids, 5);
		for (int i = 0; i < pictures; i++) {
			// Gallery pictures only, with ids 0, 1, 2 and so on. None is cancelled, so each adds
			// one grid cell.
			addPhoto(a, false, i);
		}
		// The count is always 1 and the city is always row 0. Only the currency row and the price
		// vary.
		fillPrice(a, currency, price, "1", 0);
		assertEquals("发布成功", confirm(a));
	}

	private static ListView needList(Activity my) {
		return my.findViewById(R.id.listview_id);
	}

	@Test
	public void publishRequest() throws Exception {
		signIn("13600000101", "求购甲", false);
		addAddress("李雷", "13600000191", "长安街1号");
		addAddress("韩梅", "13600000192", "南京路2号");
		EdinburghtravelActivity main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get();
		settle();
		main.findViewById(R.id.main_publish).performClick();
		// Robolectric does not start the publish screen itself, so the intent that main started is
		// used to open it.
		Buyerrelease_Fragment a = open(shadowOf(main).getNextStartedActivity());
		// Before any choice is made, the first of the two saved addresses is shown.
		assertEquals("收货人：李雷", text(a, R.id.orderinfoa_name1));
		type(a, R.id.buyerr_shopname, "羊绒围巾");
		type(a, R.id.buyerr_size, "灰色 180cm");
		choose(a, R.id.buyershoptypetv, R.id.huilvlistview_ids, 1);
		assertEquals("服饰鞋包", text(a, R.id.buyershoptypetv));
		addPhoto(a, false, 0xffff0000);
		addPhoto(a, true, 0xff00ff00);
		tapAddCell(a, R.id.noScrollgridview);
		addPhoto(a, false, 0xff0000ff);
		GridView grid = a.findViewById(R.id.noScrollgridview);
		// Three pictures plus the add cell give 4 cells.
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(cell(grid, 1), 1, 1);
		// The preview is built from the intent started by the tap. It pages over the 3 pictures
		// only and opens on the tapped one, index 1.
		PhotoActivity preview = Robolectric.buildActivity(PhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ViewPager pager = preview.findViewById(R.id.photo_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		choose(a, R.id.buyerr_pricetype, R.id.huilvlistview_ids, 2);
		assertEquals("英镑", text(a, R.id.buyerr_pricetype));
		type(a, R.id.buyerr_price, "800");
		type(a, R.id.buyerr_numbers, "2");
		// Left row 1 picks the continent. The next line picks the city in the right-hand list of
		// the same popup.
		choose(a, R.id.select_linearlayout, R.id.leftlistview, 1);
		popupRow(R.id.rightlistview, 0);
		assertEquals("欧洲", text(a, R.id.buysaddresstop));
		assertEquals("爱丁堡", text(a, R.id.citytextview));
		a.findViewById(R.id.selectadr_layout1).performClick();
		Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
		SelectAddressActivity s = Robolectric.buildActivity(SelectAddressActivity.class, select).setup().get();
		settle();
		ListView addresses = s.findViewById(R.id.listview_id);
		addresses.performItemClick(cell(addresses, 1), 1, 1);
		// The select screen's result is handed back to the publish screen by hand, as the system
		// would do on return.
		shadowOf(a).receiveResult(select, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("收货人：韩梅", text(a, R.id.orderinfoa_name1));

		a.findViewById(R.id.SendbuysInfo_btn).performClick();
		assertEquals("确定要发布该商品？", dialogTitle());
		assertEquals("发布成功", dialogOk());
		// A successful publish finishes the publish screen.
		assertTrue(a.isFinishing());

		MyneedActivity my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		View row = needList(my).getChildAt(0);
		assertEquals(1, needList(my).getAdapter().getCount());
		assertEquals("羊绒围巾", text(row, R.id.need_item_title));
		assertEquals("商品规格：灰色 180cm", text(row, R.id.need_item_size));
		assertEquals("商品类别：服饰鞋包", text(row, R.id.need_item_type));
		// The list row shows the price with ￥ even though 英镑 was chosen. The home grid below names
		// the currency.
		assertEquals("预计价格：￥800", text(row, R.id.need_item_price));
		assertEquals("购买数量：2", text(row, R.id.need_item_gonums));
		assertEquals("推荐地区：爱丁堡", text(row, R.id.need_item_address));
		assertEquals("共3张图片", text(row, R.id.need_item_imagenum));
		assertEquals("下架", text(row, R.id.myneed_btn));

		// A new home activity is built so that its grid loads after the publish.
		main = Robolectric.buildActivity(EdinburghtravelActivity.class).setup().get();
		settle();
		GridView home = main.findViewById(R.id.home_gridview);
		View cell = cell(home, 0);
		// endsWith is used because the title text may carry something before the name.
		assertTrue(text(cell, R.id.gridview_titlename).endsWith("羊绒围巾"));
		assertEquals("英镑800", text(cell, R.id.gridview_price));
	}

	@Test
	public void publishChecks() throws Exception {
		signIn("13600000102", "求购乙", false);
		Buyerrelease_Fragment a = open(null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.shouhuo_adr_layout1).getVisibility());
		// The messages are checked in the order the screen tests its fields. Each step fills only
		// the field just reported, so the next check is reached.
		assertEquals("商品名称不能为空", confirm(a));
		type(a, R.id.buyerr_shopname, "奶粉");
		assertEquals("商品规格不能为空", confirm(a));
		type(a, R.id.buyerr_size, "900g");
		assertEquals("图片不能为空", confirm(a));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		GridView grid = a.findViewById(R.id.noScrollgridview);
		ShadowToast.reset();
		// On an empty grid, cell 0 is the add cell. With the card unmounted it shows a toast
		// instead of the picker.
		grid.performItemClick(cell(grid, 0), 0, 0);
		assertEquals("sdcard已拔出，不能选择照片", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a crop given up adds nothing, and four pictures can still be added, no more
		addPhoto(a, false, 1);
		addPhoto(a, false, -1);
		// One picture plus the add cell. The cancelled crop left the count unchanged.
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 2; i <= 4; i++) {
			// i = 2, 3, 4 takes the camera, the gallery and the camera, which brings the total to
			// four pictures.
			addPhoto(a, i % 2 == 0, i);
		}
		// At four pictures the grid holds only pictures, so the add cell is gone. Cell 3 is a
		// picture with its delete button showing.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, cell(grid, 3).findViewById(R.id.item_grida_bt).getVisibility());

		assertEquals("价钱不能为空", confirm(a));
		type(a, R.id.buyerr_price, "900");
		assertEquals("数量不能为空", confirm(a));
		type(a, R.id.buyerr_numbers, "3");
		assertEquals("地区不能为空", confirm(a));
		// Currency row 2 is 英镑, as publishRequest shows. 900 英镑 passes the region check here but
		// later fails the price limit.
		fillPrice(a, 2, "900", "3", 1);
		assertEquals("收货地址不能为空", confirm(a));

		a.findViewById(R.id.addadr_orderinfo_btn1).performClick();
		Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<SelectAddressActivity> sc = Robolectric.buildActivity(SelectAddressActivity.class, select).setup();
		settle();
		// No address was added for this user, so the select screen shows its empty text.
		assertEquals("暂无收货地址", text(sc.get(), R.id.nulltextviewone));
		sc.get().findViewById(R.id.titlebar_right_imagebutton).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(sc.get()).getNextStartedActivity()).setup().get();
		type(add, R.id.addaddress_name, "王芳");
		type(add, R.id.addaddress_phone, "13600000193");
		type(add, R.id.addaddress_jiedao, "人民路3号");
		add.findViewById(R.id.title_button_right).performClick();
		settle();
		// Pausing and resuming makes the select screen load its list again and show the address
		// just added.
		sc.pause().resume();
		settle();
		ListView addresses = sc.get().findViewById(R.id.listview_id);
		addresses.performItemClick(cell(addresses, 0), 0, 0);
		shadowOf(a).receiveResult(select, shadowOf(sc.get()).getResultCode(), shadowOf(sc.get()).getResultIntent());
		assertEquals("收货人：王芳", text(a, R.id.orderinfoa_name1));
		// The address is now set, so the limit is the last check. 900 英镑 is over 8000 人民币.
		assertEquals("价钱最高不能超过8000人民币", confirm(a));
		// cancelling the confirm dialog sends nothing
		a.findViewById(R.id.SendbuysInfo_btn).performClick();
		dialog(R.id.negativeButton);
		MyneedActivity my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		// The list is still empty, so the cancelled dialog published nothing.
		assertEquals(0, needList(my).getAdapter().getCount());
		// a price with a decimal part is weighed against the limit and sent
		type(a, R.id.buyerr_price, "88.5");
		// 88.5 英镑 stays under the limit and is published.
		assertEquals("发布成功", confirm(a));
	}

	@Test
	public void editRequest() throws Exception {
		signIn("13600000103", "求购丙", false);
		addAddress("赵六", "13600000194", "中山路4号");
		// Two gallery pictures, currency row 2 (英镑) and price 800.
		publish("手表", 2, "800", 2);
		ActivityController<MyneedActivity> c = Robolectric.buildActivity(MyneedActivity.class).setup();
		settle();
		needList(c.get()).getChildAt(0).findViewById(R.id.myneed_bianji).performClick();
		// The list screen is paused and stopped as it would be behind the editor. It is restarted
		// later so that it reloads.
		c.pause().stop();
		Buyerrelease_Fragment e = open(shadowOf(c.get()).getNextStartedActivity());
		GridView grid = e.findViewById(R.id.noScrollgridview);
		// The edit screen loads its pictures asynchronously. The loop settles for up to 20 seconds
		// until the grid holds the two pictures plus the add cell.
		long end = System.currentTimeMillis() + 20000;
		while ((grid.getAdapter() == null || grid.getAdapter().getCount() < 3) && System.currentTimeMillis() < end) {
			settle();
			Thread.sleep(20);
		}
		assertEquals("商品编辑", text(e, R.id.titlebar_textview));
		assertEquals("手表", text(e, R.id.buyerr_shopname));
		assertEquals("手表规格", text(e, R.id.buyerr_size));
		assertEquals("手表首饰", text(e, R.id.buyershoptypetv));
		assertEquals("800", text(e, R.id.buyerr_price));
		assertEquals("英镑", text(e, R.id.buyerr_pricetype));
		assertEquals("1", text(e, R.id.buyerr_numbers));
		assertEquals("亚洲", text(e, R.id.buysaddresstop));
		assertEquals("东京", text(e, R.id.citytextview));
		assertEquals(3, grid.getAdapter().getCount());
		// the loaded currency's rate counts: 1000 英镑 is over 8000 人民币
		type(e, R.id.buyerr_price, "1000");
		assertEquals("价钱最高不能超过8000人民币", confirm(e));
		type(e, R.id.buyerr_shopname, "机械手表");
		type(e, R.id.buyerr_price, "850");
		// Deleting cell 0 leaves one picture, which the list row reports as 共1张图片.
		cell(grid, 0).findViewById(R.id.item_grida_bt).performClick();
		assertEquals("发布成功", confirm(e));
		assertTrue(e.isFinishing());

		// Restarting the list reloads it with the edited request.
		c.restart().start().resume();
		settle();
		View row = needList(c.get()).getChildAt(0);
		assertEquals("机械手表", text(row, R.id.need_item_title));
		assertEquals("预计价格：￥850", text(row, R.id.need_item_price));
		assertEquals("共1张图片", text(row, R.id.need_item_imagenum));

		// the edit screen left before its pictures have loaded: its loading adds none to a later preview
		publishing.pause().stop().destroy();
		row.findViewById(R.id.myneed_bianji).performClick();
		// A second editor is opened from the row and destroyed at once, before its pictures can
		// load.
		Robolectric.buildActivity(Buyerrelease_Fragment.class, shadowOf(c.get()).getNextStartedActivity()).setup().pause().stop().destroy();
		// Cleared because this controller was destroyed already, so the @After method does not
		// destroy it a second time.
		publishing = null;
		settle();
		// Waits up to 2 seconds for a late load to put a bitmap into PhotoActivity.bitmap. If none
		// arrives, the map stays empty and the assertion holds.
		for (end = System.currentTimeMillis() + 2000; PhotoActivity.bitmap.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(0, PhotoActivity.bitmap.size());
	}

	@Test
	public void listRequestsAndPictures() throws Exception {
		signIn("13600000104", "求购丁", false);
		offline(() -> Robolectric.buildActivity(MyneedActivity.class).setup());
		// A load that fails shows the retry toast and leaves no loading dialog open.
		assertEquals("加载失败，请重试！", ShadowToast.getTextOfLatestToast());
		assertNull(LoadingDialog.mydialog);
		MyneedActivity my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		// With no requests the list is hidden and the two empty texts show instead.
		assertEquals(View.GONE, needList(my).getVisibility());
		assertEquals("暂无需求", text(my, R.id.nulltextviewone));
		assertEquals("您当前未发表需求哦", text(my, R.id.nulltextviewtwo));

		addAddress("钱七", "13600000195", "解放路5号");
		publish("面霜", 1, "300", 1);
		publish("香水", 1, "500", 3);
		my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		ListView list = needList(my);
		// The newest request comes first: 香水 was published after 面霜.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("香水", text(list.getChildAt(0), R.id.need_item_title));
		assertEquals("面霜", text(list.getChildAt(1), R.id.need_item_title));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The tap started the picture screen. It is built from that intent, and its thumbnail list
		// holds the request's 3 picture addresses.
		NeedPhotoinfoActivity p = Robolectric.buildActivity(NeedPhotoinfoActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		settle();
		AdapterView<?> thumbs = p.findViewById(R.id.needpic_horizontallistview);
		assertEquals(3, thumbs.getAdapter().getCount());
		assertTrue(((String) thumbs.getAdapter().getItem(2)).startsWith("http://www.travelshop.example/api/data/upload/"));
	}

	@Test
	public void shelfOffAndOn() throws Exception {
		signIn("13600000105", "求购戊", false);
		addAddress("孙八", "13600000196", "和平路6号");
		publish("徕卡相机M6", 0, "3000", 1);
		MyneedActivity my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		ListView list = needList(my);
		list.getChildAt(0).findViewById(R.id.myneed_btn).performClick();
		assertEquals("确定要下架？", dialogTitle());
		// Cancelling leaves the button on 下架 and the request still visible on home.
		assertEquals("取消", dialog(R.id.negativeButton));
		assertEquals("下架", text(list.getChildAt(0), R.id.myneed_btn));
		assertTrue(onHome("徕卡相机M6"));

		list.getChildAt(0).findViewById(R.id.myneed_btn).performClick();
		// Confirming flips the button to 上架 and removes the request from the home data. The third
		// press reverses both.
		assertEquals("下架成功", dialogOk());
		assertEquals("上架", text(list.getChildAt(0), R.id.myneed_btn));
		assertFalse(onHome("徕卡相机M6"));

		list.getChildAt(0).findViewById(R.id.myneed_btn).performClick();
		assertEquals("确定要上架？", dialogTitle());
		assertEquals("上架成功", dialogOk());
		assertEquals("下架", text(list.getChildAt(0), R.id.myneed_btn));
		assertTrue(onHome("徕卡相机M6"));
	}

	@Test
	public void deleteRequest() throws Exception {
		signIn("13600000106", "求购己", false);
		addAddress("周九", "13600000197", "建设路7号");
		publish("球鞋", 1, "600", 1);
		publish("登山背包K2", 1, "400", 1);
		MyneedActivity my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		ListView list = needList(my);
		// Row 0 is the newer request, 登山背包K2, so 球鞋 is left.
		list.getChildAt(0).findViewById(R.id.myneed_del).performClick();
		assertEquals("删除此发布需求？", dialogTitle());
		assertEquals("删除成功", dialogOk());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("球鞋", text(list.getChildAt(0), R.id.need_item_title));

		// A fresh list shows that the delete stuck and was not only removed from the old screen's
		// adapter.
		my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		assertEquals(1, needList(my).getAdapter().getCount());
		assertEquals("球鞋", text(needList(my).getChildAt(0), R.id.need_item_title));
		assertFalse(onHome("登山背包K2"));

		// two deletes confirmed before either answer: each answer removes its own request
		post(HttpUtils.buyerpublishpost, "buyer_phone", "13600000106", "buyer_goods_name", "手套", "buyer_goods_price", "100",
				"buyer_goods_pricetype", "1", "buyer_goods_region", "101", "buyer_goods_imgs", PNG);
		my = Robolectric.buildActivity(MyneedActivity.class).setup().get();
		settle();
		list = needList(my);
		// Rows 0 and 1 are both confirmed before settle() runs. Rows do not disappear until an
		// answer arrives, so the two indices name two different requests.
		for (int i = 0; i < 2; i++) {
			list.getChildAt(i).findViewById(R.id.myneed_del).performClick();
			find(ShadowDialog.getLatestDialog(), R.id.positiveButton).performClick();
		}
		settle();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Whether another user browsing the home grid sees a request of that name. */
	private static boolean onHome(String name) throws Exception {
		// Posts to the home-data endpoint as another phone number, asking for page 1 with up to
		// 100 entries. It looks for the name wrapped in quotes, so it matches a JSON string equal
		// to the name rather than any text that merely contains it.
		return post(HttpUtils.homedataString, "p", "1", "length", "100", "phone", "13600000199").contains("\"" + name + "\"");
	}
}
