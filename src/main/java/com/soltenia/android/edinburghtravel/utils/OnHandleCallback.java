package com.soltenia.android.edinburghtravel.utils;

/**
 * 功能：请求的返回结果的处理
 */

public interface OnHandleCallback {
	//成功的方法
	void onSuccess(String resultJson);
	//失败的方法
	void onFailure(String resultJson);
}
