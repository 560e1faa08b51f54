/*
 * Keeps the signed-in user's profile fields, a login flag and message settings in private
 * SharedPreferences. One instance is built by init(Context), and getInstance() throws until init
 * has run. Most setters write through a single static Editor opened on the "saveInfo" file when
 * the instance is built. Every getter reopens the file from the Context passed to it. Login state
 * is kept in a separate "login_status" file and is read and written only through the Context
 * arguments.
 */
package com.soltenia.android.edinburghtravel.charting.help;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
	/**
	 * Sole instance; it stays null until init is called.
	 */
	private static PreferenceManager mPreferencemManager;
	/**
	 * Editor created in the constructor and shared by setUserInfo and the setting and username
	 * setters, so edits from one setter are persisted by the next apply or commit from any of
	 * them.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * This key and SNS_TYPE are stored in the LOGIN_STATUS file, not in PREFERENCE_NAME.
	 */
	private static final String IS_LOGIN = "islogin";
	private static final String SNS_TYPE = "sns_type";
	// 保存用户的昵称和头像url
	private static String CURRENTUSER_NICK = "CURRENTUSER_NICK";
	private static String CURRENTUSER_AVATAR = "CURRENTUSER_AVATAR";
	private static String CURRENTUSER_NUMBERID = "CURRENTUSER_NUMBERID";
	private static String PHONE_NUMBER = "CURRENTUSER_PHONENUMBER";
	private static String CURRENTUSER_SEX = "CURRENTUSER_SEX";
	private static String HX_ID = "HX_ID";
	private static String SHARED_KEY_CURRENTUSER_USERNAME = "SHARED_KEY_CURRENTUSER_USERNAME";
	private static String SHARED_KEY_CURRENTUSER_NICK = "SHARED_KEY_CURRENTUSER_NICK";
	/**
	 * Name of a separate preferences file, not a key inside "saveInfo".
	 */
	private static final String LOGIN_STATUS = "login_status";
	/**
	 * When these setting keys have never been written, their getters return true.
	 */
	private String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	private String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	public static final String PREFERENCE_NAME = "saveInfo";

	/**
	 * Only the editor is kept, which is why every getter opens the preferences again from its own
	 * Context.
	 */
	private PreferenceManager(Context cxt) {
		SharedPreferences mSharedPreferences = cxt.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}

	/**
	 * The first call wins and later contexts are ignored: after init(a) then init(b), the editor
	 * still comes from a.
	 */
	public synchronized static void init(Context cxt) {
		if (mPreferencemManager == null) {
			mPreferencemManager = new PreferenceManager(cxt);
		}
	}

	public synchronized static PreferenceManager getInstance() {
		if (mPreferencemManager == null) {
			throw new RuntimeException("please init first!");
		}
		return mPreferencemManager;
	}

	/**
	 * Sex is normalised to two values: "2" stays "2", and anything else, for example "0" or "", is
	 * stored as "1". Sex must be non-null because equals is called on it. apply updates memory at
	 * once and writes to disk in the background.
	 */
	public void setUserInfo(String numberid, String nick, String avatar,
			String phone, String Sex, String Hx_id) {
		String mSex;
		if (Sex.equals("2")) {
			mSex = "2";
		} else {
			mSex = "1";
		}
		editor.putString(CURRENTUSER_NUMBERID, numberid);
		editor.putString(CURRENTUSER_NICK, nick);
		editor.putString(CURRENTUSER_AVATAR, avatar);
		editor.putString(PHONE_NUMBER, phone);
		editor.putString(CURRENTUSER_SEX, mSex);
		editor.putString(HX_ID, Hx_id);
		editor.apply();
	}

	/**
	 * This getter and the other string getters return null for a key that was never written, for
	 * example before setUserInfo has run.
	 */
	public String getCurrentNumberId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(CURRENTUSER_NUMBERID, null);
	}

	public String getCurrentUserNick(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(CURRENTUSER_NICK, null);
	}

	public String getCurrentUserAvatar(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(CURRENTUSER_AVATAR, null);
	}

	public String getCurrentUserPhone(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(PHONE_NUMBER, null);
	}

	/**
	 * 保存login状态
	 * 
	 * @param context
	 * @param islogin
	 *            是否登录
	 * @param type
	 *            登录类型
	 */
	public void writeLogin(Context context, Boolean islogin, String type) {
		// A null context or a null islogin drops the write without any signal. A null type is
		// stored as-is.
		if (context == null || islogin == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(LOGIN_STATUS,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(IS_LOGIN, islogin);
		editor.putString(SNS_TYPE, type);
		editor.apply();
	}

	/**
	 * 获取当前登录状态
	 * 
	 * @param context
	 * @return
	 */
	public Boolean getLogin(Context context) {
		Boolean isLogin;
		if (context == null) {
			return false;
		} else {
			SharedPreferences pref = context.getSharedPreferences(LOGIN_STATUS,
					Context.MODE_APPEND);
			isLogin = pref.getBoolean(IS_LOGIN, false);
		}
		return isLogin;
	}

	public boolean getSettingMsgSpeaker(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	public String getCurrentUserSex(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(CURRENTUSER_SEX, null);
	}

	public String getHxId(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(HX_ID, null);
	}

	public boolean getSettingMsgNotification(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION,
				true);
	}

	/**
	 * commit writes synchronously and returns a success flag, which is ignored here. Any edits
	 * still pending on the shared editor are persisted with it.
	 */
	public void setSettingMsgSound(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_SOUND, paramBoolean);
		editor.commit();
	}

	public boolean getSettingMsgVibrate(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgSpeaker(boolean paramBoolean) {
		editor.putBoolean(SHARED_KEY_SETTING_SPEAKER, paramBoolean);
		editor.commit();
	}

	public boolean getSettingMsgSound(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	/**
	 * save current username
	 * 
	 * @param username
	 */
	public void setCurrentUserName(String username) {
		editor.putString(SHARED_KEY_CURRENTUSER_USERNAME, username);
		editor.commit();
	}

	/**
	 * Reads the value stored by setCurrentUserName, or returns null if it was never set.
	 */
	public String getCurrentUsername(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_APPEND);
		return sharedPreferences.getString(SHARED_KEY_CURRENTUSER_USERNAME, null);
	}
}
