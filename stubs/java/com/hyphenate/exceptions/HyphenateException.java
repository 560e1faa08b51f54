/*
 * Stand-in for the Hyphenate (Easemob) chat SDK (stubs/): the checked exception of its account calls.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

	public HyphenateException(String message) {
		super(message);
	}
}
