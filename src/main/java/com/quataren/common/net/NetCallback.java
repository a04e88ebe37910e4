/*
 * Generic callback: typed data on success, a status code and text on failure.
 */
package com.quataren.common.net;

public interface NetCallback<T extends Object> {
	public void onSuccess(T data);
	public void onFailure(int statusCode, String text);
}
