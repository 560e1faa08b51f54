/*
 * Full-screen pager that previews one of three static bitmap lists filled by the calling screen,
 * chosen by the falg extra and opened at the ID extra. An empty chosen list closes the activity at
 * once. Otherwise each page is a fresh ImageView made when the pager asks for it and removed when
 * the pager destroys it.
 */
package com.soltenia.android.edinburghtravel.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.soltenia.android.edinburghtravel.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：图片全屏预览，左右滑动切换；删除在调用界面的缩略图上做
 * 额外参数：falg（"one"或无 → bitmap，"two" → bitmaps，"three" → bitmaps3），ID 为起始位置
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared static lists: callers fill them before starting this activity, and the pager reads
	 * them live by position.
	 */
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<Bitmap> bitmaps3 = new ArrayList<Bitmap>();

	@ViewInject(R.id.photo_viewpager)
	private ViewPager pager;
	@ViewInject(R.id.photo_bt_exit)
	private Button exitButton;
	private List<Bitmap> list;// 当前预览的图片组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		ViewUtils.inject(this);
		String falg = getIntent().getStringExtra("falg");
		if ("two".equals(falg)) {
			list = bitmaps;
		} else if ("three".equals(falg)) {
			list = bitmaps3;
		} else {
			list = bitmap;
		}
		// Nothing to show, so the activity closes before a pager is built over an empty list.
		if (list.isEmpty()) {
			finish();
			return;
		}
		pager.setAdapter(new PhotoPagerAdapter());
		int id = getIntent().getIntExtra("ID", 0);
		// The start index is clamped into range: with 3 images, ID 5 opens page 2 and a negative
		// ID opens page 0.
		pager.setCurrentItem(Math.max(0, Math.min(id, list.size() - 1)), false);
		exitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/** 每页一张图片 */
	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(list.get(position));
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
