package com.soltenia.android.edinburghtravel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltenia.android.edinburghtravel.utils.Helper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	/** Idles the main looper until no request of Helper.Post is running or waiting. */
	protected static void settle() {
		try {
			Field field = Helper.class.getDeclaredField("executor");
			field.setAccessible(true);
			ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()) {
					shadowOf(Looper.getMainLooper()).idle();
					if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()) {
						return;
					}
				}
				Thread.sleep(10);
			}
			throw new AssertionError("requests still running");
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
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
