/*
 * Draws the ImageView's usual output into an off-screen bitmap the size of the view, then paints
 * that bitmap through a shader as a circle centred in the padded area. The bitmap and its canvas
 * are reused across draws and recreated only when the view size changes.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能：圆形头像（ImageView的图片按圆形显示，可直接作为ImageLoader的加载目标）
 */
public class CircleImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mBitmap;// 按ImageView原样绘制出的图片
	private Canvas mBitmapCanvas;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 图片铺满整个圆
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn without a drawable or with a zero size, which also keeps a zero-sized
		// bitmap from being created.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
		}
		// 先按scaleType把图片画到缓存位图上，再用它填充一个圆
		mBitmap.eraseColor(Color.TRANSPARENT);
		// The cached bitmap is cleared first so transparent parts of a new image don't show the
		// previous one; super.onDraw applies scaleType and padding as usual.
		super.onDraw(mBitmapCanvas);
		mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		int contentHeight = height - getPaddingTop() - getPaddingBottom();
		// The radius fits the smaller padded side, e.g. 100x80 content gives 40.
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;
		canvas.drawCircle(cx, cy, radius, mPaint);
	}
}
