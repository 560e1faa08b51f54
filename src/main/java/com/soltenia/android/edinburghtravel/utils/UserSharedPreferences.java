/*
 * Reads and writes the user's stored values in one private preferences file: user name, login
 * flag, photo, a time string and the last address. Each getter returns null when its key was never
 * set. Each setter writes one key and commits at once.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对SharedPreference的封装
 */

public class UserSharedPreferences {

	private SharedPreferences sharedPreferences;

	public UserSharedPreferences(Context context) {
		// Every instance opens the same file, so a value set through one instance is seen by any
		// other.
		sharedPreferences = context.getSharedPreferences("travelprefs", Context.MODE_PRIVATE);
	}

	/**
	 * 名称
	 */
	public String getUserName() {
		// SearchLiveplayFragment sends this value as its "phone" request parameter.
		return sharedPreferences.getString("Username", null);
	}

	public void setUserName(String UserID) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Username", UserID);
		// commit writes synchronously and blocks the caller until the value is stored; the other
		// setters do the same.
		editor.commit();
	}

	/**
	 * 登录的标识
	 */
	public String getLoginFalg() {
		// The key is spelled "falg"; readers and writers must use the same spelling.
		return sharedPreferences.getString("falg", null);
	}

	public void setLoginFalg(String falg) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("falg", falg);
		editor.commit();
	}

	/**
	 * 照片
	 */
	public String getPhotoimg() {
		return sharedPreferences.getString("img", null);
	}

	public void setPhotoimg(String img) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("img", img);
		editor.commit();
	}

	/**
	 * 接单截图的日期
	 */
	public String getdataTime() {
		return sharedPreferences.getString("datatime", null);
	}

	public void setdataTime(String time) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("datatime", time);
		editor.commit();
	}

	/**
	 * 缓存上一次的地址
	 */
	public String getAddress() {
		return sharedPreferences.getString("address", null);
	}

	public void setAddress(String address) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("address", address);
		editor.commit();
	}
}
