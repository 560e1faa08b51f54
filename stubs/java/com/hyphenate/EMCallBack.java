/*
 * Stand-in for the Hyphenate (Easemob) chat SDK, a chat service that is not rebuilt here (stubs/):
 * the callback of EMClient.login.
 */
package com.hyphenate;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
