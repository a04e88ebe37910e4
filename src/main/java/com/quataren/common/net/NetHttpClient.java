/*
 * Runs Apache HttpClient GET and POST requests on each instance's own cached thread pool. Every
 * request is handed to a RequestHandler together with the shared client, an optional AuthProvider,
 * the extra headers and an AsyncCallback. One static client, with a 10 s connect timeout and a 20
 * s read timeout, is built on the first request and shared by all instances. A POST body is staged
 * beforehand by a put method, which sets the entity and its content type together and stays in
 * place for later posts. The remaining helpers read a response entity as a string, JSON, bytes or
 * a stream.
 */
package com.quataren.common.net;

import android.content.Context;

import com.quataren.common.R;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.NetworkManager;
import com.quataren.common.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetHttpClient {
	/**
	 * Connection timeout in milliseconds; SO_TIMEOUT is the socket read timeout, also in
	 * milliseconds.
	 */
	private static final int CONN_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 20000;
	/**
	 * Static and built lazily by ensureHttpClient, so getClient returns null until some get or
	 * post has passed the network check.
	 */
	private static HttpClient _client;

	private String TAG = "NetHttpClient";
	/**
	 * Each instance gets its own cached pool, which creates threads as requests need them.
	 */
	private ExecutorService threadPool;
	private HttpEntity _entity;
	private String _contentType;
	private HashMap<String, String> headers;
	private boolean enableAuthorization;

	public final static int ERR_CANCEL = 1;
	public final static int ERR_NO_NETWORK = 2;
	public final static int ERR_WEAK_NETWORK = 3;
	public final static int ERR_OTHER = 4;
	
	public static String UA = "NetHttpClient";

	/**
	 * Private, so instances come only from create, which also builds the pool.
	 */
	private NetHttpClient() {
	}

	public static NetHttpClient create() {
		return create(false);
	}

	public static NetHttpClient create(boolean enableAuthorization) {
		NetHttpClient net = new NetHttpClient();
		net.threadPool = Executors.newCachedThreadPool();
		net.enableAuthorization = enableAuthorization;
		return net;
	}

	/**
	 * The thread-safe connection manager lets the single client serve several handler threads at
	 * once. Both http on port 80 and https on port 443 are registered.
	 */
	private static void ensureHttpClient() {

		if (null == _client) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			SchemeRegistry schreg = new SchemeRegistry();

			schreg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schreg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ThreadSafeClientConnManager conman = new ThreadSafeClientConnManager(
					params, schreg);

			_client = new DefaultHttpClient(conman, params);

		}

	}

	/**
	 * A null context skips the check and counts as connected. When offline, this shows a toast and
	 * the request is not started.
	 */
	private boolean checkNetworkConnection(Context context) {
		boolean isNetworkOpen = true;
		if (null != context && !NetworkManager.isNetworkOpen(context)) {
			
			String text = context.getString(R.string.error_no_network);
			ToastUtils.makeText(context,text);
			isNetworkOpen = false;
		}

		return isNetworkOpen;
	}

	/**
	 * Headers build up across calls and go with every later request from this instance; setting a
	 * key again replaces its earlier value.
	 */
	public void appendHeader(String key, String value) {
		if (null == headers) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}

	public HttpClient getClient() {
		return _client;
	}

	/**
	 * Returns null when offline, and the callback is not called. Otherwise it returns the handler
	 * already submitted to the pool. An AuthProvider is requested for this URL and method only if
	 * the instance was created with enableAuthorization.
	 */
	public RequestHandler get(Context context, String url, AsyncCallback callback) {
		RequestHandler handler = null;
		if (checkNetworkConnection(context)) {
			ensureHttpClient();
			HttpGet get = new HttpGet(url);
			LogUtil.i(TAG, "get url:" + url);
			AuthProvider provider = null;
			if (enableAuthorization)
				provider = AuthProviderFactory.getAuthProvider(url, "GET");
			handler = new RequestHandler(_client, provider, get, headers, callback);
			threadPool.execute(handler);
		}
		return handler;
	}

	public RequestHandler post(Context context, String url, AsyncCallback callback) {
		RequestHandler handler = null;
		if (checkNetworkConnection(context)) {
			ensureHttpClient();
			HttpPost post = new HttpPost(url);
			LogUtil.i(TAG, "post url:" + url);

			AuthProvider provider = null;
			if (enableAuthorization)
				provider = AuthProviderFactory.getAuthProvider(url, "POST");
			// Whatever body and type the last put call staged are attached here, and the same
			// entity object goes to every later post from this instance until another put replaces
			// it.
			post.addHeader("Content-Type", _contentType);
			post.setEntity(_entity);

			handler = new RequestHandler(_client, provider, post, headers, callback);
			threadPool.execute(handler);
		}
		return handler;
	}

	public void cancelAll() {

	}

	public void putEntity(HttpEntity entity, String contentType) {
		_entity = entity;
		_contentType = contentType;
	}

	/**
	 * Sends the text UTF-8 encoded, as text/plain.
	 */
	public void putString(String content) throws UnsupportedEncodingException {
		_entity = new StringEntity(content, "UTF-8");
		_contentType = "text/plain";
	}

	public void putUrlEncodedFormList(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		// Pairs are form-encoded with UTF-8 percent-escaping.
		_entity = new UrlEncodedFormEntity(params, "UTF-8");
		_contentType = "application/x-www-form-urlencoded";
	}

	public void putJsonObject(JSONObject jsonObj)
			throws UnsupportedEncodingException {
		// The JSON text is sent UTF-8 encoded.
		String jsonStr = jsonObj.toString();
		_entity = new StringEntity(jsonStr, "UTF-8");
		_contentType = "application/json";
	}

	public void putBytes(byte[] data) {
		// The bytes are sent unchanged.
		_entity = new ByteArrayEntity(data);
		_contentType = "application/octet-stream";
	}

	/**
	 * Replaces only the type, so call it after the put method, since each put resets the type.
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	public String getString(HttpEntity entity) throws ParseException,
			IOException {
		// EntityUtils decodes with the charset named in the entity's Content-Type and uses
		// ISO-8859-1 when none is given.
		String str = EntityUtils.toString(entity);
		return str;
	}

	public JSONObject GetJsonObject(HttpEntity entity)
			throws ParseException, IOException, JSONException {
		String str = EntityUtils.toString(entity);
		// Throws JSONException unless the body is a single JSON object.
		JSONObject jsonObj = new JSONObject(str);
		return jsonObj;
	}

	public byte[] GetBytes(HttpEntity entity) throws IOException {
		byte[] content = EntityUtils.toByteArray(entity);
		return content;
	}

	public InputStream GetStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		// Returns the entity's live stream, which the caller reads and closes.
		InputStream is = entity.getContent();
		return is;
	}
}
