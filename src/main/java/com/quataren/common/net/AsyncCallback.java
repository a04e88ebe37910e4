/*
 * Receives the outcome of one request on the thread that ran it, so any UI work must be posted to
 * the main thread.
 */
package com.quataren.common.net;

import org.apache.http.HttpEntity;

/**
 * Result of an HTTP request, called on the worker thread. errorCode is one of
 * the client's ERR_* codes.
 */
public interface AsyncCallback {
	void onSuccess(HttpEntity entity);

	void onFailure(int errorCode, String message);
}
