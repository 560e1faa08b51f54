package com.soltenia.android.edinburghtravel;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
