/*
 * Base fragment for ViewPager pages that defers loadData until the page is visible and has a view
 * attached to an activity. The two flags let loadData run at most once per created view.
 * onActivityCreated and setUserVisibleHint both try, so whichever comes last does the load.
 */
package com.soltenia.android.edinburghtravel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能：懒加载的Fragment（ViewPager中的页面第一次对用户可见时才加载数据）
 * 顺序：getLayout() → initViews(root) → 页面可见时 loadData()
 */
public abstract class LazyFragments extends Fragment {

	private boolean isViewCreated;// 控件是否已初始化
	private boolean isLoaded;// 当前的视图是否已加载过数据

	/**
	 * 页面的布局
	 */
	public abstract int getLayout();

	/**
	 * 初始化控件
	 */
	public abstract void initViews(View root);

	/**
	 * 加载数据
	 */
	public abstract void loadData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayout(), container, false);
		initViews(root);
		isViewCreated = true;
		isLoaded = false;
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ViewPager中首先显示的页面在创建视图之前就已设为可见
		lazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		lazyLoad();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图销毁后重新创建时需要重新加载
		isViewCreated = false;
		isLoaded = false;
	}

	private void lazyLoad() {
		// A hint arriving before the view exists does nothing; isLoaded is set before loadData so
		// a nested hint call cannot load twice.
		if (isViewCreated && !isLoaded && getUserVisibleHint() && getActivity() != null) {
			isLoaded = true;
			loadData();
		}
	}
}
