/*
 * Wraps a Baidu LocationClient that is built once with a default option asking for address
 * details. Listeners are attached or detached around it, start and stop drive it, and a custom
 * option can replace the default.
 */
package com.soltenia.android.edinburghtravel.baidumap;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：对百度LocationClient的封装
 */
public class LocationService {

	private final LocationClient client;
	private LocationClientOption mOption, DIYoption;

	public LocationService(Context locationContext) {
		client = new LocationClient(locationContext);
		client.setLocOption(getDefaultLocationClientOption());
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		// The client is stopped before the new option is applied and is not restarted here, so
		// callers must call start() again to get more fixes.
		if (client.isStarted()) {
			client.stop();
		}
		DIYoption = option;
		client.setLocOption(option);
		return true;
	}

	public LocationClientOption getOption() {
		// Returns null until setLocationOption has succeeded once; the default option is never
		// reported here.
		return DIYoption;
	}

	/**
	 * 默认的定位参数：需要地址信息
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setIsNeedAddress(true);
		}
		return mOption;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
