/*
 * Stand-in for ShareSDK, a social sharing service that is not rebuilt here (stubs/): nothing to
 * initialise, OnekeyShare hands the share to Android.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
