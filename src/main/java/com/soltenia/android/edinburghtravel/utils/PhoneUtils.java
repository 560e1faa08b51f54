/*
 * Lets other classes check a phone number by delegating to LoginActivity.checkPhoneNumber.
 */
package com.soltenia.android.edinburghtravel.utils;

import com.soltenia.android.edinburghtravel.activity.LoginActivity;

/**
 * 功能：手机号码的校验
 */
public class PhoneUtils {

	private PhoneUtils() {
	}

	/**
	 * 是否为正确的手机号码（与登录页的校验规则相同）
	 */
	public static boolean PhoneNumber(String mobiles) {
		return LoginActivity.checkPhoneNumber(mobiles);
	}
}
