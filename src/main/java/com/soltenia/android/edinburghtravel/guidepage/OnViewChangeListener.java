/*
 * Callback receiving an int that identifies the guide view now shown.
 */
package com.soltenia.android.edinburghtravel.guidepage;

/**
 * 首次启动的引导页图标,滑动对应的小圆点切换
 */
public interface OnViewChangeListener {
    public void OnViewChange(int view);
}
