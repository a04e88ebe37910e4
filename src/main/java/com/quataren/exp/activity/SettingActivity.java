/*
 * Shows the account settings screen and keeps two server-side switches in step with the chat
 * library's notification flags. onCreate loads the current values from Settings.do, and each later
 * switch toggle posts both switch states to Set.do. On success the result is applied to
 * GStoneChatLib and saved through saveSetting. The mSettingLoaded flag is shared by the load and
 * save paths and blocks saves until the load has succeeded. Other rows open account, password,
 * feedback, agreement and phone-binding screens. Logout goes through a confirm dialog, then signs
 * out of chat and clears app-wide state before returning to LoginActivity.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alivc.videochat.AlivcVideoChatHost;
import com.alivc.videochat.AlivcVideoChatParter;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.quataren.common.GActivity;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.UMShare;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.BadgeUtil;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.widget.SwitchButton;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.util.PreferenceUtils;

import org.json.JSONObject;

public class SettingActivity extends GActivity implements View.OnClickListener{
    private Context mContext = this;
    private TextView tvBindingPhone;
    private TextView tvBindingRender;
    private Button outLogin;
    private SwitchButton onlineConsultSwitch, bSwitch;
    /**
     * Created during activity construction, so the no-argument constructor binds it to the
     * activity's thread. logout's onError posts here so the toast is shown on that thread whatever
     * thread the chat callback runs on. msg.obj must be non-null.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ToastUtils.makeText(mContext, msg.obj.toString());
        }

    };

    /**
     * Taken from the "afq" field of the Settings.do response. It is sent back unchanged on every
     * Set.do post, because no control on this screen edits it.
     */
    int accept_free_question; //0 不接收1接收
    int free_question_remind; // 0不接收消息1接收消息
    /**
     * Mirrors "ocm" from the last load and decides the initial state of onlineConsultSwitch.
     */
    int online_Consult;
    /**
     * True once the server values have been applied to the switches. Until then a switch change
     * does not post Set.do.
     */
    private boolean mSettingLoaded = false;

    TipsDialog tip_dialog;

    TextView btnSetGesturePassword;
    private static boolean isSettedGestureLock = false;

    /**
     * The two video chat objects are only initialised and have their SDK versions logged.
     * getQuestionSetting runs before initView, but its callbacks use onlineConsultSwitch and
     * bSwitch, which initView assigns. That relies on the callback arriving after initView has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initActionBar();
        //sample for use sdk
        AlivcVideoChatHost mChatHost = new AlivcVideoChatHost();
        mChatHost.init(getApplicationContext());
        Log.e("Tag", "publish"+mChatHost.getSDKVersion());

        AlivcVideoChatParter mChatParter = new AlivcVideoChatParter();
        mChatParter.init(getApplicationContext());
        Log.e("Tag", "111--->"+mChatParter.getSDKVersion());



        getQuestionSetting();
        initView();

    }

    /**
     * Replaces the stock action bar with a custom layout holding a back button that finishes the
     * activity and a fixed title.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout = mLayoutInflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            title.setText("设置");
        }
    }

    @SuppressLint("NewApi")
    private void initView(){


        findViewById(R.id.setting_share_test).setOnClickListener(this);
        findViewById(R.id.setting_my_account).setOnClickListener(this);

        outLogin = (Button) findViewById(R.id.my_greenstone_logout);
        outLogin.setOnClickListener(this);

        RelativeLayout btnResetPasssword = (RelativeLayout) findViewById(R.id.setting_fix_password);
        btnResetPasssword.setOnClickListener(this);

        RelativeLayout btnFeedback = (RelativeLayout) findViewById(R.id.setting_feedback_btn);
        btnFeedback.setOnClickListener(this);

        RelativeLayout btnCheckUpdate = (RelativeLayout) findViewById(R.id.setting_check_update_btn);
        btnCheckUpdate.setOnClickListener(this);

        RelativeLayout btnUserAgreement = (RelativeLayout) findViewById(R.id.setting_user_agreement);
        btnUserAgreement.setOnClickListener(this);

        onlineConsultSwitch = (SwitchButton) findViewById(R.id.setting_switch);

        onlineConsultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(bSwitch.isChecked()){ // 在线开 推送开

                        freeQuestionSwitch(1,1);

                    }else { //在线开 推送关

                        freeQuestionSwitch(1,0);

                    }

                }else {
                    if(bSwitch.isChecked()){ // 在线关 推送开

                        freeQuestionSwitch(0, 1);

                    }else {//在线全关

                        freeQuestionSwitch(0,0);

                    }
                }

            }
        });

        bSwitch = (SwitchButton) findViewById(R.id.setting_switch2);

        // bSwitch starts checked only when both the sound and vibrate preferences are true. This
        // is set before the listener is attached, so it posts nothing, and the server value later
        // overrides it once the load succeeds.
        if(PreferenceUtils.getInstance(this).getSettingMsgSound()
                && PreferenceUtils.getInstance(this).getSettingMsgVibrate()
                ){

            bSwitch.setChecked(true);
        }
        else{

            bSwitch.setChecked(false);
        }

        bSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Mirror of the online switch's listener with the roles swapped. Turning push off
                // while online is on posts ocm=1, fqr=0.
                if(isChecked){
                    if(onlineConsultSwitch.isChecked()){ // 在线开 推送开

                        freeQuestionSwitch(1,1);

                    }else { //在线关 推送开

                        freeQuestionSwitch(0,1);

                    }

                }else {
                    if(onlineConsultSwitch.isChecked()){ // 在线开 推送关

                        freeQuestionSwitch(1, 0);

                    }else {//在线全关

                        freeQuestionSwitch(0,0);

                    }
                }



            }
        });

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        final String verName = SysUtils.getAppVersionName(this);

        tvVersion.setText("V " + verName);

        findViewById(R.id.setting_binding_phone_ll).setOnClickListener(this);
        tvBindingPhone = (TextView) findViewById(R.id.setting_binding_phone_tv_cellphone);
        tvBindingRender = (TextView) findViewById(R.id.setting_binding_phone_tv_cellphone_render);
        // Only a bound number is shown, in the masked form returned by Util.getProtectedMobile.
        // Otherwise the label just reads as unbound.
        if (TextUtils.isEmpty(AppContext.getCurrentUser().getPn())) {//没有绑定电话号码
            tvBindingRender.setText("未绑定");
        } else {
            tvBindingRender.setText("更换");
            tvBindingPhone.setText(Util.getProtectedMobile(AppContext.getCurrentUser().getPn()));
        }
    }

    /**
     * Same label logic as the end of initView, repeated from onResume so a number bound or changed
     * on another screen shows on return.
     */
    private void bindingPhone() {

        if (TextUtils.isEmpty(AppContext.getCurrentUser().getPn())) {//没有绑定电话号码
            tvBindingRender.setText("未绑定");
        } else {
            tvBindingRender.setText("更换");
            tvBindingPhone.setText(Util.getProtectedMobile(AppContext.getCurrentUser().getPn()));

        }
    }

    /**
     * 获取问答设置
     */
    private void getQuestionSetting() {

        String url = "http://jlt.api.example/exp/Settings.do?v=1.0.0";
        try {
            // On failure both switches are disabled and mSettingLoaded stays false, so toggles
            // never reach Set.do on this screen instance.
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    onlineConsultSwitch.setEnabled(false);
                    bSwitch.setEnabled(false);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    Log.v("response",response.toString());


                    // The defaults apply when a key is missing. An empty response gives afq=0,
                    // fqr=1 and ocm=1, so both switches end up checked.
                    accept_free_question = response.optInt("afq", 0);
                    free_question_remind = response.optInt("fqr", 1);
                    online_Consult = response.optInt("ocm", 1);

                    // Persists the loaded values before the switches are updated, so stored
                    // settings follow the server even if a later step throws.
                    saveSetting(online_Consult,free_question_remind);


                    //在线免费问答开关
                    if(1 == online_Consult){
                        // The listeners may run on these setChecked calls. They return early
                        // because mSettingLoaded is still false, so loading does not echo the
                        // values back to Set.do.
                        onlineConsultSwitch.setChecked(true);
                    }else{
                        onlineConsultSwitch.setChecked(false);
                    }

                    //消息提醒开关
                    if(1 == accept_free_question){
                    }
                    if(1 == free_question_remind){
                        bSwitch.setChecked(true);
                        //设置轻提醒
                        GStoneChatLib.getInstance().setNoticeSound(true);
                        GStoneChatLib.getInstance().setNoticeVibrate(true);
                        GStoneChatLib.getInstance().setNotify(true);



                    }else {
                        bSwitch.setChecked(false);
                        //设置轻提醒
                        GStoneChatLib.getInstance().setNoticeSound(false);
                        GStoneChatLib.getInstance().setNoticeVibrate(false);
                        GStoneChatLib.getInstance().setNotify(false);

                    }
                    // Set last, after every setChecked above, so that only user toggles from here
                    // on are posted.
                    mSettingLoaded = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 开关免费问答开关
     */
    private void freeQuestionSwitch(final int online_consult, final int free_question_remind) {
        // Guard for both the load period and a failed load. Without it, the setChecked calls in
        // getQuestionSetting would each trigger a Set.do post.
        if (!mSettingLoaded) {
            return;
        }

        String url = "http://jlt.api.example/exp/Set.do?v=1.0.0";
        try {
            // The parameter free_question_remind shadows the field of the same name. The posted
            // fqr is the switch state passed in, while afq is the loaded field value.
            JSONObject params = new JSONObject();
            params.put("afq", accept_free_question);
            params.put("ocm", online_consult);
            params.put("fqr",free_question_remind);
            HttpManager.getInstance().post(this, url,params,new IJSONCallback() {
                // Failure leaves the switches where the user put them, while GStoneChatLib and the
                // saved settings keep their previous values.
                @Override
                public void onFailure(int errorCode, String msg) {

                }

                @Override
                public void onSuccess(JSONObject response) {

                    // Sound, vibrate and notify are switched together from fqr alone. fqr=1
                    // enables all three and any other value disables all three.
                    if(1 == free_question_remind){
                        //设置轻提醒
                        GStoneChatLib.getInstance().setNoticeSound(true);
                        GStoneChatLib.getInstance().setNoticeVibrate(true);
                        GStoneChatLib.getInstance().setNotify(true);
                    }else {
                        //设置轻提醒
                        GStoneChatLib.getInstance().setNoticeSound(false);
                        GStoneChatLib.getInstance().setNoticeVibrate(false);
                        GStoneChatLib.getInstance().setNotify(false);
                    }


                    saveSetting(online_consult,free_question_remind);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logout is not started here. The dialog's buttons route to itemsOnClick, which calls
            // logout only on confirm.
            case R.id.my_greenstone_logout://注销
                String str = "确定注销当前账号吗?";
                tip_dialog = new TipsDialog(SettingActivity.this, R.style.PayStyleDialog,
                        str, true, itemsOnClick);
                tip_dialog.show();

                break;
            case R.id.setting_binding_phone_ll:
                String phone = AppContext.getCurrentUser().getPn();
                // With no phone bound, the screen for first-time binding is opened. Otherwise the
                // screen for changing an existing number is opened.
                if (TextUtils.isEmpty(phone)) {
                    gotoBindingPhoneActivity();
                } else {
                    gotoBindingPhoneEveActivity();
                }


                break;

            case R.id.setting_my_account://我的账户
                gotoActivity(AcountManagerActivity.class);
                break;
            case R.id.setting_fix_password://修改密码
                gotoActivity(ResetPasswordActivity.class);
                break;
            case R.id.setting_feedback_btn://意见反馈
                gotoActivity(FeedbackActivity.class);
                break;
            case R.id.setting_check_update_btn://检测版本
                HttpUtility.checkUpdate(true,this,getFragmentManager());
                break;
            case R.id.setting_user_agreement:
                Intent intent = new Intent(this, DeclarationActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_share_test:
                UMShare umShare = new UMShare(this,1);
                String imgUrl = "http://test.api.example/img/logo_gif.gif";
                umShare.setShareContent("你是我的小呀小苹果","示例测试",null,umShare.makeUmImage(getApplicationContext(),imgUrl,"","","",40.0F));
                umShare.share();
                break;
            default:
                break;
        }
    }

    private void logout(){
        // Local sign-out runs only in onSuccess. If the chat logout fails, the error text is
        // toasted through mHandler and the user stays signed in.
        EMChatManager.getInstance().logout(new EMCallBack(){

            @Override
            public void onSuccess() {
                Log.e("Tag", "登出成功");

                AppContext.signout(mContext);
                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                // Cancels the notification posted under this fixed id.
                manager.cancel(127630);

                // The launcher badge is reset to 0 on all systems except MIUI.
                if(!AndroidUtil.getSystemIsMiUi()){
                    BadgeUtil.setBadgeCount(mContext, 0, MainActivity.class);
                }

                // Drops the provider held by the shared HttpManager singleton along with the user
                // session.
                HttpManager.getInstance().mProvider = null;

                // 注销时 取消群组列表内存
                MainActivity.CHAT_GROUP_IDS_SET.clear();
                MainActivity.CHAT_GROUP_LIST.clear();
                MainActivity.ADDRESS_BOOK_IDS_SET.clear();

                Intent loginIntent = new Intent(mContext, LoginActivity.class);
                loginIntent.putExtra("isFirst", false);
                startActivity(loginIntent);
                finish();
                // Clears the static reference to the main activity once LoginActivity has been
                // started and this screen finished.
                if(MainActivity.MAIN_ACTIVITY != null){
                    MainActivity.MAIN_ACTIVITY = null;
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Message msg = Message.obtain();
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        });
    }
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tip_cancle:
                    tip_dialog.dismiss();
                    break;

                case R.id.btn_tip_ok:

                    // logout only starts the chat logout, and the dialog is dismissed right after
                    // without waiting for its result.
                    logout();
                    tip_dialog.dismiss();
                    break;
                default:
                    break;
            }

        }

    };
    private void gotoBindingPhoneEveActivity() {
        Intent intent = new Intent(this, BindingPhoneEveActivity.class);
        startActivity(intent);
    }

    private void gotoBindingPhoneActivity() {
        Intent intent = new Intent(this, BindingPhoneActivity.class);
        // Marks the binding screen as a first-time bind, since this path is taken only when no
        // phone number is stored.
        intent.putExtra("isFirstBinding", true);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        bindingPhone();
    }
    /**
     * Both values are stored as strings, ocm under "setting_online_consult" and fqr under
     * "setting_render". afq is not saved.
     */
    private void saveSetting(int online_consult,int free_question_remind){
        String  ocm = String.valueOf(online_consult);
        String  fqr = String.valueOf(free_question_remind);
        AppConfig.setAppSettingString(this, "setting_online_consult", ocm);
        AppConfig.setAppSettingString(this, "setting_render", fqr);
    }
}
