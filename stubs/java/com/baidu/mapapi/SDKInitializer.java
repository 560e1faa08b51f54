/*
 * Stand-in for the Baidu map SDK (stubs/): nothing to initialise for the location stand-in.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
