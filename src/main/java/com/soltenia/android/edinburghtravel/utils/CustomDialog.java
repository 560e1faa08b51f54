/*
 * Builds one dialog from a single inflated layout and lets callers reshape it. The show methods
 * hide the plain title text and reveal the input field, the evaluation box with its radio group,
 * or the version text. The content view is set once in the constructor through super, and the
 * three setContentView overrides do nothing, so later calls cannot replace it. Callers attach
 * listeners to the buttons and the close image, while the radio choice is recorded as a status
 * string read back by statString.
 */
package com.soltenia.android.edinburghtravel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;

/**
 * 功能：图文混排弹出框
 */

public class CustomDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Looked up once in setCustomDialog; every public method assumes these fields are set.
	 */
	private Button positiveButton, negativeButton;//确定与取消按钮
	private TextView titleTextView, versionTv, titletv, ediTextView;//标题
	private ImageView mImageView;
	private EditText mEditText, pinjiaContent;
	private RadioGroup mRadioGroup;
	/**
	 * Null until a radio button is chosen; then "1" for the good choice or "2" for the bad one.
	 */
	private String stat;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		setCustomDialog();
	}

	/**
	 * Runs from the constructor, so every view field is assigned before any caller can use the
	 * dialog.
	 */
	private void setCustomDialog() {

		// Dialog视图
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout, null);

		positiveButton = (Button) mView.findViewById(R.id.positiveButton);
		negativeButton = (Button) mView.findViewById(R.id.negativeButton);
		titleTextView = (TextView) mView.findViewById(R.id.titledialog);
		versionTv = (TextView) mView.findViewById(R.id.titledialogs);
		titletv = (TextView) mView.findViewById(R.id.dialog_titletv);
		mImageView = (ImageView) mView.findViewById(R.id.cancelimageview);
		ediTextView = (TextView) mView.findViewById(R.id.edit_title);
		mEditText = (EditText) mView.findViewById(R.id.dialog_editcontent);
		pinjiaContent = (EditText) mView.findViewById(R.id.dialog_pingjiacontent);
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.dialog_radiogroup);
		// The dialog itself listens, so each radio change updates stat.
		mRadioGroup.setOnCheckedChangeListener(this);

		// Goes to the superclass directly because this class's own setContentView overrides are
		// empty.
		super.setContentView(mView);
	}

	/**
	 * Swaps the title text for the edit label and the first input field.
	 */
	public void visibilityView() {
		titleTextView.setVisibility(View.GONE);
		ediTextView.setVisibility(View.VISIBLE);
		mEditText.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the title and shows the labelled evaluation box together with the radio group.
	 */
	public void haveFinishView() {
		titleTextView.setVisibility(View.GONE);
		ediTextView.setVisibility(View.VISIBLE);
		ediTextView.setText("心得语录：");
		pinjiaContent.setVisibility(View.VISIBLE);
		mRadioGroup.setVisibility(View.VISIBLE);
	}

	public void setTextView(String string) {
		titleTextView.setText(string);
	}

	public void setDialogTitle(String string) {
		titletv.setText(string);
		// Fixed opaque grey ARGB colour for the title text.
		titletv.setTextColor(0xffb7b8b9);
	}

	/**
	 * Shows the version text in place of the plain title text.
	 */
	public void setVersioncontent(String string) {
		titleTextView.setVisibility(View.GONE);
		versionTv.setVisibility(View.VISIBLE);
		versionTv.setText(string);
	}

	public void setpositiveBtn(String string) {
		positiveButton.setText(string);
	}

	public void setnegativeBtn(String string) {
		negativeButton.setText(string);
	}

	/**
	 * Returns the first input's text; PinjiagetText reads the evaluation box instead.
	 */
	public String getText() {
		return mEditText.getText().toString();
	}

	public String PinjiagetText() {
		return pinjiaContent.getText().toString();
	}

	public String statString() {
		return stat;
	}

	/**
	 * Does nothing, so the content set in setCustomDialog stays in place; the two overloads below
	 * behave the same.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}

	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	public void setOnCancelImageviewListener(View.OnClickListener listener) {
		mImageView.setOnClickListener(listener);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Two separate checks; any other id leaves stat unchanged.
		if (checkedId == R.id.dialog_good) {
			stat = "1";
		}
		if (checkedId == R.id.dialog_bad) {
			stat = "2";
		}
	}
}
