/*
 * Holds custom permission names as string constants, each prefixed with the app's package name.
 */
package com.soltenia.android.edinburghtravel;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.soltenia.android.edinburghtravel.permission.JPUSH_MESSAGE";
		public static final String MIPUSH_RECEIVE = "com.soltenia.android.edinburghtravel.permission.MIPUSH_RECEIVE";
	}
}
