/*
 * Acts on a scanned QR string as soon as it is constructed. A string containing "&" is read as a
 * user card: the user's own uri gets a toast, and any other uri gets a buddy request, whose
 * success stores the contact locally and opens the contact screen. A string without "&" is posted
 * to the scan-finish endpoint, and success opens LoginWebActivity with it. Any parsing exception
 * shows an unrecognised-code toast.
 */
package com.quataren.exp.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.activity.ContactsOperationActivity;
import com.quataren.exp.activity.LawyerActivity;
import com.quataren.exp.activity.LoginWebActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.common.config.Config;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;

import org.json.JSONObject;

public class ScanCodeHelper {
	private String TAG="ScanCodeHelper";
	private Activity mActivity;
	private String mUrl;
	private String mUri;
	private LocalDataManager mLocalDataManager;
	private int mErrorCode = 0;

	public ScanCodeHelper(Activity activity, String url) {
		mUrl = url;
		mActivity = activity;
		mLocalDataManager = LocalDataManager.getInstance(mActivity);
		// The work starts here, so requests are sent as soon as the helper is built; the
		// no-argument constructor does nothing.
		handlerUrl();
	}

	public ScanCodeHelper() {

	}

	private void handlerUrl() {
		try {
			if (mUrl.contains("&")) {
				// For "x?a=1&u=abc", split("&")[1] is "u=abc" and split("=")[1] is "abc"; a second
				// pair without "=" throws and lands in the catch.
				mUri = mUrl.split("&")[1].split("=")[1];
				if (AppContext.getCurrentUser().getUri().equals(mUri)) {
					ToastUtils.makeText(mActivity, "这个二维码名片是自己哦！");
				} else {
					// Sends operation 1, an empty message and directAdd 1 as "o", "u", "m" and
					// "da".
					requestBuddyOption(1, mUri, "", 1);
				}
			} else {
				finishScan(mUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeText(mActivity, "不能识别的二维码");
		}
	}

	private void requestBuddyOption(int operation, final String uri, String msg, int directAdd) {
		String url = Config.getBuddyUrl();
		JSONObject jParams;

		try {
			jParams = new JSONObject();
			jParams.put("o", operation);
			jParams.put("u", uri);
			jParams.put("m", msg);
			jParams.put("da", directAdd);

			HttpManager.getInstance().post(mActivity, url, jParams,new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject jObjResp) {
							ToastUtils.makeText(mActivity,"您已成功添加对方为好友");
							ContactInfo contactInfo = new ContactInfo();
							contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
							// mUri holds the same value as uri here.
							contactInfo.setUsr_uri(mUri);
							mLocalDataManager.insertContactBuddy(contactInfo);
							MainActivity.ADDRESS_BOOK_IDS_SET.add(uri);
							goContactsOperationActivity(uri);
						}

						@Override
						public void onFailure(int errorCode, String errorMessage) {
							// Only code 1012 is handled, and the screen is opened anyway; other
							// errors are silent. mErrorCode is set first so LawyerActivity
							// receives it, and it stays 0 after a success.
							if (errorCode == 1012) {
								mErrorCode = 1012;
								goContactsOperationActivity(uri);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void finishScan(final String QRString) {
		JSONObject jParams;

		try {
			String url = Config.getScanFinishUrl();
			jParams = new JSONObject();
			jParams.put("si", QRString);
			HttpManager.getInstance().post(mActivity, url, jParams, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject jObjResp) {
					goWebLoginActivity(QRString);
				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {
					ToastUtils.makeText(mActivity, R.string.msg_scan_failed, Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goWebLoginActivity(String QRString) {
		Intent intent = new Intent(mActivity, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		// "which_page" is always 1 from this helper.
		intent.putExtra("which_page", 1);
		mActivity.startActivity(intent);
	}

	private void goContactsOperationActivity(String uri) {
		ContactInfo contactInfo = new ContactInfo();

		contactInfo.setUsr_uri(uri);
		contactInfo.setPhoneNumber("");
		contactInfo.setInFriendList(true);
		contactInfo.setRegistered(true);
		Intent intent;
		// Lawyer accounts have URIs starting with "e" followed by a numeric id
		if(uri.startsWith("e")){
			intent = new Intent(mActivity, LawyerActivity.class);
			intent.putExtra("error_code", mErrorCode);
			// The id is the uri after its first character parsed as an int, so "e25" gives 25.
			intent.putExtra("id",Integer.parseInt(uri.substring(1)));
			intent.putExtra("OperationNum",0);
			intent.putExtra("fromWhere",3);
		}else{
			// The prepared contactInfo, with an empty phone number and marked registered and in
			// the friend list, is sent only on this branch.
			intent = new Intent(mActivity, ContactsOperationActivity.class);
			LogUtil.i(TAG, "goContactsOperationActivity");
			intent.putExtra("ContactInfo", contactInfo);
			intent.putExtra("fromWhere",3);
		}
		
		mActivity.startActivity(intent);
	}
}
