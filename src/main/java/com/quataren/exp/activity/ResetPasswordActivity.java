/*
 * Lets the signed-in user change the login password from a form with old, new and repeated-new
 * fields. A click on the OK button runs inputCheckIsOK, and only when it returns true does
 * resetPassword build a JSON body. That body holds type 1, the current user's pn, and the old and
 * new passwords each passed through Utility.encripher; HttpManager posts it. The response's "c"
 * field decides the outcome: 1000 stores the new password through GesturePassword and closes the
 * screen, and any other value shows the ErrorCode description.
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
import android.widget.TextView;

import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.exp.utils.GesturePassword;
import com.quataren.exp.utils.Utility;

import org.json.JSONObject;

/**
 * @ClassName: ResetPasswordActivity
 * @Description: 重置密码界面
 */
public class ResetPasswordActivity extends Activity {
    private Button resetBtn;
    
    private EditTextWithDelete etOriginalPwd;
    private EditTextWithDelete etNewPwd;
    private EditTextWithDelete etReNewPwd;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		initActionBar();
		
		// These lookups must come after setContentView, because before it findViewById has no
		// layout to search.
		etOriginalPwd = (EditTextWithDelete)findViewById(R.id.resetPwd_original_pwd);
		etNewPwd = (EditTextWithDelete)findViewById(R.id.resetPwd_new_pwd);
		etReNewPwd = (EditTextWithDelete)findViewById(R.id.resetPwd_reInput_new_pwd);

		resetBtn = (Button) findViewById(R.id.resetPwd_okbtn);
		resetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is sent only when validation passes, so every failed check ends at
				// its own toast.
				if(inputCheckIsOK())
					resetPassword();
			}
		});
	}
	
    /**
     * Swaps the default title bar for a custom layout whose back view finishes the activity. When
     * getActionBar returns null, all of this setup is skipped.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The layout is inflated with no parent, so the MATCH_PARENT LayoutParams passed to
            // setCustomView set its size.
            View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            v.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView textView = (TextView) v.findViewById(R.id.actionbar_custom_tv);
            textView.setText("修改登录密码");
        }
    }
	
	/**
	 * Checks run in a fixed order and report only the first failure: empty fields, new equal to
	 * old, the Utility.checkPwd format, and then a mismatched repeat. For example, old "abc123"
	 * with new "abc123" fails at the second check even if the repeat matches. Inputs are trimmed,
	 * so a field of spaces counts as empty.
	 */
	private boolean inputCheckIsOK(){
		boolean result = false;
		String originalpwd = etOriginalPwd.getText().toString().trim();
		String newpwd = etNewPwd.getText().toString().trim();
		String renewpwd = etReNewPwd.getText().toString().trim();
		
		if(!originalpwd.equals("") && !newpwd.equals("") && !renewpwd.equals("")){
        	if(originalpwd.equals(newpwd)){
        		ToastUtils.makeText(getApplicationContext(), "新密码不能与旧密码相同!", 1);
        		// Every rejection of the new password clears both new fields but keeps the old
        		// one.
        		etReNewPwd.setText("");
            	etNewPwd.setText("");
        	}else if(Utility.checkPwd(newpwd) == false){
        		ToastUtils.makeText(getApplicationContext(), "密码格式不正确，请输入6至16位英文或数字", 0);
        		etReNewPwd.setText("");
            	etNewPwd.setText("");
        	}else if(!newpwd.equals(renewpwd)){
        		ToastUtils.makeText(getApplicationContext(), "新密码不一致", 0);
        		etReNewPwd.setText("");
            	etNewPwd.setText("");
        	}else{
        		result = true;
        	}
            
        } else{
        	ToastUtils.makeText(getApplicationContext(), "输入不能为空", 0);
        }
		return result;
	}
	
	private void resetPassword(){
		// The pay-password screen uses the same endpoint and only changes "t".
		String url_restpwd = "https://api.example/exp/Pwd.do?v=1.0.0";
		try {
			JSONObject jsonParams = new JSONObject();
			// If anything here or in JSONObject.put throws, the catch below only prints the stack
			// trace, so no request is sent and no message is shown.
			final String numberStr = AppContext.getCurrentUser().getPn();
			// The fields are read with the same trim as in validation, so the values sent are the
			// ones that were checked. They are final so the callback can capture newPwdStr.
			final String ownPwdStr = etOriginalPwd.getText().toString().trim();
			final String newPwdStr = etNewPwd.getText().toString().trim();
			
			jsonParams.put("t", 1);
			jsonParams.put("pn", numberStr);
			jsonParams.put("op", Utility.encripher(ownPwdStr));
			jsonParams.put("pwd", Utility.encripher(newPwdStr));

			HttpManager.getInstance().post(this, url_restpwd, jsonParams, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// optInt returns 0 when "c" is absent, so such a response goes to the
					// error-description branch.
					int statusCode = json.optInt("c");
					if(statusCode == 1000){
						// The new password is passed unencrypted to GesturePassword before the
						// screen closes.
						GesturePassword.saveOrginalPassword(ResetPasswordActivity.this, newPwdStr);
						ToastUtils.makeText(getApplicationContext(), "密码修改成功！", 0);
						finish();
					}else{
						ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(statusCode), 0);
					}
				}
				@Override
				public void onFailure(int statusCode, String desc) {
					// Only status 1006 changes the form, by clearing the old-password field; other
					// failures leave the fields as they were.
					if(statusCode == 1006){
						etOriginalPwd.setText("");
					}
				}
			});

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
