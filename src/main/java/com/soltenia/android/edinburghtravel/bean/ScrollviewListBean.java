/*
 * Holds one mutable checked flag for a list row, set at construction and changed through the
 * setter.
 */
package com.soltenia.android.edinburghtravel.bean;

/**
 * 功能：列表每一行的选中状态
 */
public class ScrollviewListBean {

	private boolean checked;

	public ScrollviewListBean(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
