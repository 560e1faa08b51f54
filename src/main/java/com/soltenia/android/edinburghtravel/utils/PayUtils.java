/*
 * Pays an order through Alipay's PayTask. pay builds a URL-encoded order string and runs payV2 on
 * a new thread, then posts a toast and the listener call back to the UI thread. confirmPay first
 * asks the server about a live order and calls pay only when the reply carries pay_stat. On every
 * path, confirmPay ends in one listener call, made either directly or through pay.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 功能：支付宝支付一个订单：拼订单信息，在子线程中调用 PayTask.payV2，结果回到主线程提示；
 * 直播订单先确认再支付
 */
public class PayUtils {

	/** 支付结果，在主线程中提示之后调用 */
	public interface OnPayListener {
		/** @param success 支付成功（确认时已付款）为 true */
		void onPayResult(boolean success);
	}

	/**
	 * 确认直播订单：已付款的只提示，未付款的去支付，其它提示返回的 msg
	 * @param addressId 收货地址id，null 为不带
	 * @param money 金额，subject、duration、listener 同 pay
	 */
	public static void confirmPay(final Activity activity, final String liveOrderNumber, String addressId,
			final String money, final String subject, final int duration, final OnPayListener listener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("live_order_number", liveOrderNumber);
		if (addressId != null) {
			params.addBodyParameter("address_id", addressId);
		}
		// Whatever the server answers, the callback reports to the listener through done, or
		// through pay.
		Helper.Post(HttpUtils.confirm_pay, params, new OnHandleCallback() {

			@Override
			public void onSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// getString throws when data is missing, which ends in the catch below as a
					// failure. data "1" is checked first, so it counts as paid even when pay_stat
					// is also present.
					if ("1".equals(object.getString("data"))) {
						Toast.makeText(activity, "订单已付款", duration).show();
						done(true);
					} else if (object.has("pay_stat")) {
						pay(activity, liveOrderNumber, money, subject, duration, listener);
					} else {
						Toast.makeText(activity, object.optString("msg"), duration).show();
						done(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					done(false);
				}
			}

			@Override
			public void onFailure(String json) {
				done(false);
			}

			private void done(boolean paid) {
				if (listener != null) {
					listener.onPayResult(paid);
				}
			}
		});
	}

	/**
	 * 支付订单
	 * @param orderNumber 订单号
	 * @param money 金额
	 * @param subject 订单标题，null 为不带
	 * @param duration 提示的时长 Toast.LENGTH_SHORT / LENGTH_LONG
	 * @param listener 可以为 null
	 */
	public static void pay(final Activity activity, String orderNumber, String money, String subject,
			final int duration, final OnPayListener listener) {
		// Each value is form-encoded, so orderNumber "A 1", money "9.9" and a null subject give
		// "out_trade_no=A+1&total_amount=9.9&notify_url=..." with no subject pair.
		final String orderInfo = "out_trade_no=" + encode(orderNumber) + "&total_amount=" + encode(money)
				+ (subject == null ? "" : "&subject=" + encode(subject))
				+ "&notify_url=" + encode(HttpUtils.paymontyString);
		// payV2 不能在主线程中调用
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// payV2 blocks this worker thread until the payment flow ends, then returns its
				// result map.
				final Map<String, String> result = payTask.payV2(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only resultStatus "9000" counts as success; any other status, or none,
						// shows the pending-payment toast and reports false.
						boolean success = "9000".equals(result.get("resultStatus"));
						Toast.makeText(activity, success ? "支付成功" : "支付失败，订单待付款", duration).show();
						if (listener != null) {
							listener.onPayResult(success);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Turns null into an empty value. UTF-8 is a charset every Java platform must support, so the
	 * empty fallback is not expected to run.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
