/*
 * An empty activity whose onCreate only calls the superclass and sets no layout.
 */
package com.soltenia.android.edinburghtravel.activity;

import android.app.Activity;
import android.os.Bundle;

public class Live_editingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
