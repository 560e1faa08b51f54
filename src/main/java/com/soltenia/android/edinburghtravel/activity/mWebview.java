/*
 * Opens the live-editing web page for one live in a WebView under a title bar. The back button
 * finishes the activity and the right button is hidden. The page address is the photourl base plus
 * the edit_live path, with the liveid extra as its live_id query value.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.utils.HttpUtils;
import com.soltenia.android.edinburghtravel.utils.ScreenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 功能：网页编辑直播（extra liveid）
 */
public class mWebview extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_finish)
	private ImageButton leftButton;
	@ViewInject(R.id.titlebar_textview)
	private TextView titTextView;
	@ViewInject(R.id.titlebar_right_imagebutton)
	private ImageButton rightButton;
	@ViewInject(R.id.webview_edit)
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		// Injection must follow setContentView, since the annotated ids are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		ScreenUtils.setTransparentStatusBar(this);
		titTextView.setText("编辑直播");
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);

		// Script execution is switched on before the first load, so it applies to the edit page
		// itself.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(HttpUtils.photourl + "/home/index/edit_live?live_id=" + getIntent().getStringExtra("liveid"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
