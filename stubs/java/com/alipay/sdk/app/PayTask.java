/*
 * Stand-in for the Alipay payment SDK, a billing service that is not rebuilt here (stubs/):
 * no payment can be made, so every payment answers "not completed" (resultStatus 4000).
 * Like the real SDK, payV2 must be called off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("payV2 must not be called on the main thread");
		}
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "4000");
		result.put("result", "");
		result.put("memo", "支付未完成");
		return result;
	}
}
