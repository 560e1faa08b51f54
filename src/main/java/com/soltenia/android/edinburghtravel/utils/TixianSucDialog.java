/*
 * A dialog in the app's dialog style that shows the withdrawal-success layout and closes when its
 * OK button is tapped.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.soltenia.android.edinburghtravel.R;

/**
 * 功能：提现申请成功的提示框
 */
public class TixianSucDialog extends Dialog {

	public TixianSucDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.tixiansuc_dialog);
		// findViewById finds the button only because setContentView has already run.
		findViewById(R.id.tixiansuc_okbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
