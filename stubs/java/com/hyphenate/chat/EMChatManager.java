/*
 * Stand-in for the Hyphenate (Easemob) chat SDK (stubs/): conversations are kept in this process's
 * memory, so there is nothing to load from a local store. A sent message lands at once in the
 * sender's and in the receiver's conversation.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	/** Conversations by owner and other user ("owner/other"). */
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public void loadAllConversations() {
	}

	/** The signed-in user's conversation with username (an empty one if none yet). */
	public EMConversation getConversation(String username) {
		return conversation(EMClient.getInstance().getCurrentUser(), username);
	}

	public void sendMessage(EMMessage message) {
		conversation(message.getFrom(), message.getTo()).add(message);
		if (message.getTo() != null && !message.getTo().equals(message.getFrom())) {
			conversation(message.getTo(), message.getFrom()).add(message);
		}
	}

	private synchronized EMConversation conversation(String owner, String other) {
		String key = owner + "/" + other;
		EMConversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(key, conversation);
		}
		return conversation;
	}
}
