/*
 * Runs on a pool thread and completes one request: it applies the extra headers, then User-Agent
 * and Authorization, executes the request, and passes a 2xx body to the callback or reports a
 * failure.
 */
package com.quataren.common.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one NetHttpClient request on its pool: adds the headers, the User-Agent and the
 * Authorization of the provider, then hands a 2xx entity to the callback; other statuses and I/O
 * errors reach onFailure.
 */
public class RequestHandler implements Runnable {
	private final HttpClient client;
	private final AuthProvider provider;
	private final HttpUriRequest request;
	private final HashMap<String, String> headers;
	private final AsyncCallback callback;

	public RequestHandler(HttpClient client, AuthProvider provider, HttpUriRequest request,
			HashMap<String, String> headers, AsyncCallback callback) {
		this.client = client;
		this.provider = provider;
		this.request = request;
		this.headers = headers;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				request.setHeader(e.getKey(), e.getValue());
			}
		}
		// Set after the extra headers, so a User-Agent among them is replaced.
		request.setHeader("User-Agent", NetHttpClient.UA);
		if (provider != null) {
			// Computed just before execution from the state the provider's init set.
			request.setHeader("Authorization", provider.getAuthorizationString());
		}
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// With a null callback even a 2xx response takes the else branch, so its body is still
			// consumed.
			if (callback != null && status >= 200 && status < 300) {
				// The callback takes over the entity and must read or release it.
				callback.onSuccess(response.getEntity());
			} else {
				if (response.getEntity() != null) {
					// Reading out an unused body lets the client reuse the connection.
					response.getEntity().consumeContent();
				}
				if (callback != null) {
					// Reports ERR_OTHER with the status line as text, e.g. HTTP/1.1 404 Not Found.
					callback.onFailure(NetHttpClient.ERR_OTHER, response.getStatusLine().toString());
				}
			}
		} catch (IOException e) {
			if (callback != null) {
				// Timeouts and connection errors arrive as IOException and report ERR_WEAK_NETWORK
				// with the exception's message.
				callback.onFailure(NetHttpClient.ERR_WEAK_NETWORK, e.getMessage());
			}
		}
	}
}
