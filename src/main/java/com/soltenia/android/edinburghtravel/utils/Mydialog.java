package com.soltenia.android.edinburghtravel.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.soltenia.android.edinburghtravel.R;

public class Mydialog extends Dialog {

	private static Mydialog mydialog = null;
	private Context context = null;

	public Mydialog(Context context) {
		super(context);
		this.context = context;
	}

	public Mydialog(Context context, int theme) {
		super(context, theme);
	}

	public static Mydialog createDialog(Context context) {
		mydialog = new Mydialog(context, R.style.MyDialog);
		mydialog.setContentView(R.layout.progressdialog);
		mydialog.setCanceledOnTouchOutside(false);
		mydialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return mydialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mydialog == null) {
			return;
		}
		ImageView dialogImg = (ImageView) mydialog.findViewById(R.id.dialog_imageview);
		AnimationDrawable animationDrawable = (AnimationDrawable) dialogImg.getBackground();
		animationDrawable.start();
	}
}
