/*
 * Receives the parsed reply body, or a failure code with its text.
 */
package com.quataren.common.net;

import org.json.JSONObject;

public abstract class IJSONCallback {
	public abstract void onSuccess(JSONObject json);
	public abstract void onFailure(int statusCode, String text);
}
