/*
 * Plain holder for one tracking entry: a date-time string and its description, both null until
 * set.
 */
package com.soltenia.android.edinburghtravel.kuaidi;

/**
 * 功能：物流跟踪的一条记录（时间与内容）
 */
public class LogisticsInfo {

	private String dateTime;
	private String info;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
