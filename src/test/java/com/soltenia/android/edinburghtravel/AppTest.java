package com.soltenia.android.edinburghtravel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.soltenia.android.edinburghtravel.utils.Helper;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.MyApplication;
import com.soltenia.android.edinburghtravel.utils.UserSharedPreferences;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend replacement runs in this JVM and the app reaches it through
 * the proxy settings; settle() lets every request of Helper.Post answer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer backend;

	@Before
	public void startBackend() {
		if (backend == null) {
			backend = BackendServer.start(0);
			backend.useAsProxy();
		}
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
		String code = new JSONObject(post(HttpUtils.getCodeString, "phone", phone)).getJSONObject("data").getString("code");
		post(HttpUtils.registerString, "register_phone", phone, "password", "pw", "nickname", nickname, "code", code);
		if (shopper) {
			post(HttpUtils.buysregister, "phone", phone);
			backend.approveShopper(phone);
		}
		JSONObject data = new JSONObject(post(HttpUtils.loginString, "phone", phone, "password", "pw")).getJSONObject("data");
		UserSharedPreferences usp = new UserSharedPreferences(RuntimeEnvironment.getApplication());
		usp.setUserName(phone);
		usp.setLoginFalg(data.getString("stat"));
		MyApplication.upstat = data.getString("upstat");
		EMClient.getInstance().login(phone, "123", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** The payment service's notice that an order (a quote's order_number, a live_order_number) is paid. */
	protected static void paidByPaymentService(String tradeNo) throws Exception {
		String answer = post(HttpUtils.paymontyString, "out_trade_no", tradeNo, "trade_status", "TRADE_SUCCESS");
		if (!"success".equals(answer)) {
			throw new AssertionError("payment notify refused: " + answer);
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
}
