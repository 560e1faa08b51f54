/*
 * Stand-in for the Hyphenate (Easemob) chat SDK (stubs/): conversations are kept in this process's
 * memory, so there is nothing to load from a local store.
 */
package com.hyphenate.chat;

public class EMChatManager {

	public void loadAllConversations() {
	}
}
