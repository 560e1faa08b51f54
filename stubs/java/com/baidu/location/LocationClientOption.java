/*
 * Stand-in for the Baidu location SDK (stubs/): the options of a LocationClient. Only whether the
 * address text is wanted has an effect here.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
