/*
 * Process-wide cache of chat users' nicknames and avatars, backed by DemoModel. init must run
 * before the other methods, because the cache is loaded from DemoModel on first use and every save
 * writes through to it.
 */
package com.soltenia.android.edinburghtravel.charting.help;

import android.content.Context;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天的帮助类：保存聊天对象的昵称与头像
 */
public class DemoHelper {

	private static DemoHelper instance = null;

	private DemoModel demoModel = null;
	private Map<String, EaseUser> contactList;

	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	public void init(Context context, EMOptions options) {
		demoModel = new DemoModel(context);
	}

	/**
	 * 保存聊天对象的昵称和头像
	 */
	public synchronized void saveEaseMap(String username, String nick, String avatar) {
		EaseUser user = new EaseUser(username);
		user.setNick(nick);
		user.setAvatar(avatar);
		// Updates the in-memory map and storage together, so later lookups see the new nickname
		// without a reload.
		getContactList().put(username, user);
		demoModel.saveContact(user);
	}

	/**
	 * 获取聊天对象，没有保存过的只有用户名
	 */
	public synchronized EaseUser getUserInfo(String username) {
		EaseUser user = getContactList().get(username);
		// An unknown id gets a fresh EaseUser holding only the id, and it is not cached.
		return user != null ? user : new EaseUser(username);
	}

	private Map<String, EaseUser> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, EaseUser>(demoModel.getContactList());
		}
		return contactList;
	}
}
