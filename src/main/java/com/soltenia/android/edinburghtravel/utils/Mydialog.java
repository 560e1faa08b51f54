/*
 * A themed, centred loading dialog whose animated image starts once the window gains focus.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.soltenia.android.edinburghtravel.R;

public class Mydialog extends Dialog {

	/**
	 * Set only by the one-argument constructor; createDialog uses the themed one, which leaves it
	 * null.
	 */
	private Context context = null;

	public Mydialog(Context context) {
		super(context);
		this.context = context;
	}

	public Mydialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses the MyDialog style and the progress layout, and touching outside does not dismiss it.
	 */
	public static Mydialog createDialog(Context context) {
		Mydialog mydialog = new Mydialog(context, R.style.MyDialog);
		mydialog.setContentView(R.layout.progressdialog);
		mydialog.setCanceledOnTouchOutside(false);
		mydialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return mydialog;
	}

	/**
	 * An AnimationDrawable needs its view attached to a window before it can start, so it is
	 * started here rather than at creation; the image background must be an AnimationDrawable or
	 * the cast fails.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView dialogImg = (ImageView) findViewById(R.id.dialog_imageview);
		// Returns quietly when the layout has no such image.
		if (dialogImg == null) {
			return;
		}
		AnimationDrawable animationDrawable = (AnimationDrawable) dialogImg.getBackground();
		animationDrawable.start();
	}
}
