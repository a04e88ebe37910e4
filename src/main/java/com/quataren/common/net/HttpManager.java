/*
 * Sends JSON GET and POST requests through one Volley queue, which is built on first use and held
 * by a process-wide singleton, and can show a shared loading dialog while a request runs. Every
 * overload passes into the full get or post method. That method checks the network, shows the
 * dialog, builds a MyJsonObjectRequest whose headers are computed at send time, sets a 10-second
 * timeout with one retry, and queues the request under a tag. Replies go through sucessCallBack,
 * which reads the body's "c" field, and transport failures go through errorCallBack. The
 * Authorization header is signed with the logged-in user's uid and token, or, when no user is
 * logged in, by the provider set through setAuthorization.
 */
package com.quataren.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quataren.common.R;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	/**
	 * Created on the first getInstance call; getInstance is synchronized so concurrent first calls
	 * cannot build two instances.
	 */
	private static HttpManager INSTANCE;
	private String TAG = "HttpManager";

	private RequestQueue mRequestQueue;
	/**
	 * One dialog is shared by all requests: a request that asks for loading while the dialog is
	 * showing reuses it, and the first such request to finish dismisses it.
	 */
	private CustomProgressDialog mLoadingDialog;
	public static boolean IS_SHOW_MUST_UPGRADE_DIALOG = true;

	public static synchronized HttpManager getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new HttpManager();
		}
		return INSTANCE;
	}

	/**
	 * Fallback signer, used only when no user is logged in; getAuthorization re-inits it on every
	 * request, so it holds the most recent URL and method.
	 */
	public GStoneAuthProvider mProvider;

	public static void setAuthorization(GStoneAuthProvider provider) {
		getInstance().mProvider = provider;
	}
	
	/**
	 * While this is null or empty, getHttpHeader adds no User-Agent header.
	 */
	public static String USER_AGENT = null;

	/**
	 * Adds an Authorization header to the given map. A logged-in user gets a new
	 * GStoneAuthProvider per call, built from the user's uid and token; otherwise the shared
	 * mProvider is used if one is set. With neither, the map is left as it was. A
	 * MalformedURLException from init is only printed, and the header is still taken from the
	 * provider.
	 */
	public void getAuthorization(String method,String uri,HashMap<String, String> headers){

		String pHttpMethod = method;//请求方式取值GET或POST编辑
		String pRequestURL = uri;//请求地址

		if (AppContext.isLogined()){
			AppUser user = AppContext.getCurrentUser();
			if (user != null){
				GStoneAuthProvider provider = new GStoneAuthProvider(user.getUid(), user.getToken());
				
				try {
					provider.init(pRequestURL, pHttpMethod);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				LogUtil.i(TAG,"getAuthorization AppContext.isLogined()");
				headers.put("Authorization", provider.getAuthorizationString());
			}
		}else{
			if (null != mProvider){
				try {
					mProvider.init(pRequestURL, pHttpMethod);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				LogUtil.i(TAG,"getAuthorization no no no");
				headers.put("Authorization", mProvider.getAuthorizationString());
			}
			LogUtil.i(TAG,"getAuthorization no no no2");
		}
	}

	/**
	 *
	 * @param method 请求方式取值GET或POST
	 * @param uri    请求地址
	 * @param isAuth true:需要验签 ;false :不需要验签
	 * @return
	 */
	private HashMap<String, String> getHttpHeader(String method, String uri,boolean isAuth) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// Content-Type is set for GET as well as POST, because both full methods use this same
		// builder.
		headers.put("Content-Type", "application/json");
		if(!TextUtils.isEmpty(USER_AGENT)){
			headers.put("User-Agent", USER_AGENT);
		}

		// Signing depends on the exact method and URL, so the caller passes both in for each
		// request.
		if(isAuth) {
			getAuthorization(method, uri,headers);
		}
		return headers;
	}

    /**
     *
     * @param method 请求方式取值GET或POST
     * @param uri    请求地址
     * @param isAuth true:需要验签 ;false :不需要验签
     * @return
     */
    private HashMap<String, String> getHttpHeaderPost(String method, String uri,boolean isAuth) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        if(!TextUtils.isEmpty(USER_AGENT)){
            headers.put("User-Agent", USER_AGENT);
        }

        if(isAuth) {
            getAuthorization(method, uri, headers);
        }
        return headers;
    }

	/**
	 * Reaching this method means the HTTP exchange and the JSON parse worked; the body's own "c"
	 * code then picks the callback. For example, {"c":1000}, {"c":0}, or a body with no "c"
	 * (optInt returns 0) go to onSuccess. {"c":9999,"d":"x"} starts the forced upgrade and then
	 * calls onFailure(9999,"x"). With a null callback nothing happens at all, not even the
	 * upgrade.
	 */
	private void sucessCallBack(Context context,IJSONCallback callback,boolean isToast, JSONObject response) {
		if (null != callback) {
			int code = response.optInt("c");
			String msg = response.optString("d");
			if (1000 == code || 0 == code) {
				callback.onSuccess(response);
			} else {
				// For 9999 the upgrade flow takes the place of the toast, whatever isToast is.
				if(code == 9999){//强制更新
					GstoneUtil.mustUpgrade(context,code,response);
				}else{
					if (isToast) {
						// The toast text comes from the local code table, while the server's "d"
						// text goes only to onFailure.
						String errorText = ErrorCode.getErrorCodeDescription(code);
						ToastUtils.makeText(context,errorText);
					}
				}
				callback.onFailure(code, msg);
			}
		}
	}

	/**
	 * Maps a transport failure to a user message. onFailure is called first, with code 498 and the
	 * generic text, so the refined message below reaches only the toast.
	 */
	private void errorCallBack(Context context,IJSONCallback callback,boolean isToast,VolleyError error) {
		String errorText = "网络异常";
		LogUtil.i(TAG, "onErrorResponse:"+error.getMessage());
		if (null != error.networkResponse){
			LogUtil.i(TAG, "networkResponse code:"+error.networkResponse.statusCode+"| "+error.networkResponse.toString());
		}
		if (null != callback) {
			callback.onFailure(498,errorText);
			if (null != error.getMessage()) {
				LogUtil.i(TAG, "onErrorResponse1:"+error.getMessage());
				// "Connection refused" gives the server-error text, and "No address associated
				// with hostname" gives the no-network string. Any other message keeps the generic
				// text.
				if (error.getMessage().contains("Connection refused")) {
					errorText = "服务器异常，请稍后尝试";
				} else if (error.getMessage().contains("No address associated with hostname")){
					errorText = context.getString(R.string.error_no_network);
				}
			} else {
				// A failure with neither a message nor a response is reported as a connection
				// timeout.
				if (null == error.networkResponse){
					errorText = "网络链接超时，请检查网络";
				} else {
					LogUtil.i(TAG, "onErrorResponse2:"+error.getMessage()+"| status:"+error.networkResponse.statusCode);
					LogUtil.i(TAG, "onErrorResponse3:"+error.getMessage()+"| response:"+error.networkResponse.toString());

					errorText = "服务器异常，请稍后尝试";
				}
			}
			if (isToast){
				ToastUtils.makeText(context,errorText);
			}

		}
	}

	public void showLoadingDialog(Context context,boolean isShowLoading){
		// When isShowLoading is false, any dialog that already exists is left alone.
		if (isShowLoading){
			try {
				// The dialog is reused only while it is showing; otherwise a new one is built with
				// the context passed.
				if (mLoadingDialog == null || !mLoadingDialog.isShowing()){
					mLoadingDialog = new CustomProgressDialog(context, "");
				}
				mLoadingDialog.show();
			} catch(Exception e){
				// Adding dialog failed, please check whether the context is null or it has been destroyed
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog is dismissed only when the caller asked for loading, so a request made without it
	 * cannot close a dialog that another request showed. Clearing the field makes the next
	 * showLoadingDialog build a fresh dialog with its own context.
	 */
	public void hideLoadingDialog(boolean isShowLoading){
		try {
			if (isShowLoading && mLoadingDialog != null){
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * When offline, this reports code 650 to the callback and returns false, and the caller then
	 * skips the request, so no dialog is shown. isToast is passed on to
	 * AndroidUtil.isNetworkAvailable.
	 */
	private boolean isNetWorkAvailable(Context context,IJSONCallback callback,boolean isToast) {
		boolean isAvailable = AndroidUtil.isNetworkAvailable(context, isToast);
		if (!isAvailable && null != callback) {
			callback.onFailure(650, context.getString(R.string.error_unknown));
		}
		return isAvailable;
	}

	/**
	 * Each convenience overload fixes isToast, isShowLoading and isAuth. An empty tag becomes the
	 * default tag when the request is queued.
	 */
	public void getWithNoToast(Context context,String url, IJSONCallback callback){
		get(context,url, callback,"",false,false,true);
	}

	public void getWithNoToastAndNoAuth(Context context,String url, IJSONCallback callback){
		get(context,url, callback,"",false,false,false);
	}

	public void get(Context context,String url, IJSONCallback callback) {
		get(context,url, callback,"",true,false,true);
	}

	public void getNoAuth(Context context,String url, IJSONCallback callback) {
		get(context,url, callback,"",true,false,false);
	}

	public void get(Context context,String url, IJSONCallback callback,boolean isShowLoading) {
		get(context,url, callback,"",true,isShowLoading,true);
	}

	public void getNoAuth(Context context,String url, IJSONCallback callback,boolean isShowLoading) {
		get(context,url, callback,"",true,isShowLoading,false);
	}

    public void get(Context context,String url, IJSONCallback callback,String strTag) {
		get(context,url, callback,strTag,true,false,true);
	}

	public void getNoAuth(Context context,String url, IJSONCallback callback,String strTag) {
		get(context,url, callback,strTag,true,false,false);
	}

	/**
	 * The listeners hide the dialog first and then run the success or error handling, on the
	 * thread Volley delivers results on, which is the main thread by default.
	 */
	public void get(final Context context, final String url, final IJSONCallback callback,String strTag,
					final boolean isToast,final boolean isShowLoading,final boolean isAuth) {
		if (isNetWorkAvailable(context,callback,isToast)){

			showLoadingDialog(context,isShowLoading);

			try {
				JsonObjectRequest getRequest = new MyJsonObjectRequest(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								LogUtil.i(TAG, url+" sucess: "+response.toString());

								hideLoadingDialog(isShowLoading);
								sucessCallBack(context,callback, isToast, response);
							}

						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
							LogUtil.i(TAG, url+" failture");
							hideLoadingDialog(isShowLoading);

							errorCallBack(context,callback, isToast, error);

						}
					}) {

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// Headers are built when Volley asks for them, so a login or logout
						// between queuing and sending changes the Authorization that is used.
						HashMap<String, String> headers = getHttpHeader("GET", url,isAuth);
						return headers;
					}
				};

				// The timeout is 10000 ms with one retry; DEFAULT_BACKOFF_MULT is 1, so the
				// retry's timeout grows to 10000 + 10000 × 1 = 20000 ms.
				getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				addToRequestQueue(context,getRequest,strTag);

			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}

	public void postWithNoToast(Context context,String url, JSONObject json,
								IJSONCallback callback){
		post(context,url, json, callback,"",false,false,true);
	}

	public void postWithNoToastAndNoAuth(Context context,String url, JSONObject json,
								IJSONCallback callback){
		post(context,url, json, callback,"",false,false,false);
	}

	public void postWithNoToastAndTag(Context context,String url, JSONObject json,String strTag,
						IJSONCallback callback){
		post(context,url, json, callback,strTag,false,false,true);
	}

	public void postWithNoToastAndTagAndNoAuth(Context context,String url, JSONObject json,String strTag,
									IJSONCallback callback){
		post(context,url, json, callback,strTag,false,false,false);
	}

	public void post(Context context,String url, JSONObject json,
					 IJSONCallback callback){
		post(context,url, json, callback,"",true,false,true);
	}

	public void postNoAuth(Context context,String url, JSONObject json,
					 IJSONCallback callback){
		post(context,url, json, callback,"",true,false,false);
	}

	public void post(Context context,String url, JSONObject json,
					 IJSONCallback callback, boolean isShowLoading){
		post(context,url, json, callback,"",true,isShowLoading,true);
	}

	public void postNoAuth(Context context,String url, JSONObject json,
					 IJSONCallback callback, boolean isShowLoading){
		post(context,url, json, callback,"",true,isShowLoading,false);
	}

    public void post(Context context,String url, JSONObject json,
                     IJSONCallback callback,String strTag){
        post(context,url, json, callback,strTag,true,false,true);
    }

	public void postNoAuth(Context context,String url, JSONObject json,
                     IJSONCallback callback,String strTag){
		post(context,url, json, callback,strTag,true,false,false);
	}

	/**
	 * Follows the same flow as the full get, except that json is sent as the body and "POST" is
	 * signed.
	 */
	public void post(final Context context, final String url, final JSONObject json,
					 final IJSONCallback callback, String strTag, final boolean isToast,
					 final boolean isShowLoading, final boolean isAuth) {
		// A null body is logged as "null", and the request is still sent, with no body.
		String strJson = null == json?"null":json.toString();
		LogUtil.i(TAG, "post url: "+url + "| json: "+strJson);
		if (isNetWorkAvailable(context,callback,isToast)) {

			showLoadingDialog(context,isShowLoading);

			try {

				JsonObjectRequest postRequest = new MyJsonObjectRequest(Request.Method.POST, url,
						json, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.i(TAG, url+" sucess: "+response.toString());
						hideLoadingDialog(isShowLoading);
						sucessCallBack(context,callback, isToast, response);

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.i(TAG, url+" failture: ");

						hideLoadingDialog(isShowLoading);

						errorCallBack(context,callback, isToast, error);

					}
				}) {

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						HashMap<String, String> headers = getHttpHeader("POST", url, isAuth);
						return headers;
					}
				};

				postRequest
						.setRetryPolicy(new DefaultRetryPolicy(10000, 1,
								DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				addToRequestQueue(context,postRequest,strTag);

			} catch (Exception e) {

				e.printStackTrace();

			}
		}

	}

	/**
	 * Decodes the body as UTF-8 whatever charset the response declares. A body that is not a
	 * single JSON object, an empty one for example, becomes a ParseError and goes to the error
	 * listener. Cache headers are kept, so Volley's cache rules still apply.
	 */
	class MyJsonObjectRequest extends JsonObjectRequest {

		public MyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
								   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, jsonRequest, listener, errorListener);
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			Response<JSONObject> jsonObject;
			try {

				String jsonString = new String(response.data, "UTF-8");

				jsonObject = Response.success(new JSONObject(jsonString),
						HttpHeaderParser.parseCacheHeaders(response));

			} catch (UnsupportedEncodingException e) {

				jsonObject = Response.error(new ParseError(e));
			} catch (JSONException je) {
				jsonObject = Response.error(new ParseError(je));
			}
			return jsonObject;
		}

	}

	/**
	 * Built once, with the context of the first caller; the contexts passed on later calls are
	 * ignored.
	 */
	public RequestQueue getRequestQueue(Context context) {
		if (null == mRequestQueue) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Context context,Request<T> req, String tag) {
		// A null or empty tag falls back to "HttpManager", so cancelPendingRequests("HttpManager")
		// cancels every request that was queued without its own tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue(context).add(req);
	}

	public <T> void addToRequestQueue(Context context,Request<T> req) {
		req.setTag(TAG);
		getRequestQueue(context).add(req);
	}

	/**
	 * Does nothing until the queue exists. Volley delivers no result to a request once it is
	 * cancelled.
	 */
	public void cancelPendingRequests(Object tag) {
		if (null != mRequestQueue) {
			mRequestQueue.cancelAll(tag);
		}
	}

}
