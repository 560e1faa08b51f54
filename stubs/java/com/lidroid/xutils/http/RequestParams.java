/*
 * Replacement for xUtils 2 (not served by any registry), in stubs/: the form fields of one POST,
 * in the order they were added. utils.Helper sends them url-encoded.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
