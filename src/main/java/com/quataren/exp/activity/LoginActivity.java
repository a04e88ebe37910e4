/*
 * Lets a user sign in with a phone number and password, adding an image captcha once the server
 * asks for one. A tap on the login button runs inputIsOk and then login, which sends the
 * credentials through HttpManager. On success the returned user is stored with AppContext, the
 * chat login is started and MainActivity is opened; on failure the status code is turned into a
 * toast or a fresh captcha. needCaptcha and the cid from the last getCaptcha reply are shared
 * state: getCaptcha fills cid, login puts it in the URL, and a 1002 failure turns needCaptcha on.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.GActivity;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.GesturePassword;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utility;
import com.quataren.gstonechat.GStoneChatCallback;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends GActivity implements View.OnClickListener {

    /**
     * Screen index passed in under "jump_position"; -1 means none was given, and only other values
     * are forwarded to MainActivity after login.
     */
    int jumpPosition;
    private Button loginBtn;
    private TextView refresh;
    private EditTextWithDelete edtPhoneNum;
    private EditTextWithDelete edtPwd;
    /**
     * Id of the captcha currently shown, set by getCaptcha and sent as the cid parameter together
     * with the typed code; empty until a captcha has been fetched.
     */
    private String cid = "";
    /**
     * Hex text of the last captcha image as received, which convertStringToIcon decodes.
     */
    private String cs = "";
    private EditText etImgCode;
    private Bitmap captchaBitmap;
    private LinearLayout imageCheckLinearLayout;
    private ImageView btnImageCheck;
    /**
     * Turned on by a 1002 login failure and never turned off in this class, so once set every
     * later attempt must carry a captcha code.
     */
    private boolean needCaptcha = false;
    private TextView forgetPwd;//忘记密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // One-shot flag: it is cleared before the toast is shown, so the conflict message appears
        // only on the first start after it was set.
        boolean flag = AppConfig.getAppSettingBoolean(LoginActivity.this, "logout_by_other");
        if (flag) {
            AppConfig.setAppSettingBoolean(LoginActivity.this, "logout_by_other", false);
            ToastUtils.makeText(LoginActivity.this, R.string.login_conflict, Toast.LENGTH_LONG);
        }


        // Defaults to -1 when the starting intent carries no position.
        jumpPosition = getIntent().getIntExtra("jump_position", -1);
        loginBtn = (Button) findViewById(R.id.login_button);
        loginBtn.setOnClickListener(this);


        edtPhoneNum = (EditTextWithDelete) findViewById(R.id.login_phoneNum);
        edtPhoneNum.setCompoundDrawables(getResources().getDrawable(
                R.drawable.phone_icon), null, null, null);
        edtPwd = (EditTextWithDelete) findViewById(R.id.longin_pwd);
        forgetPwd = (TextView) findViewById(R.id.login_forget_pwd_tv);
        forgetPwd.setOnClickListener(this);
        imageCheckLinearLayout = (LinearLayout) findViewById(R.id.imageCheck_ll);
        // The captcha row starts hidden; onFailure shows it when the server first asks for a
        // captcha.
        imageCheckLinearLayout.setVisibility(View.GONE);
        btnImageCheck = (ImageView) findViewById(R.id.imgCheckBtn);
        btnImageCheck.setOnClickListener(this);
        etImgCode = (EditText) findViewById(R.id.imageCode);
        refresh = (TextView) findViewById(R.id.tv_login_refresh);
        refresh.setOnClickListener(this);
        initActionBar();

        // Prefills the last used account and puts the cursor after its final character; the null
        // check guards the length call.
        if (AppContext.getRecentAccount(LoginActivity.this) != null){
            edtPhoneNum.setText(AppContext.getRecentAccount(LoginActivity.this));
            edtPhoneNum.setSelection(AppContext.getRecentAccount(LoginActivity.this).length());
        }

        // A null account leaves the field empty here, while setSelection stays guarded because it
        // needs the length.
        edtPhoneNum.setText(AppContext.getRecentAccount(LoginActivity.this));
        if (AppContext.getRecentAccount(LoginActivity.this) != null){
            edtPhoneNum.setSelection(AppContext.getRecentAccount(LoginActivity.this).length());
        }
    }

    /**
     * Replaces the action bar with a custom layout: the back icon is hidden, the title is set, and
     * the right-hand text opens RegisterActivity. Nothing is changed when the activity has no
     * action bar.
     */
    private void initActionBar() {//自定义顶部栏
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            v.findViewById(R.id.actionbar_custom_back).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Back in the title bar sends the user to the home screen instead of
                            // finishing, so this screen stays in the task and cannot be skipped by
                            // going back.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
            ((ImageView) v.findViewById(R.id.back_iv)).setVisibility(View.INVISIBLE);
            ((TextView) v.findViewById(R.id.actionbar_custom_tv)).setText("登录");
            TextView registerTV = (TextView) v.findViewById(R.id.actionbar_custom_right_tv);
            registerTV.setText("注册");
            registerTV.setVisibility(View.VISIBLE);
            registerTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_refresh://验证码图片刷新
                getCaptcha();
                break;
            case R.id.login_button://登录按钮
                // login runs only when inputIsOk returns true; every rejected case has already
                // shown its own toast.
                if (inputIsOk()) {
                    login();
                }

                break;
            case R.id.login_forget_pwd_tv:
                Intent intent = new Intent(getApplicationContext(), RetrievePasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Checks the form in order: password format, empty fields, phone number format, then the
     * captcha code when one is required. Returns false after showing a toast for the first problem
     * found.
     */
    private boolean inputIsOk() {//判断输入内容正确性
        boolean flag = false;
        String phoneNum = edtPhoneNum.getText().toString().trim();
        // 密码
        String pwd = edtPwd.getText().toString().trim();
        /*已加密之前验证密码规则*/
        if (!Tools.isEmpty(pwd)) {
            // An empty password skips this format check and is caught by the empty-field test
            // below.
            if (!Utility.checkPwd(pwd)) {
                ToastUtils.makeText(
                        getApplicationContext(),
                        "请输入6到16位数字或字母"
                );
                return flag;
            }
        }

        // Both values were trimmed, so input made only of spaces counts as empty.
        if ("".equals(phoneNum) || pwd.equals("")) {
            ToastUtils.makeText(LoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT);
        } else if (!Utility.checkCellphone(phoneNum)) {
            ToastUtils.makeText(LoginActivity.this, "请输入合法的手机号码", Toast.LENGTH_SHORT);
        } else {
            flag = true;
            // With a captcha required, success depends on the code alone, so flag is reset until
            // the code passes.
            if (needCaptcha) {
                flag = false;
                String codeStr = etImgCode.getText().toString();
                String regex = "^[A-Za-z0-9]+$";
                // Passes when the code is empty or only letters and digits: "ab12" sets flag, an
                // empty field gets the prompt, and "a-1" falls to the else branch, which loads a
                // new captcha and clears the field.
                if (!((codeStr.length() > 0) && (!Pattern.matches(regex, codeStr)))) {
                    if (!TextUtils.isEmpty(codeStr)) {
                        flag = true;
                    } else {
                        ToastUtils.makeText(LoginActivity.this, "请输入验证码！", Toast.LENGTH_SHORT);
                    }
                } else {
                    getCaptcha();
                    etImgCode.setText("");
                    ToastUtils.makeText(LoginActivity.this, "验证码错误", Toast.LENGTH_SHORT);
                }
            }
        }

        return flag;
    }

    /**
     * Sends one login request. The button is made unclickable first and clickable again in both
     * callbacks and in the exception path, so a second tap cannot start another request while one
     * is pending.
     */
    private void login() {//登录
        loginBtn.setClickable(false);
        final String phoneNum = edtPhoneNum.getText().toString().trim();
        final String pwd = edtPwd.getText().toString().trim();


        String tempUrl = "";
        final String loginUrl = "https://api.example/exp/Login.do"
                + "?v=1.0.0";
        tempUrl = loginUrl;
        Log.v("needCaptcha", String.valueOf(needCaptcha));
        // cid and the typed code are appended only when a captcha is required and a code is
        // present; without a captcha only the mdu parameter is added, and with a captcha but an
        // empty code nothing is appended. Example: cid "x" and code "ab12" give
        // ...?v=1.0.0&cid=x&cv=ab12&mdu=e24931.
        if (needCaptcha == true) {
            String vcode = etImgCode.getText().toString();
            if (vcode != null && !"".equals(vcode)) {

                tempUrl += "&cid=" + cid + "&cv=" + vcode + "&mdu=e24931";
            }
        } else {
            tempUrl += "&" + "mdu=e24931";
        }

        Log.e("Tag", "yq--->" + tempUrl);
        try {
            // The credentials go through the authorization provider, not the URL; the password is
            // passed through Utility.encripher first.
            HttpManager.getInstance().setAuthorization(new GStoneAuthProvider(phoneNum, Utility.encripher(pwd)));
            HttpManager.getInstance().get(
                    LoginActivity.this,
                    tempUrl,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {//成功

                            loginBtn.setClickable(true);
                            Log.v("response", "login data received");
                            JSONObject jo;//user信息封装体
                            try {
                                // The user data sits under "u"; getString and getInt throw
                                // JSONException when a required key is missing, which skips the
                                // rest of this block, so no user is stored and the screen stays
                                // open.
                                jo = json.getJSONObject("u");
                                String ja = jo.getString("ja");
                                String token = jo.getString("k");

                                // The typed password is handed to GesturePassword before any user
                                // is stored.
                                GesturePassword.saveOrginalPassword(LoginActivity.this, pwd);


                                // 登录环信
                                LoginEM(ja, token);

                                // The chat login is started three ways with the same ja and token:
                                // LoginEM directly above, HttpUtility.LoginEM here, and the
                                // LOGIN_EM broadcast from emLogin after MainActivity is started.
                                HttpUtility.LoginEM(getApplicationContext(), ja, token);

                                AppUser user = new AppUser(getApplicationContext());
                                user.setPn(phoneNum);
                                user.setUid(jo.getInt("uid"));
                                user.setUserType(jo.getInt("t"));
                                user.setPayPwd(jo.getInt("p"));
                                user.setToken(jo.getString("k"));
                                user.setUri(jo.getString("ja"));
                                // Optional fields use opt* so a missing key gives a default
                                // instead of an exception: "" for the name, -1 for the auth
                                // status, and the library default for the rest.
                                user.setName(jo.optString("n", ""));
                                user.setCallingCode(jo.optString("ac"));
                                user.setAuthStatus(jo.optInt("s", -1));
                                user.setCompanyName(jo.optString("cn"));

                                // The avatar path is set only when the reply has "por"; otherwise
                                // AppUser keeps its own value.
                                if (jo.has("por")) {

                                    user.setAvatarPath(jo.optString("por"));
                                }

                                // The user is stored before MainActivity is started, so the next
                                // screen can read the signed-in user.
                                AppContext.signin(LoginActivity.this, user);
                                // CERTIFY_STATUS is true only for an auth status of exactly 2; the
                                // -1 default counts as false.
                                Config.CERTIFY_STATUS = user.getAuthStatus() == 2 ? true
                                        : false;
                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);
                                // Only a real jump position is forwarded; with -1 the extra is
                                // left off.
                                if (jumpPosition != -1) {
                                    intent.putExtra("jump_position", jumpPosition);
                                }
                                LoginActivity.this.startActivity(intent);
                                emLogin(ja, token);
                                // Finishing removes the login screen, so back from MainActivity
                                // does not return here.
                                LoginActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Asks any local receiver of "LOGIN_EM" to run the chat login with ja and
                        // token; the broadcast stays inside this app's process.
                        private void emLogin(String ja, String token) {
                            Intent intent = new Intent("LOGIN_EM");
                            intent.putExtra("ja", ja);
                            intent.putExtra("token", token);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseString) {//失败
                            loginBtn.setClickable(true);
                            // 1002 switches the form into captcha mode and shows the captcha row.
                            // Because it is not 1000, the code also goes through the chain below
                            // and can show its ErrorCode description.
                            if (statusCode == 1002) {
                                getCaptcha();
                                needCaptcha = true;
                                imageCheckLinearLayout.setVisibility(View.VISIBLE);
                            }
                            // No message is shown for 1000. Each of 1003, 1004, 1055 and 1005
                            // loads a fresh captcha so the next try has a new image; any other
                            // code shows its ErrorCode description only when that text is non-null
                            // and non-empty.
                            if (statusCode != 1000) {
                                if (statusCode == 1003) {

                                    Utility.showToast(getApplicationContext(), R.drawable.pop_wrong);
                                    getCaptcha();
                                    etImgCode.setText("");
                                } else if (statusCode == 1004) {
                                    getCaptcha();

                                    Utility.showToast(getApplicationContext(), R.drawable.pop_loginwrong);

                                } else if (statusCode == 1055) {
                                    getCaptcha();
                                    ToastUtils.makeText(getApplicationContext(),
                                            "非本机构成员，禁止登录！");
                                } else if (statusCode ==1005){
                                    getCaptcha();
                                    ToastUtils.makeText(getApplicationContext(),
                                            ErrorCode.getErrorCodeDescription(statusCode),
                                            Toast.LENGTH_SHORT);

                                } else if (!"".equals(ErrorCode.getErrorCodeDescription(statusCode))
                                        && ErrorCode.getErrorCodeDescription(statusCode) != null) {
                                    ToastUtils.makeText(getApplicationContext(),
                                            ErrorCode.getErrorCodeDescription(statusCode),
                                            Toast.LENGTH_SHORT);
                                }


                            }
                        }

                    }, true);
        } catch (Exception e) {
            // A request that fails to start also loads a new captcha and makes the button
            // clickable again, so the user can retry.
            getCaptcha();
            e.printStackTrace();
            loginBtn.setClickable(true);
        }
    }

    /**
     * Turns the hex text of a captcha into a Bitmap via Utility.hexStringToBytes; BitmapFactory
     * returns null when the bytes are not a decodable image, and the ImageView then shows nothing.
     */
    public Bitmap convertStringToIcon(String st) {
        byte[] bitmapArray;
        bitmapArray = Utility.hexStringToBytes(st);
        return BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
    }

    /**
     * Requests a new captcha. On success its id goes into cid and the decoded image is shown; a
     * failure or a bad reply leaves the previous cid and image in place.
     */
    private void getCaptcha() {
        final String loginUrl = "http://api.example/comm/Captcha.do"
                + "?v=1.0.0";
        try {
            HttpManager.getInstance().get(LoginActivity.this,
                    loginUrl, new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                // cid must stay paired with the image shown, since login sends it
                                // together with the code the user reads off that image.
                                cid = json.getString("cid");
                                cs = json.getString("cs");
                                captchaBitmap = convertStringToIcon(cs);
                                btnImageCheck.setImageBitmap(captchaBitmap);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseString) {

                        }

                    });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Logs in to the chat library with mid and the digest of mpwd from Utility.getStrMD5; success
     * is passed to mHandler, while a failure is only logged.
     */
    void LoginEM(String mid, String mpwd) {
        GStoneChatLib.getInstance().login(mid, Utility.getStrMD5(mpwd), new GStoneChatCallback() {

            @Override
            public void onSuccess() {
                // Posting through mHandler moves the broadcast onto the thread that created this
                // activity, whichever thread this callback runs on.
                mHandler.sendEmptyMessage(0);

            }

            @Override
            public void onFail() {
                Log.e("Tag", "失败了");

            }
        });

    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the main thread's Looper; it ignores the message content and broadcasts the
     * chat-login success action.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction("com.greenstone.exp.loginem.success");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    @Override
    public void onBackPressed() {
        // System back also sends the user to the home screen instead of closing the login screen,
        // the same as the title-bar back button.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
}
