/*
 * Stand-in for the Baidu location SDK, device location that is not rebuilt here (stubs/):
 * the listener of LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
