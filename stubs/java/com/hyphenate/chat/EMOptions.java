/*
 * Stand-in for the Hyphenate (Easemob) chat SDK (stubs/): the options handed to EaseUI.init.
 * They are kept and have no other effect here.
 */
package com.hyphenate.chat;

public class EMOptions {

	private boolean acceptInvitationAlways = true;
	private String mipushAppId;
	private String mipushAppKey;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setMipushConfig(String appId, String appKey) {
		mipushAppId = appId;
		mipushAppKey = appKey;
	}
}
