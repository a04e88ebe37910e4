/*
 * Overrides Volley's JSON parsing to decode the body bytes as UTF-8 rather than in the charset
 * from the response headers; the rest of JsonObjectRequest is unchanged.
 */
package com.quataren.exp.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley JSON request whose answer is read as UTF-8 whatever charset the server declares.
 */
public class JsonUTF8Request extends JsonObjectRequest {

	public JsonUTF8Request(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Cache headers are still parsed, so caching behaves as for a plain JsonObjectRequest.
			// A body that is not a JSON object ends as a ParseError passed to the error listener.
			return Response.success(new JSONObject(new String(response.data, "UTF-8")),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}
}
