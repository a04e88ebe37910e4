/*
 * Lets the signed-in user share a live course with another person by name and phone, and lists the
 * shares already made. onCreate reads the lid, ldid and dou extras and the user's uri, then
 * getShareListInfo fetches existing shares into listShare and binds them to the grid. The share
 * button checks the input, a duplicate phone and a share limit against listShare before
 * shareLiveDetail posts the new share. On success a dialog clears the fields and fetches the list
 * again, so listShare follows the server after each share. Leaving through the title bar or the
 * back key finishes and broadcasts action.refreshFriend with isRefresh set to "1".
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.adapter.LiveDetialShareAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.ShareInfoList;
import com.quataren.exp.utils.MyTextWatcher;
import com.quataren.exp.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetialShareActivity extends Activity {

	private MyGridView gvShareList;
	private EditText etPhone, etName;
	/**
	 * uri is the current user's uri and stays null when no user is logged in; lid, ldid and dou
	 * come from the launch extras and also stay null without a bundle.
	 */
	private String uri, lid, ldid,dou;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the shares from the last successful fetch; the share button relies on it for the
	 * duplicate-phone check and the share count limit.
	 */
	private List<ShareInfoList> listShare = new ArrayList<ShareInfoList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_live_detial_share);
		initializeActionBar();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			lid = bundle.getString("lid");
			ldid = bundle.getString("ldid");
			dou=bundle.getString("dou");
		}
		// Must run before getShareListInfo, whose URL includes uri.
		initAvtor();
		initView();
		getShareListInfo();
	}

	public void initAvtor() {
		if (AppContext.isLogined()) {
			AppUser cuser = AppContext.getCurrentUser();
			uri = cuser.getUri();
		}
	}

	// 分享成功提示
	private void onBackoffClick() {
		// Confirming clears both fields and fetches the list again, so the new share appears in
		// the grid and counts toward the limit on the next attempt.
		new AlertDialog.Builder(this).setCancelable(true).setTitle("分享成功！请在微信小程序“金融法律学院”内观看。")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etPhone.setText("");
						etName.setText("");
						getShareListInfo();
					}
				}).show();
	}
	
	private void initializeActionBar() {
		// 标题
		TitleBar mTitle=(TitleBar) findViewById(R.id.live_detial_share_title);
		mTitle.setRightStr(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Same finish-and-broadcast sequence as the back key in onKeyDown, so both exits
				// send the refresh notice.
				Intent LiveRefresh = new Intent();
				LiveRefresh.setAction("action.refreshFriend");
				LiveRefresh.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				LiveRefresh.putExtra("isRefresh", "1");
				sendBroadcast(LiveRefresh);
			}
		}, "直播分享", "", new View.OnClickListener() {
			
			// The right-hand title action has an empty handler.
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	private void initView() {
		gvShareList = (MyGridView) findViewById(R.id.live_detail_share_myShare);
		TextView tvShare = (TextView) findViewById(R.id.live_detail_share_btAdd);
		etName = (EditText) findViewById(R.id.live_detail_share_etCredit);
		etPhone = (EditText) findViewById(R.id.live_detail_share_etPn);
		etName.addTextChangedListener(new MyTextWatcher(18, etName,getApplicationContext()));
		
		tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				String name = etName.getText().toString().trim();
				 // Checks run in order (name empty, phone empty, phone format), and only the first
				 // failure shows a toast.
				 if(TextUtils.isEmpty(name)) {
					 ToastUtils.makeText(getApplicationContext(), "姓名不能为空");
				 } else if(TextUtils.isEmpty(phone)) {
					 ToastUtils.makeText(getApplicationContext(), "手机号不能为空");
				 }else if(!Util.checkPhoTel(phone)) {
					 ToastUtils.makeText(getApplicationContext(), "手机号格式不正确");
				 }else {
					// When dou equals the current user's uri there is no count limit; otherwise a
					// share is allowed only while fewer than 2 exist. Example: with two listed
					// shares and a different dou, the limit toast shows; with one, it proceeds.
					if (TextUtils.equals(dou, AppContext.getCurrentUser().getUri()) || listShare.size() < 2) {
						// Compares the entered phone with the som of each existing share; a match
						// shows a toast and returns before any dialog or request.
						for (int i = 0; i < listShare.size(); i++) {
							String som = listShare.get(i).getSom();
							if (phone.equals(som)) {
								ToastUtils.makeText(getApplicationContext(), "已经为该用户分享过此课程");
								return;
							}
						}
						// Not cancelable by back or outside touch, so it stays until a
						// shareLiveDetail callback dismisses it.
						mProgressDialog = new ProgressDialog(LiveDetialShareActivity.this, 2003);
						mProgressDialog.setMessage("正在上传，请稍等...");
						mProgressDialog.setCancelable(false);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.show();
						shareLiveDetail();
					}else {
						ToastUtils.makeText(getApplicationContext(), "分享次数已经达到上限");
					}
					
				}

			}
		});
	}

	// 获取已经共享列表信息
	private void getShareListInfo() {
		// Queries the shares for this course detail (ldid) made by the current user (suri).
		String url = "http://api.example/exp/GetShareLiveInfo.do?v=1.0.0&ldid=" + ldid + "&suri="
				+ uri;
		HttpManager.getInstance().getWithNoToast(getApplicationContext(), url,
				new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						if (json != null) {
							Log.i("Tag", "yq----getShareListInfo>" + json.toString());
							String c;
							try {
								// getString throws JSONException when "c" is missing; that happens
								// before the clear below, so listShare then keeps its previous
								// contents.
								c = json.getString("c");
								String des = json.optString("d");
								// Cleared before the code is checked, so any response with a "c"
								// field empties listShare, while only code "1000" refills it and
								// rebinds the grid.
								listShare.clear();
								if ("1000".equals(c)) {
									JSONArray array = json.optJSONArray("sl");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array.optJSONObject(i);
										ShareInfoList shareInfoList = new ShareInfoList();
										shareInfoList.setLsid(object.optString("lsid"));
										shareInfoList.setSon(object.optString("son"));
										shareInfoList.setSop(object.optString("sop"));
										shareInfoList.setSouri(object.optString("souri"));
										shareInfoList.setSom(object.optString("som"));
										listShare.add(shareInfoList);
									}
									// A fresh adapter is built over listShare on every successful
									// fetch.
									LiveDetialShareAdapter shareAdapter = new LiveDetialShareAdapter(getApplicationContext(), listShare);
									gvShareList.setAdapter(shareAdapter);
									shareAdapter.notifyDataSetChanged();
								} else {
									ToastUtils.makeText(getApplicationContext(), des);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// Failures are ignored; the grid and listShare keep their previous contents.
					@Override
					public void onFailure(int errorCode, String desc) {
					}
				});
	}

	// 上传分享
	private void shareLiveDetail() {
		// lid goes in the query and the rest in the JSON body; som and son carry the entered phone
		// and name, the same keys read back from the list, so later duplicate checks compare
		// against som.
		String url = "http://api.example/exp/ShareLiveDetail.do?v=1.0.0&lid=" + lid;
		JSONObject object = new JSONObject();
		try {
			object.put("ldid", ldid);
			object.put("suri", uri);
			object.put("som", etPhone.getText().toString().trim());
			object.put("son", etName.getText().toString().trim());
			HttpManager.getInstance().post(getApplicationContext(), url, object,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							if (json != null) {
								Log.i("Tag", "yq---->shareLiveDetail" + json.toString());
								String c = json.optString("c");
								String des = json.optString("d");
								// Code "1000" dismisses the progress dialog and shows the success
								// dialog; any other code dismisses it and toasts the server's "d"
								// text.
								if ("1000".equals(c)) {
									mProgressDialog.dismiss();
									onBackoffClick();
								} else {
									mProgressDialog.dismiss();
									ToastUtils.makeText(getApplicationContext(), des);
								}
							}
						}

						@Override
						public void onFailure(int errorCode, String desc) {
							mProgressDialog.dismiss();
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes and broadcasts the refresh notice, then still passes the event to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent LiveRefresh = new Intent();
			LiveRefresh.setAction("action.refreshFriend");
			LiveRefresh.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			LiveRefresh.putExtra("isRefresh", "1");
			sendBroadcast(LiveRefresh);
		}

		return super.onKeyDown(keyCode, event);
	}
}
