/*
 * Static helpers for local images: one decodes a file into a Bitmap, the other draws a bitmap
 * scaled into a new bitmap of given size with optional rounded corners.
 */
package com.soltenia.android.edinburghtravel.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * 功能：本地图片的读取和缩放
 */
public class Bimp {

	/** 读取本地图片，文件不存在或无法解码时返回null */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 把图片缩放到 x*y 的新图片中，四角按 outerRadiusRat 的半径（像素）做圆角；image为null时返回空白图片
	 */
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, float outerRadiusRat) {
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		if (image == null) {
			return output;
		}
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		RectF outerRect = new RectF(0, 0, x, y);
		if (outerRadiusRat > 0) {
			// The rounded rectangle acts as a mask; SRC_IN keeps image pixels only inside it, so
			// at 100x100 with radius 10 the corners outside the arcs stay transparent.
			canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		// The whole source is stretched to x by y, ignoring its aspect ratio.
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), outerRect, paint);
		return output;
	}
}
