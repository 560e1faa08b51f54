/*
 * Stand-in for the Hyphenate (Easemob) chat SDK (stubs/): a text message from one user to another,
 * kept in this process's memory.
 */
package com.hyphenate.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

	private EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	/** A text message from the signed-in user to the given user. */
	public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), toChatUsername, content);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
