package com.soltenia.android.edinburghtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.soltenia.android.edinburghtravel.photo.PhotoActivity;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.LoadingDialog;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend replacement runs in this JVM and the app reaches it through
 * the proxy settings; settle() lets every request of Helper.Post answer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** A one-pixel PNG, base64, for pictures the backend stores. */
	protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	protected static BackendServer backend;

	@Before
	public void startBackend() {
		if (backend == null) {
			backend = BackendServer.start(0);
			backend.useAsProxy();
		}
		// a fresh process: no picture group or loading dialog left over from an earlier test's screens
		PhotoActivity.bitmap.clear();
		PhotoActivity.bitmaps.clear();
		PhotoActivity.bitmaps3.clear();
		LoadingDialog.mydialog = null;
	}

	/**
	 * Idles the main looper until no request of Helper.Post is running or waiting: the pool's
	 * threads are started first, so a request is always queued, running or completed, and the
	 * pool must stay idle with an unchanged completed count over three looks.
	 */
	protected static void settle() {
		try {
			Field field = Helper.class.getDeclaredField("executor");
			field.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
			executor.prestartAllCoreThreads();
			long end = System.currentTimeMillis() + 20000;
			long completed = -1;
			int quiet = 0;
			while (quiet < 3) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("requests still running");
				}
				shadowOf(Looper.getMainLooper()).idle();
				boolean idle = executor.getActiveCount() == 0 && executor.getQueue().isEmpty()
						&& executor.getCompletedTaskCount() == completed;
				quiet = idle ? quiet + 1 : 0;
				completed = executor.getCompletedTaskCount();
				Thread.sleep(5);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A user signed in on this device: registered and logged in against the backend, with what
	 * LoginActivity stores on success (phone, role flag, upstat, chat sign-in). Shoppers are approved
	 * through the backend's Java API, as the approval happens outside the app.
	 */
	protected static void signIn(String phone, String nickname, boolean shopper) throws Exception {
		other(phone, nickname, shopper);
		JSONObject data = new JSONObject(post(HttpUtils.loginString, "phone", phone, "password", "pw")).getJSONObject("data");
		UserSharedPreferences usp = new UserSharedPreferences(RuntimeEnvironment.getApplication());
		usp.setUserName(phone);
		usp.setLoginFalg(data.getString("stat"));
		MyApplication.upstat = data.getString("upstat");
		EMClient.getInstance().login(phone, "pw", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Another user, registered through the backend only (this device stays signed in as it is); the phone. */
	protected static String other(String phone, String nickname, boolean shopper) throws Exception {
		String code = new JSONObject(post(HttpUtils.getCodeString, "phone", phone)).getJSONObject("data").getString("code");
		post(HttpUtils.registerString, "register_phone", phone, "password", "pw", "nickname", nickname, "code", code);
		if (shopper) {
			post(HttpUtils.buysregister, "phone", phone);
			backend.approveShopper(phone);
		}
		return phone;
	}

	/** The payment service's notice that an order (a quote's order_number, a live_order_number) is paid. */
	protected static void paidByPaymentService(String tradeNo) throws Exception {
		String answer = post(HttpUtils.paymontyString, "out_trade_no", tradeNo, "trade_status", "TRADE_SUCCESS");
		if (!"success".equals(answer)) {
			throw new AssertionError("payment notify refused: " + answer);
		}
	}

	/** Runs a step with the app's requests failing (the proxy pointed at a closed port), then lets them through again. */
	protected static void offline(Runnable step) {
		System.setProperty("http.proxyPort", "1");
		System.setProperty("https.proxyPort", "1");
		try {
			step.run();
			settle();
		} finally {
			backend.useAsProxy();
		}
	}

	/** Posts a form to the backend replacement as another party (a second phone, the payment service). */
	protected static String post(String url, String... nameValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8");
	}

	/** The view of that id in an activity, a dialog or below a view. */
	protected static View find(Object in, int id) {
		if (in instanceof Activity) {
			return ((Activity) in).findViewById(id);
		}
		return in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
	}

	/** The text a TextView of that id shows. */
	protected static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	/** Types into the EditText of that id. */
	protected static void type(Object in, int id, String text) {
		((EditText) find(in, id)).setText(text);
	}

	/** Clicks the view and lets the requests answer; the toast it left (null if none). */
	protected static String click(View v) {
		ShadowToast.reset();
		v.performClick();
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view of that id and lets the requests answer; the toast it left. */
	protected static String click(Object in, int id) {
		return click(find(in, id));
	}

	/** The resource id of the drawable an ImageView of that id shows. */
	protected static int drawable(Object in, int id) {
		return shadowOf(((ImageView) find(in, id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks a button of the latest dialog and lets the requests answer; the toast it left. */
	protected static String dialog(int button) {
		return click(ShadowDialog.getLatestDialog(), button);
	}

	/** Clicks the positive button of the latest dialog; the toast it left. */
	protected static String dialogOk() {
		return dialog(R.id.positiveButton);
	}

	/** The title of the latest dialog. */
	protected static String dialogTitle() {
		return text(ShadowDialog.getLatestDialog(), R.id.titledialog);
	}

	/** The toast a payment answered with: the billing stand-in answers on a thread of its own. */
	protected static String payToast() throws InterruptedException {
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The activity the given one (or the one hosting the view) started last, built and set up. */
	protected static <T extends Activity> T started(Object from, Class<T> type) {
		Activity a = from instanceof View ? (Activity) ((View) from).getContext() : (Activity) from;
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The same, once its requests have answered. */
	protected static <T extends Activity> T next(Object from, Class<T> type) {
		T started = started(from, type);
		settle();
		return started;
	}

	/** The view an adapter view's adapter makes for that position. */
	protected static View cell(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The content of the popup window shown last. */
	protected static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * With pictures picked, a picture strip is laid out as wide as its code sets it, and a finger on
	 * its add cell, where the screen shows it, opens the picture choice (closed again here).
	 */
	protected static void tapAddCell(Activity a, int gridId) {
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = a.findViewById(gridId);
		assertEquals(grid.getLayoutParams().width, grid.getMeasuredWidth());
		View add = grid.getChildAt(grid.getAdapter().getCount() - 1);
		int[] at = new int[2];
		add.getLocationInWindow(at);
		float x = at[0] + add.getWidth() / 2f, y = at[1] + add.getHeight() / 2f;
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View screen = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotSame(before, choice);
		assertTrue(choice.isShowing());
		choice.dismiss();
	}

	/** Taps a row of a list in the popup window shown last and lets the requests answer. */
	protected static void popupRow(int listId, int position) {
		ListView list = popup().findViewById(listId);
		list.performItemClick(cell(list, position), position, position);
		settle();
	}

	/** Clicks a view that opens a popup list, then that list's row. */
	protected static void choose(Object in, int viewId, int listId, int position) {
		find(in, viewId).performClick();
		settle();
		popupRow(listId, position);
	}

	/** The value of an object's field, private or not. */
	protected static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
