/*
 * Lets the signed-in user change the payment password by posting to the same endpoint as the
 * login-password screen, with "t" set to 2. The str_ fields are shared state: inputCheckIsOK fills
 * them from the inputs, and reset_pay_pwd overwrites them before building the request. The success
 * callback does not read the response body; it shows a success toast and finishes.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utility;

import org.json.JSONObject;

public class ResetPayPwdActivity extends Activity {
	private Button btn_reset_pay_pwd_ok;
	private String str_phone_num;
	private String str_old_pwd;
	private String str_new_pwd;
	private String str_new_repwd;
	private EditText old_pwd;
	private EditText new_pwd;
	private EditText new_repwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pay_pwd);

		initActionBar();
		// initView has to run before initListener, because the listener is attached to the button
		// that initView looks up.
		initView();
		initListener();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
			v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			TextView textView = (TextView) v
					.findViewById(R.id.actionbar_custom_tv);
			textView.setText("修改支付密码");
		}
	}

	private void initView() {
		btn_reset_pay_pwd_ok = (Button) findViewById(R.id.btn_reset_pay_pwd_ok);
		old_pwd = (EditText) findViewById(R.id.old_pay_pwd);
		new_pwd = (EditText) findViewById(R.id.reset_pay_pwd);
		new_repwd = (EditText) findViewById(R.id.reset_pay_repwd);
	}

	private void initListener() {
		btn_reset_pay_pwd_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inputCheckIsOK()) {
					reset_pay_pwd();
				}
			}
		});
	}

	/**
	 * The order differs from the login screen: an empty old password first, then both new fields
	 * non-empty, then match, then the Utility.checkPwd format, then new differing from old. For
	 * example, old "123456" with matching new "123456" passes the first checks and is rejected at
	 * the last one. Only a mismatch clears the fields.
	 */
	private boolean inputCheckIsOK() {
		boolean result = false;
		str_old_pwd = old_pwd.getText().toString().trim();
		str_new_pwd = new_pwd.getText().toString().trim();
		str_new_repwd = new_repwd.getText().toString().trim();
		if (Tools.isEmpty(str_old_pwd)) {
			// This uses the two-argument ToastUtils.makeText, unlike the other messages here.
			ToastUtils.makeText(getApplicationContext(), "旧密码不能为空");
		} else if (!Tools.isEmpty(str_new_pwd) && !Tools.isEmpty(str_new_repwd)) {
			if (!str_new_pwd.equals(str_new_repwd)) {
				ToastUtils.makeText(getApplicationContext(), "密码不一致", 0);
				new_pwd.setText("");
				new_repwd.setText("");
			} else if (!Utility.checkPwd(str_new_pwd)) {
				// The actual rule is whatever Utility.checkPwd applies. The fields are left as
				// typed so the user can edit them.
				ToastUtils.makeText(getApplicationContext(), "密码应为6位数字",0);
			} else if(str_old_pwd.equals(str_new_pwd)){
				ToastUtils.makeText(getApplicationContext(), "新密码与旧密码不能相同！", 0);
			}else{
				result = true;
			}
		} else {
			ToastUtils.makeText(getApplicationContext(), "密码不能为空", 0);
		}
		return result;
	}

	private void reset_pay_pwd() {
		String url = "https://api.example/exp/Pwd.do?v=1.0.0";
		try {
			JSONObject jsonParams = new JSONObject();
			str_phone_num = AppContext.getCurrentUser().getPn();
			// The values are read again here without trim(), replacing the trimmed copies stored
			// by inputCheckIsOK.
			str_old_pwd = old_pwd.getText().toString();
			str_new_pwd = new_pwd.getText().toString();
			str_new_repwd = new_repwd.getText().toString();
			jsonParams.put("t", 2);
			jsonParams.put("pn", str_phone_num);
			jsonParams.put("op", Utility.encripher(str_old_pwd));
			jsonParams.put("pwd", Utility.encripher(str_new_pwd));
			HttpManager.getInstance().post(this, url, jsonParams,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							// Any call to onSuccess counts as a change, whatever the JSON holds.
							ToastUtils.makeText(ResetPayPwdActivity.this,
									"密码修改成功！", 1);
							finish();
						}

						@Override
						public void onFailure(int statusCode, String desc) {
						}
					}, true);
		} catch (Exception e) {
			// A failure while building the request is only printed, and the user sees no message.
			e.printStackTrace();
		}
	}
}
