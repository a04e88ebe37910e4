/*
 * Lets a user reset their login password by proving phone ownership with an SMS or voice
 * verification code. onCreate binds the views, pre-fills the most recent account, builds one
 * 61-second TimeCount for the SMS button, and registers an SmsContentObserver on the SMS provider
 * that is given the verification-code field; onDestroy unregisters it. All clicks go through
 * onClick: the SMS button starts the countdown and requests a code, the voice views start a new
 * VoiceVerifyCodeTimer and request a code with the chosen calling code, and submit runs
 * checkNetWorkIsOk, then checkInput, then sendData. The calling code comes back from
 * CountryCallingCodeActivity through onActivityResult. While either timer ticks it locks both
 * request buttons, and its onFinish unlocks them.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.SmsContentObserver;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.exp.utils.GesturePassword;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utility;

import org.json.JSONObject;

/**
 * 找回密码：通过短信或语音验证码验证后重置密码。
 */
public class RetrievePasswordActivity extends Activity implements
        View.OnClickListener {

    private EditTextWithDelete editTextPhoneNum;
    private EditTextWithDelete editTextNewPwd;
    private EditTextWithDelete reEditTextNewPwd;
    private EditText editTextVerifyCode;
    private Button verfycodeBtn;

    /**
     * Snapshots of the four inputs, filled by getInputData; newPwd is read again inside the
     * network callback after a successful reset.
     */
    private String phoneNum;
    private String newPwd = null;
    private String reNewPwd = null;
    private String verifyCode = null;
    /**
     * One instance is reused for every SMS request; because its ticks make the request buttons
     * unclickable, it cannot be clicked into a second start while running.
     */
    private TimeCount count;
    /**
     * Held in a field so onDestroy can unregister the same observer instance that onCreate
     * registered.
     */
    private SmsContentObserver smsContent;
    private TextView tvCallingCode;
    private TextView tvVoiceVerify;
    private Button btnVocieVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        editTextPhoneNum = (EditTextWithDelete) findViewById(R.id.retrievePwd_phoneNum);
        // Pre-fills the last used account; the cursor is moved to the end only when one exists,
        // since calling length() on a null account would throw.
        editTextPhoneNum.setText(AppContext.getRecentAccount(this));
        if (AppContext.getRecentAccount(this) != null) {
            editTextPhoneNum.setSelection(AppContext.getRecentAccount(this).length());
        }
        editTextNewPwd = (EditTextWithDelete) findViewById(R.id.retrievePwd_newPwd);
        reEditTextNewPwd = (EditTextWithDelete) findViewById(R.id.retrievePwd_newPwd_rePutIn);
        editTextVerifyCode = (EditText) findViewById(R.id.retrievePwd_verifyCode_editText);
        verfycodeBtn = (Button) findViewById(R.id.retrievePwd_getVerfycode_btn);
        Button retBtn = (Button) findViewById(R.id.retrievePwd_button);
        tvCallingCode = (TextView) findViewById(R.id.retrieve_pwd_region_code);
        tvVoiceVerify = (TextView) findViewById(R.id.retrieve_pwd_voice_verify);
        btnVocieVerifyCode = (Button) findViewById(R.id.lv_yuyin);
        btnVocieVerifyCode.setOnClickListener(this);

        tvCallingCode.setOnClickListener(this);
        tvVoiceVerify.setOnClickListener(this);
        verfycodeBtn.setOnClickListener(this);
        retBtn.setOnClickListener(this);
        // 61 seconds in 1-second ticks; the label shows whole seconds by integer division, so
        // 45,300 ms left displays "重新获取 45s".
        count = new TimeCount(61 * 1000, 1000);

        initActionBar();

        // 读取验证码
        smsContent = new SmsContentObserver(this, new Handler(),
                editTextVerifyCode);
        // 注册短信变化监听
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, smsContent);
    }

    /**
     * Replaces the action bar with a full-size custom layout whose back view calls finish, which
     * also closes the soft keyboard; if the activity has no action bar it returns and leaves the
     * bar unchanged.
     */
    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarLayout = inflater.inflate(
                R.layout.actionbar_my_custom, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actionBarLayout, layout);
        actionBarLayout
                .findViewById(R.id.actionbar_custom_back)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();

                            }
                        });
        TextView tvActionTitle = (TextView) actionBarLayout
                .findViewById(R.id.actionbar_custom_tv);
        tvActionTitle.setText("忘记密码");

    }

    /**
     * Reads all four fields trimmed, so leading or trailing spaces are never sent or compared.
     */
    private void getInputData() {
        phoneNum = editTextPhoneNum.getText().toString().trim();
        newPwd = editTextNewPwd.getText().toString().trim();
        reNewPwd = reEditTextNewPwd.getText().toString().trim();
        verifyCode = editTextVerifyCode.getText().toString().trim();
    }

    /**
     * Airplane mode is checked first so the user gets the more specific hint; the method returns
     * true only when neither check fails, and each failure shows a toast.
     */
    private boolean checkNetWorkIsOk() {
        boolean netWorkIsOk = false;
        if (SysUtils.isAirplaneMode(this)) {
            Toast.makeText(this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT).show();
        } else if (!SysUtils.isNetworkConnected(this)) {
            ToastUtils.makeText(this, "网络故障，请检查您的网络");
        } else {
            netWorkIsOk = true;
        }
        return netWorkIsOk;
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because both code-request paths need it; checkInput reads the
        // field again for submission.
        String phoneNumber = editTextPhoneNum.getText().toString().trim();
        switch (v.getId()) {
            case R.id.retrieve_pwd_region_code:
                Intent intent = new Intent(this, CountryCallingCodeActivity.class);
                // Request code 0 is the value onActivityResult tests for.
                startActivityForResult(intent, 0);
                break;
            case R.id.retrievePwd_getVerfycode_btn:
                if (checkNetWorkIsOk()) {
                    // 手机号为空时先提醒用户输入
                    if (!Utility
                            .isNotBlank(phoneNumber)) {
                        ToastUtils.makeText(getApplicationContext(),
                                "请您先输入手机号", 0);
                        // Returning here means the countdown is never started for an empty number.
                        return;
                    }
                    // 倒计时
                    count.start();
                    // Unlike the voice path, the first two arguments are null and the selected
                    // calling code is not passed.
                    HttpUtility.getSMVerifyCode(null, null, phoneNumber, this, false);
                }
                break;
            case R.id.lv_yuyin:
            case R.id.retrieve_pwd_voice_verify:
                if (checkNetWorkIsOk()) {
                    // The calling code is taken from the label text, which onActivityResult sets
                    // after a country is picked.
                    String countryCode = tvCallingCode.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtils.makeText(this, "请您先输入手机号", Toast.LENGTH_SHORT);
                        return;
                    }
                    // A new timer is created on each click; its ticks disable both request buttons
                    // until it finishes.
                    VoiceVerifyCodeTimer countdownTimer = new VoiceVerifyCodeTimer(61 * 1000, 1000);
                    countdownTimer.start();
                    HttpUtility.getSMVerifyCode(1, countryCode, phoneNumber, this, false);
                }
                break;
            case R.id.retrievePwd_button:
                // The && short-circuits, so no input validation or toast happens while offline.
                if (checkNetWorkIsOk() && checkInput()) {
                    sendData();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(smsContent);
    }

    @Override
    public void finish() {
        // Closes the keyboard before finishing, which covers both the action-bar back view and the
        // successful reset.
        Tools.closeSoftKeyboard(null, this);
        super.finish();
    }

    /*
     * 前台检测填写信息的正确性
     */
    private boolean checkInput() {
        getInputData();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.makeText(getApplicationContext(),
                    "请您先输入手机号", 0);
            return false;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.makeText(getApplicationContext(),
                    "请输入验证码", 0);
            return false;
        } else if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(reNewPwd)) {
            ToastUtils.makeText(getApplicationContext(),
                    "新密码和确认密码不能为空", 0);
            return false;
        } else {
            if (!Utility.checkPwd(newPwd)) {
                ToastUtils.makeText(getApplicationContext(),
                        "密码格式不正确，请输入6至16位数字、字母或下划线组合", 0);
                editTextNewPwd.setText("");
                reEditTextNewPwd.setText("");
                return false;
            } else if (!newPwd.equals(reNewPwd)) {
                ToastUtils.makeText(getApplicationContext(), "密码不一致", 0);
                editTextNewPwd.setText(null);
                reEditTextNewPwd.setText(null);
                return false;
            }
        }
        return true;
    }

    /**
     * Rereads the inputs and posts t, pn, vc and the password passed through Utility.encripher;
     * any exception while building or sending is caught and only printed.
     */
    private void sendData() {
        String url = "https://server.example/exp/Pwd.do?v=1.0.0";
        try {
            JSONObject params = new JSONObject();
            getInputData();
            params.put("t", 1);//找回密码
            params.put("pn", phoneNum);
            params.put("vc", verifyCode);
            params.put("pwd", Utility.encripher(newPwd));
            HttpManager.getInstance().post(this, url,
                    params, new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            // The reply's "c" field selects the outcome: 1000 saves the plain new
                            // password through GesturePassword, toasts success and finishes; 1001
                            // shows the pop_wrong image and clears the code field so a new code
                            // can be entered; any other value shows its ErrorCode description.
                            int code = json.optInt("c");
                            if (code == 1000) {
                                GesturePassword.saveOrginalPassword(RetrievePasswordActivity.this, newPwd);
                                ToastUtils.makeText(getApplicationContext(),
                                        "重置密码成功", 0);
                                finish();
                            } else if (code == 1001) {
                                Utility.showToast(
                                        getApplicationContext(),
                                        R.drawable.pop_wrong);
                                editTextVerifyCode.setText("");
                            } else {
                                ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), 0);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Only codes above 1000 produce feedback here; 1001 is handled like
                            // the success callback, while codes of 1000 or lower show nothing.
                            if (code > 1000) {
                                if (code == 1001) {
                                    Utility.showToast(
                                            getApplicationContext(),
                                            R.drawable.pop_wrong);
                                    editTextVerifyCode.setText("");
                                } else {
                                    ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), 1);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Countdown for the SMS request: each tick locks both request buttons, marks the voice button
     * selected and shows the seconds left on the SMS button; onFinish restores the SMS label and
     * unlocks both, leaving the voice button's text untouched.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verfycodeBtn.setText("获取验证码");
            verfycodeBtn.setClickable(true);
            tvVoiceVerify.setEnabled(true);
            btnVocieVerifyCode.setSelected(false);
            btnVocieVerifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVocieVerifyCode.setSelected(true);
            btnVocieVerifyCode.setClickable(false);
            verfycodeBtn.setClickable(false);
            tvVoiceVerify.setEnabled(false);
            verfycodeBtn.setText("重新获取 " + millisUntilFinished / 1000 + "s");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned code is shown on the label; the voice option stays visible only for "+86",
        // and INVISIBLE keeps its layout space so the form does not shift.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("code");
            tvCallingCode.setText(code	);
            if (!"+86".equals(code)) {
                tvVoiceVerify.setVisibility(View.INVISIBLE);
            } else {
                tvVoiceVerify.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Countdown for the voice request, mirroring TimeCount but showing the seconds on the voice
     * button and marking the SMS button selected; onFinish resets the voice label to "语音验证码".
     */
    class VoiceVerifyCodeTimer extends CountDownTimer {
        public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVocieVerifyCode.setClickable(false);
            verfycodeBtn.setClickable(false);
            verfycodeBtn.setSelected(true);
            tvVoiceVerify.setEnabled(false);
            btnVocieVerifyCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Unlocks both buttons and the voice text view.
            btnVocieVerifyCode.setClickable(true);
            tvVoiceVerify.setEnabled(true);
            verfycodeBtn.setClickable(true);
            verfycodeBtn.setSelected(false);
            btnVocieVerifyCode.setText("语音验证码");
        }
    }

}
