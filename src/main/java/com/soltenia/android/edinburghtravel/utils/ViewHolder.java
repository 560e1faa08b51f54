/*
 * Caches the views of one adapter row. get either inflates a new row and stores the holder in the
 * row's tag, or takes the holder from a recycled row's tag. getView looks each id up once and then
 * serves it from a SparseArray. The setters fetch views this way and fill in text, or load images
 * with the shared display options.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 功能：通用适配器的ViewHolder，缓存一行中的控件
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get find this holder again when the row is recycled.
		mConvertView.setTag(this);
	}

	/**
	 * 取得一行的ViewHolder，convertView为空时新建
	 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// This relies on the recycled row having been made by this class with the same layout;
		// layoutId is not checked here.
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的id获取控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found stores null, so it is searched for again on the next call.
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
		// where the caller assigns the result.
		return (T) view;
	}

	/**
	 * 设置TextView的文字
	 */
	public void setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
	}

	/**
	 * 加载完整地址的网络图片
	 */
	public void setImageviewLoader(int viewId, String url) {
		ImageView view = getView(viewId);
		ImageLoader.getInstance().displayImage(url, view, DisplayImageOptionsUtil.getOptions());
	}

	/**
	 * 加载服务器上相对路径的图片（前面加上HttpUtils.photourl）
	 */
	public void setImageviewLoaders(int viewId, String path) {
		ImageView view = getView(viewId);
		// The path is appended as it is, with no separator added between it and photourl.
		ImageLoader.getInstance().displayImage(HttpUtils.photourl + path, view, DisplayImageOptionsUtil.getOptions());
	}
}
