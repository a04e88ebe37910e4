/*
 * Registration screen for a new expert account. It collects phone number, calling code, name,
 * password twice, a verification code and a profession type, and checks them locally before
 * posting them to the registration service. When the response body carries code 1000, underLogin
 * logs in with the same phone and password, stores the returned user in AppContext, and switches
 * HTTP authorization from phone and password to uid and token. It then opens the profile screen
 * and finishes. Two countdown timers lock the SMS and voice code buttons between requests, and an
 * SMS content observer is registered in initView and unregistered in onDestroy.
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
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.SmsContentObserver;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.GesturePassword;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utility;
import com.quataren.gstonechat.GStoneChatCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    private Button btnGetVerfiyCode, btnRigester;
    private EditTextWithDelete edtPhoneNum, edtPwd, edtRePwd;
    private EditText edtVerfiyCode;
    EditTextWithDelete nameEdit;
    private TimeCount timeCount;
    private CheckBox checkBox;
    /**
     * Profession code set by the radio group: 1, 2 or 3 for the three known buttons and 0 for any
     * other id. It starts at 1, is sent as "t" on registration and is passed on as "expertType"; 0
     * is rejected by both input checks.
     */
    private int type = 1;
    private SmsContentObserver smsContent;
    private TextView tvCallingCode;
    private Button btnVocieVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    private void initView() {
        btnRigester = (Button) findViewById(R.id.register_ok_btn);
        btnRigester.setOnClickListener(this);

        btnGetVerfiyCode = (Button) findViewById(R.id.register_get_verifycode_btn);
        btnGetVerfiyCode.setOnClickListener(this);

        edtPhoneNum = (EditTextWithDelete) findViewById(R.id.register_phoneNum);
        // Prefills the phone field with the device's own number as returned by
        // Util.getLocalTelNum.
        edtPhoneNum.setText(Util.getLocalTelNum(this));
        edtPwd = (EditTextWithDelete) findViewById(R.id.register_pwd);
        edtRePwd = (EditTextWithDelete) findViewById(R.id.register_repwd);
        edtVerfiyCode = (EditText) findViewById(R.id.register_verifycode);

        nameEdit = (EditTextWithDelete) findViewById(R.id.register_name);
        nameEdit.setVisibility(View.VISIBLE);
        // Replaces any filters on the name field with one MyInputFilter built with 30 and two true
        // flags.
        nameEdit.setFilters(new InputFilter[]{new MyInputFilter(30, RegisterActivity.this, true, true)});
        findViewById(R.id.line).setVisibility(View.VISIBLE);

        // Lasts 61 seconds with one-second ticks; it is built once and restarted on each SMS
        // request.
        timeCount = new TimeCount(61000, 1000);

        initActionBar();

        checkBox = (CheckBox) findViewById(R.id.checkboxReg);

        TextView tvTermsOfService = (TextView) findViewById(R.id.termsOfService);
        String str = tvTermsOfService.getText().toString();
        // The terms label keeps its text but gains a clickable range; without the
        // LinkMovementMethod set below, the span would never receive taps.
        tvTermsOfService.setText(getSpannableString(str));
        tvTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());

        RadioGroup rGroup = (RadioGroup) findViewById(R.id.register_radio_group);
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Lawyer maps to 1, accountant to 2 and investment bank to 3; any other id resets
                // type to 0, which the input checks turn into a "choose a profession" toast.
                switch (checkedId) {
                    //律师
                    case R.id.register_rb_lawyer:
                        type = 1;
                        break;
                    //会计
                    case R.id.register_rb_accountant:
                        type = 2;
                        break;
                    case R.id.register_rb_investment_bank:
                        type = 3;
                        break;
                    default:
                        type = 0;
                        break;
                }
            }
        });

        // 短信内容观察者，自动填入验证码
        smsContent = new SmsContentObserver(RegisterActivity.this, new Handler(), edtVerfiyCode);
        //注册一个内容观察者[观察地址，是否监听其派生uri，内容观察者]
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);

        tvCallingCode = (TextView) findViewById(R.id.registre_region_code);
        tvCallingCode.setOnClickListener(this);

        btnVocieVerifyCode = (Button) findViewById(R.id.register_get_voice_verifycode_btn);
        btnVocieVerifyCode.setOnClickListener(this);
    }

    /**
     * Wraps the label text so that characters 3 to 6 (end index 7 is exclusive) open
     * DeclarationActivity when tapped. The text must be at least 7 characters long, or setSpan
     * throws an index exception.
     */
    private SpannableStringBuilder getSpannableString(String str) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, DeclarationActivity.class);
                startActivity(intent);

            }
        };

        // Exclusive bounds mean text inserted right at either edge of the range is not added to
        // the link.
        builder.setSpan(clickableSpan, 3, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Swaps the default icon and title for a custom full-width view whose back control finishes
     * this screen and whose title shows the register label. Nothing is set up when the theme
     * provides no action bar.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(v, layout);

            View iv = v.findViewById(R.id.actionbar_custom_back);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView titleView = (TextView) v.findViewById(R.id.actionbar_custom_tv);
            titleView.setText("注册");
        }
    }

    /**
     * Airplane mode is checked first so the user gets the more specific message; true is returned
     * only when airplane mode is off and a network is connected.
     */
    private boolean checkNetWorkIsOk() {
        if (SysUtils.isAirplaneMode(this)) {
            Toast.makeText(this, "请关闭飞行模式，连接网络", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!SysUtils.isNetworkConnected(this)) {
            ToastUtils.makeText(this, "网络故障，请检查您的网络");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both values are read on every click, including the region click, where they go unused.
        String phoneNum = edtPhoneNum.getText().toString().trim();
        final String callingCode = tvCallingCode.getText().toString().trim();

        switch (v.getId()) {
            case R.id.registre_region_code:
                Intent intent = new Intent(this, CountryCallingCodeActivity.class);
                // Request code 0 is what onActivityResult matches to take the chosen calling code.
                startActivityForResult(intent, 0);
                break;
            case R.id.register_get_voice_verifycode_btn:
                if (checkNetWorkIsOk()) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        //请填写正确的手机号
                        ToastUtils.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT);
                        return;
                    }

                    // A new voice timer is built per click; its ticks make both code buttons
                    // unclickable, so no second one can start until it finishes.
                    VoiceVerifyCodeTimer voiceVerifyCodeTimer = new VoiceVerifyCodeTimer(61000, 1000);
                    voiceVerifyCodeTimer.start();

                    // Differs from the SMS branch only in passing 1 instead of null as the first
                    // argument and in which timer locks the buttons.
                    HttpUtility.getSMVerifyCode(1, callingCode, phoneNum, this, false);
                }
                break;
            case R.id.register_get_verifycode_btn:
                if (checkNetWorkIsOk()) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        //请填写正确的手机号
                        ToastUtils.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT);
                        return;
                    }

                    // The timer starts before the request and does not depend on its outcome, so
                    // the button stays locked for the full countdown even if the request fails.
                    timeCount.start();
                    HttpUtility.getSMVerifyCode(null, callingCode, phoneNum, this, false);
                }
                break;
            case R.id.register_ok_btn:
                // Short-circuit order means the fields are validated only when the network check
                // passes; this uses the tip-array variant of the input check.
                if(checkNetWorkIsOk() && inputIsOK(true)) {
                    Log.v("type", String.valueOf(type));
                    register(type);
                }
                break;
        }
    }

    /**
     * Disables the register button to block duplicate submits; the button is re-enabled in both
     * callbacks and in the catch block. The body holds phone, type, device id, code, name and the
     * password passed through Utility.encripher. A success body with any "c" other than 1000 only
     * re-enables the button.
     */
    private void register(int type1) {
        btnRigester.setEnabled(false);
        String phoneNum = edtPhoneNum.getText().toString().trim();
        String pwd = edtPwd.getText().toString().trim();
        String verifyCode = edtVerfiyCode.getText().toString().trim();

        String name = nameEdit.getText().toString().trim();

        String equipmentID = Utility.getEquipmentID(getApplicationContext());
        String url = "https://api.example/exp/Reg.do?v=1.0.0";

        try {
            JSONObject params = new JSONObject();
            params.put("pn", phoneNum);
            params.put("t", type1);
            params.put("epid", equipmentID);
            params.put("vc", verifyCode);
            params.put("en", name);
            params.put("pwd", Utility.encripher(pwd));
            HttpManager.getInstance().post(this,
                    url,
                    params,
                    new IJSONCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            btnRigester.setEnabled(true);
                            try {
                                int code = json.getInt("c");
                                // Only 1000 goes on to log in; login then reads phone and password
                                // again from the fields, so they must not be cleared before this
                                // point.
                                if (code == 1000) {
                                    underLogin();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String description) {
                            btnRigester.setEnabled(true);
                            // 1001 clears only the code field and shows the error image. 1004
                            // shows the mapped message and clears all five inputs, and any other
                            // code shows the message only.
                            if (code == 1001) {
                                Utility.showToast(getApplicationContext(), R.drawable.pop_wrong);
                                edtVerfiyCode.setText("");
                            } else if (code == 1004) {
                                ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);

                                edtPhoneNum.setText("");
                                edtPwd.setText("");
                                edtRePwd.setText("");
                                edtVerfiyCode.setText("");
                                nameEdit.setText("");
                            } else {
                                ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
                            }
                        }
                    },
                    true
            );
        } catch (Exception e) {
            e.printStackTrace();
            btnRigester.setEnabled(true);
        }
    }

    /**
     * Passes the current type, the source marker 2 and the trimmed name to the profile screen.
     */
    private void goCompleteProfileActivity() {
        Intent intent = new Intent(this, ModifyLowyerInfoActivity.class);
        intent.putExtra("expertType", type);
        intent.putExtra("fromWhichPage", 2);
        intent.putExtra("name", nameEdit.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Authorization is set to phone plus encrypted password before the login GET, so this request
     * is sent with those credentials. After success it is replaced by uid plus token, which later
     * requests use.
     */
    private void underLogin() {
        final String phoneNum = edtPhoneNum.getText().toString().trim();
        final String pwd = edtPwd.getText().toString().trim();
        String url = "https://api.example/exp/Login.do?v=1.0.0";
        try {
            HttpManager.getInstance().setAuthorization(
                    new GStoneAuthProvider(phoneNum,
                            Utility.encripher(pwd)));
            HttpManager.getInstance().get(this, url,
                    new IJSONCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                JSONObject jo = json.getJSONObject("u");
                                final String ja = jo.getString("ja");
                                final String token = jo.getString("k");
                                // Stores the trimmed password text through GesturePassword before
                                // the user object is built.
                                GesturePassword.saveOrginalPassword(RegisterActivity.this, pwd);
                                AppUser user = null;
                                // Reuses the signed-in user if one exists, otherwise builds a new
                                // AppUser, so later fields overwrite any earlier values.
                                if (AppContext.getCurrentUser() == null) {
                                    user = new AppUser(getApplicationContext());
                                } else {
                                    user = AppContext.getCurrentUser();
                                }
                                user.setPn(phoneNum);
                                user.setUid(jo.getInt("uid"));
                                user.setUserType(jo.getInt("t"));
                                user.setPayPwd(jo.getInt("p"));
                                user.setToken(jo.getString("k"));
                                user.setUri(jo.getString("ja"));
                                user.setName(jo.optString("n", ""));
                                user.setCallingCode(jo.optString("ac"));
                                // A missing "s" gives -1, so the certified flag set below is true
                                // only when the server returns exactly 2.
                                user.setAuthStatus(jo.optInt("s", -1));
                                AppContext.signin(RegisterActivity.this, user);
                                Config.CERTIFY_STATUS = user.getAuthStatus() == 2;

                                HttpManager.getInstance().setAuthorization(
                                        new GStoneAuthProvider(user.getUid(),
                                                user.getToken()));
                                // Passes the "ja" and "k" values read at the top of this callback
                                // on to HttpUtility.LoginEM.
                                HttpUtility.LoginEM(getApplicationContext(), ja, token);

                                // The profile screen is started before finish, so this screen is
                                // not left on the back stack beneath it.
                                goCompleteProfileActivity();
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int code, String description) {
                        }
                    }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any message posted here sends the local broadcast "com.greenstone.exp.loginem.success". The
     * handler is created while the activity is constructed, so it binds to that thread's looper
     * and handleMessage runs there, whichever thread posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction("com.greenstone.exp.loginem.success");
            LocalBroadcastManager.getInstance(
                    RegisterActivity.this.getApplicationContext())
                    .sendBroadcast(intent);
        }
    };


    /**
     * Logs into GStoneChatLib with mid and the MD5 of mpwd; only success posts message 0 to
     * mHandler, and failure is just logged.
     */
    void LoginEM(String mid, String mpwd) {
        GStoneChatLib.getInstance().login(mid, Utility.getStrMD5(mpwd),
                new GStoneChatCallback() {
                    @Override
                    public void onSuccess() {
                        mHandler.sendEmptyMessage(0);
                        Log.v("login_EM", "OK");
                    }

                    @Override
                    public void onFail() {
                        Log.v("login_EM", "failed");
                    }
                });
    }

    /**
     * Clears tip, rejects type 0 first, then marks empty phone, name, password, confirmation and
     * code in tip[0] to tip[4]. Any mark gives one generic "fill everything in" toast, and only
     * after that are the agreement box, password format and match checked. For example, an empty
     * name with an unchecked box shows only the generic toast.
     */
    private boolean inputIsOK(boolean isRegister) {
        String phoneNum = edtPhoneNum.getText().toString().trim();
        String pwd = edtPwd.getText().toString().trim();
        String rePwd = edtRePwd.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String verifyCode = edtVerfiyCode.getText().toString().trim();

        for (int i = 0; i < tip.length; i++) {
            tip[i] = 0;
        }
        if (type == 0) {
            ToastUtils.makeText(getApplicationContext(), "请选择职业类型", Toast.LENGTH_SHORT);
            return false;
        } else {
            if (TextUtils.isEmpty(phoneNum)) {
                tip[0] = 1;
            }
            if (TextUtils.isEmpty(name)) {
                tip[1] = 1;
            }
            if (TextUtils.isEmpty(pwd)) {
                tip[2] = 1;
            }
            if (TextUtils.isEmpty(rePwd)) {
                tip[3] = 1;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                tip[4] = 1;
            }
            for (int j = 0; j < tip.length; j++) {
                if (tip[j] == 1) {
                    showFailTip();
                    return false;
                }
            }
            if (!checkBox.isChecked()) {
                ToastUtils.makeText(getApplicationContext(), "您还未同意用户协议", Toast.LENGTH_SHORT);
                return false;
            }
            // Every tip entry is 0 here, because any mark already returned, so the format and
            // match checks run on each call that gets this far.
            if (tip[2] == 0 && tip[3] == 0 && tip[4] == 0) {
                if (!Util.validatePassword(pwd)) {
                    ToastUtils.makeText(getApplicationContext(), "密码格式不正确，请输入6-16位数字、字母或下划线组合", Toast.LENGTH_SHORT);
                    return false;
                }

                // A mismatch clears both password fields, so the user must type them again.
                if (!pwd.equals(rePwd)) {
                    ToastUtils.makeText(getApplicationContext(), "两次密码不一致");
                    edtPwd.setText("");
                    edtRePwd.setText("");
                    return false;
                }
            }
        }

        return true;
    }

    public void showFailTip() {
        // 有项不完整
        ToastUtils.makeText(getApplicationContext(), "必须填写完整才能注册");
    }

    /**
     * One flag per field for the tip-array check: 1 means empty. Indexes 0 to 4 stand for phone,
     * name, password, confirmation and code.
     */
    int[] tip = new int[6];

    /**
     * True only for null or the exact empty string; whitespace is not treated as empty, but
     * callers pass trimmed text.
     */
    private boolean isNull(String str) {
        return (str == null || str.equals(""));
    }

    @Override
    public void finish() {
        // Closes the soft keyboard before the window goes, both for the back button and after a
        // successful login.
        Tools.closeSoftKeyboard(null, this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //必须要注销:否则重复调用会重复观察
        getContentResolver().unregisterContentObserver(smsContent);
    }

    /**
     * Countdown for the SMS code button. Each tick disables both code buttons and marks the voice
     * button selected; finish restores the SMS label and re-enables both.
     */
    class TimeCount extends CountDownTimer {
        //1min=60000ms
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetVerfiyCode.setEnabled(false);
            btnVocieVerifyCode.setEnabled(false);
            btnVocieVerifyCode.setSelected(true);

            // Shows whole seconds left, for example 45300 ms left gives "重新获取 45s".
            btnGetVerfiyCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            btnGetVerfiyCode.setText("短信验证码");
            btnGetVerfiyCode.setEnabled(true);
            btnVocieVerifyCode.setEnabled(true);
            btnVocieVerifyCode.setSelected(false);
        }
    }

    /**
     * Countdown for the voice code button. It toggles clickability rather than enabled state, so
     * it does not undo the SMS timer's disabling, but its finish makes the SMS button clickable
     * and unselected again.
     */
    class VoiceVerifyCodeTimer extends CountDownTimer {

        public VoiceVerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnVocieVerifyCode.setClickable(false);
            btnGetVerfiyCode.setClickable(false);
            btnGetVerfiyCode.setSelected(true);
            // Uses the same whole-second label as the SMS timer, but on the voice button.
            btnVocieVerifyCode.setText("重新获取 " + millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            btnVocieVerifyCode.setClickable(true);
            btnGetVerfiyCode.setClickable(true);
            btnGetVerfiyCode.setSelected(false);
            btnVocieVerifyCode.setText("语音验证码");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the region picker's result with RESULT_OK is handled, and its data intent is read
        // without a null check.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("code");
            tvCallingCode.setText(code);

            // Any calling code other than "+86" makes the voice button unclickable and selected;
            // "+86" restores it.
            if (!"+86".equals(code)) {
                btnVocieVerifyCode.setClickable(false);
                btnVocieVerifyCode.setSelected(true);
            } else {
                btnVocieVerifyCode.setClickable(true);
                btnVocieVerifyCode.setSelected(false);
            }
        }
    }

    /**
     * 输入是否完整
     */
    boolean inputIsOK() {
        String phoneNum = edtPhoneNum.getText().toString().trim();
        String pwd = edtPwd.getText().toString().trim();
        String rePwd = edtRePwd.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String verifyCode = edtVerfiyCode.getText().toString().trim();

        // Checks run in order with one message each: type, phone, name, either password empty,
        // password format, match, code blank, code format, and the agreement box last.
        if (type == 0) {
            ToastUtils.makeText(getApplicationContext(), "请选择职业类型", Toast.LENGTH_SHORT);
            return false;
        }
        //为空验证
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.makeText(getApplicationContext(), "请您先输入手机号", Toast.LENGTH_SHORT);
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            ToastUtils.makeText(getApplicationContext(), "姓名不能为空");

            return false;
        }

        if (isNull(pwd) || isNull(rePwd)) {
            ToastUtils.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
            return false;
        }
        if (!Util.validatePassword(pwd)) {
            ToastUtils.makeText(getApplicationContext(), "密码格式不正确，请输入6-16位数字、字母或下划线组合", Toast.LENGTH_SHORT);
            return false;
        }

        // As in the other variant, a mismatch clears both password fields.
        if (!pwd.equals(rePwd)) {
            ToastUtils.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT);
            edtPwd.setText("");
            edtRePwd.setText("");
            return false;
        }

        // A blank code and a malformed code get different messages; the format rule is whatever
        // Util.validateSMSVerifyCode accepts.
        if (Util.isBlank(verifyCode)) {
            ToastUtils.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT);
            return false;
        } else if (!Util.validateSMSVerifyCode(verifyCode)) {
            ToastUtils.makeText(getApplicationContext(), "验证码格式错误", Toast.LENGTH_SHORT);
            return false;
        }

        if (!checkBox.isChecked()) {
            ToastUtils.makeText(getApplicationContext(), "请同意使用协议", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
