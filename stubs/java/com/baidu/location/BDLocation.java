/*
 * Stand-in for the Baidu location SDK (stubs/): one reported position with its address text.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeServerError = 167;

	private final int locType;
	private final String addrStr;

	public BDLocation(int locType, String addrStr) {
		this.locType = locType;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
