/*
 * Runs form-encoded POST requests on a three-thread pool and posts the outcome through a
 * main-looper Handler, so callbacks run on the main thread. Status 200 sends the response body to
 * onSuccess; any other status sends the error body to onFailure, and an exception sends its
 * message. One shared Gson converts JSON to objects.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能：网络请求与json解析
 * Post发送表单请求，结果在主线程回调（总在调用方返回之后）
 */
public class Helper {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Gson gson = new Gson();

	public static void Post(final String url, final RequestParams params, final OnHandleCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body;
				boolean success;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(encode(params).getBytes("UTF-8"));
					out.close();
					int code = conn.getResponseCode();
					success = code == HttpURLConnection.HTTP_OK;
					// getErrorStream can be null, which is handled as an empty body.
					InputStream in = success ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? "" : read(in);
					conn.disconnect();
				} catch (Exception e) {
					success = false;
					// String.valueOf turns a null message into the text "null".
					body = String.valueOf(e.getMessage());
				}
				final String result = body;
				final boolean ok = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(result);
						}
					}
				});
			}
		});
	}

	public static <T> T jsonToBean(String json, Class<T> c) {
		return gson.fromJson(json, c);
	}

	private static String encode(RequestParams params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Only body parameters are sent, each name and value URL-encoded as UTF-8, and a null
			// value gives "name="; a=1 and b="x y" become a=1&b=x+y.
			for (String[] pair : params.getBodyParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=');
				if (pair[1] != null) {
					sb.append(URLEncoder.encode(pair[1], "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return bytes.toString("UTF-8");
	}
}
