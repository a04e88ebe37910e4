/*
 * Lets the signed-in user create a six-digit payment password that is confirmed by a verification
 * code. onCreate wires up three controls. The SMS button and the voice link each start a 60-second
 * TimeCount and request a code for the current user's stored phone number. The confirm button runs
 * inputIsOK and calls create only if the check passes. An SmsContentObserver on the SMS provider
 * is registered in onCreate and must be unregistered in onDestroy. create posts the encrypted
 * password and the code, and on success it marks the user as having a payment password and closes
 * the screen.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.SmsContentObserver;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.Utility;

import org.json.JSONObject;

public class CreatePayPwdActivity extends Activity {
	
	private EditTextWithDelete createPayPwd_phoneNum;
	private EditTextWithDelete pay_pwd;
	private EditTextWithDelete pay_repwd;
	private EditText inputSMCodeEdt_pay;						// 输入验证码
	private Button btn_create_paypwd_ok;
	private Button btn_getSMCodeBtn_pay;
	
	private String str_createPayPwd_phoneNum;
	private String str_pay_pwd;
	private String str_pay_repwd;
	/**
	 * Shared with TimeCount's callbacks. The voice link replaces it with a new instance on every
	 * click.
	 */
	private TimeCount timeCount;
	/**
	 * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	private SmsContentObserver smsContent;
	private TextView tvVoiceVerify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_pay_pwd);
		
		initActionBar();
		
		createPayPwd_phoneNum = (EditTextWithDelete) findViewById(R.id.createPayPwd_phoneNum);
		pay_pwd = (EditTextWithDelete) findViewById(R.id.pay_pwd);
		pay_repwd = (EditTextWithDelete) findViewById(R.id.pay_repwd);
		inputSMCodeEdt_pay = (EditText)findViewById(R.id.inputSMCodeEdt_pay);
		btn_create_paypwd_ok = (Button) findViewById(R.id.btn_create_paypwd_ok);
		btn_getSMCodeBtn_pay = (Button) findViewById(R.id.getSMCodeBtn_pay);	// 获取验证码
		// 60000 ms in total with a 1000 ms tick, so both triggers stay disabled for about a minute
		// after each request.
		timeCount = new TimeCount(60000, 1000);									// 构造CountDownTimer对象
		
		btn_getSMCodeBtn_pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContext.getCurrentUser().getPn();
				str_createPayPwd_phoneNum = createPayPwd_phoneNum.getText().toString().trim();
				timeCount.start();
				// The code is requested for the current user's stored number, not for the text
				// typed into createPayPwd_phoneNum.
				HttpUtility.getSMVerifyCode(null, null, AppContext.getCurrentUser().getPn(), CreatePayPwdActivity.this,false);
			}
		});
		// 创建支付密码语音验证
		tvVoiceVerify = (TextView) findViewById(R.id.creat_pay_pwd_voice_verify);
		String callingCode = AppContext.getCurrentUser().getCallingCode();
		// The voice link is visible only when the calling code is non-null and equal to the empty
		// string. Otherwise it is hidden with INVISIBLE, which still keeps its space in the
		// layout.
		if(null != callingCode && "".equals(callingCode)){
			tvVoiceVerify.setVisibility(View.VISIBLE);
		}else{
			tvVoiceVerify.setVisibility(View.INVISIBLE);
		}
		tvVoiceVerify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();
				// Unlike the SMS button, this call passes 1 and the user's calling code as its
				// first two arguments.
				HttpUtility.getSMVerifyCode(1, AppContext.getCurrentUser().getCallingCode(), AppContext.getCurrentUser().getPn(), CreatePayPwdActivity.this,false);
			}
		});
		
		btn_create_paypwd_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(inputIsOK()){
					create();
				}
			}
		});
		
		// The observer receives the code field and a Handler created on the main thread.
		// Registering with notifyForDescendants set to true makes it hear changes anywhere under
		// the SMS provider URI.
		smsContent = new SmsContentObserver(CreatePayPwdActivity.this, new Handler(), inputSMCodeEdt_pay);
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
	}
	
	private void initActionBar() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflator = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customActionBarView = inflator.inflate(R.layout.actionbar_my_custom, null);
			
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(customActionBarView, layout);
			
			customActionBarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView tv = (TextView) customActionBarView.findViewById(R.id.actionbar_custom_tv);
			tv.setText("创建支付密码");
		}
	}
	/**
	 * The checks run in a fixed order and stop at the first failure, each with its own toast: both
	 * password fields non-empty, then Utility.checkPwd on the first password, then a non-empty
	 * code, then the two passwords equal. A mismatch clears both password fields. Input is
	 * trimmed, so " 123456 " is checked as "123456". The repeat field is only compared and is
	 * never passed to checkPwd.
	 */
	private boolean inputIsOK(){
		boolean inputIsOK = false;
		String str_createPayPwd_phoneNum = createPayPwd_phoneNum.getText().toString().trim();
		String str_pay_pwd = pay_pwd.getText().toString().trim();
		String str_pay_repwd = pay_repwd.getText().toString().trim();
		String str_inputSMCodeEdt_pay = inputSMCodeEdt_pay.getText().toString().trim() ;
		if(!(str_pay_pwd.equals("")) && !(str_pay_repwd.equals(""))){
			if(!Utility.checkPwd(str_pay_pwd)){
				ToastUtils.makeText(getApplicationContext(), "密码应为6位数字", Toast.LENGTH_SHORT);
			}else{
				if(str_inputSMCodeEdt_pay.equals("")){
					ToastUtils.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT);
				}else{
					
					if(str_pay_pwd.equals(str_pay_repwd)){
						inputIsOK = true;
					}else{
						ToastUtils.makeText(getApplicationContext(), "密码不一致!", Toast.LENGTH_SHORT);
						pay_pwd.setText("");
						pay_repwd.setText("");
					}
				}
				
			}
		}else{
			ToastUtils.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT);
		}
		return inputIsOK;
	}
	
	/**
	 * Performs no checks of its own and re-reads the fields, so it depends on inputIsOK having
	 * just passed.
	 */
	private void create(){
		String str_createPayPwd_phoneNum = createPayPwd_phoneNum.getText().toString().trim();
		String str_pay_pwd = pay_pwd.getText().toString().trim();
		String str_inputSMCodeEdt_pay = inputSMCodeEdt_pay.getText().toString().trim() ;
		
		//创建支付密码
		String url = "https://jlt.exp-server.example/exp/Pwd.do?v=1.0.0";
		try {
			// The body carries t=2, the user's stored phone number, the trimmed code and the
			// password passed through Utility.encripher. A JSONException from put lands in the
			// catch below, and then no request is sent.
			JSONObject json = new JSONObject();
			json.put("t", 2);
			json.put("pn", AppContext.getCurrentUser().getPn());
			json.put("vc", str_inputSMCodeEdt_pay);
			json.put("pwd", Utility.encripher(str_pay_pwd));
			
			HttpManager.getInstance().post(this, url, json, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					// Updates the in-memory current user's payPwd flag to 1 before the screen
					// closes.
					AppContext.getCurrentUser().setPayPwd(1);
					ToastUtils.makeText(getApplicationContext(), "创建支付密码成功！", Toast.LENGTH_SHORT);
					finish();
				}
				
				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取验证码的倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);			// 总时长,计时的时间间隔
		}

		@Override
		public void onFinish() {							// 计时完毕
			btn_getSMCodeBtn_pay.setText("获取验证码");
			btn_getSMCodeBtn_pay.setEnabled(true);
			tvVoiceVerify.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {		// 计时过程
			// Disabling on every tick keeps both triggers locked for the whole countdown. onFinish
			// is the only place they are re-enabled.
			btn_getSMCodeBtn_pay.setEnabled(false);				// 防止重复点击
			tvVoiceVerify.setEnabled(false);
			// Shows whole seconds by integer division, so 45300 ms left shows "45s后重新获取 ".
			btn_getSMCodeBtn_pay.setText(millisUntilFinished / 1000 + "s后重新获取 ");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it the provider would keep notifying an
		// observer that belongs to a destroyed activity.
		getContentResolver().unregisterContentObserver(smsContent);
	}
}
