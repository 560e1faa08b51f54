/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, a chat and sign-in service that is not rebuilt here
 * (stubs/): accounts and the signed-in user live in this process's memory. Login answers at once.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {

	private static final EMClient instance = new EMClient();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMChatManager chatManager = new EMChatManager();
	private String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	public synchronized void createAccount(String username, String password) throws HyphenateException {
		if (accounts.containsKey(username)) {
			throw new HyphenateException("user already exists: " + username);
		}
		accounts.put(username, password);
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			String known = accounts.get(username);
			if (known != null && !known.equals(password)) {
				callback.onError(202, "invalid password");
				return;
			}
			currentUser = username;
		}
		callback.onSuccess();
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
