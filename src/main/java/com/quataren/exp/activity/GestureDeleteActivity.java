/*
 * Asks the user to draw their saved gesture pattern and, once it matches, either confirms it or
 * deletes the saved pattern, depending on the "checkOrDelete" Intent extra. onResume builds a
 * GestureContentView from the pattern stored through GesturePassword and passes it callbacks that
 * run on a match or a mismatch. A match always closes the screen, while a mismatch shows a shaking
 * red message and keeps the screen open. A "forgot" link hands off to the gesture-recovery screen
 * and closes this one.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.utils.GestureContentView;
import com.quataren.exp.utils.GestureDrawline;
import com.quataren.exp.utils.GesturePassword;

public class GestureDeleteActivity extends Activity implements View.OnClickListener {

    /**
     * 用户手机号码
     */
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";

    /**
     * 意图标识
     */
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    /**
     * 解锁手势密码
     */
    private TextView mTextTitle;

    /**
     * 提示文字
     */
    private TextView mTextTip;

    /**
     * 手势密码容器
     */
    private FrameLayout mGestureContainer;

    /**
     * 手势密码
     */
    private GestureContentView mGestureContentView;

    /**
     * 忘记手势密码
     */
    private TextView mTextForget;

    /**
     * 切换用户
     */
    private TextView mTextOther;

    private String mParamPhoneNumber;
    private int mParamIntentCode;
    private long mExitTime = 0;

    /**
     * Chosen by the launching Intent and defaults to 0, so a launch without the extra only checks
     * the pattern and never deletes it.
     */
    private int checkOrDelete;//0表示检查手势，1表示删除手势

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_delete);
        initActionBar();

        // 提取其它活动传递过来的数据
        ObtainExtraData();

        // 设置布局
        setUpViews();

        // 设置监听
        setUpListeners();

        // This is read in onCreate, which always runs before onResume creates the callbacks that
        // use it.
        checkOrDelete = this.getIntent().getIntExtra("checkOrDelete",0);

    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(view, layout);

            View backFl = view.findViewById(R.id.actionbar_custom_back);
            backFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GestureDeleteActivity.this.finish();
                }
            });

            TextView titleTv = (TextView) view
                    .findViewById(R.id.actionbar_custom_tv);
            titleTv.setText("删除本地密码");
        }
    }

    /**
     * 提取其它活动传递过来的数据
     */
    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    /**
     * 设置布局
     */
    private void setUpViews() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);

    }

    /**
     * 设置主界面
     */
    @Override
    protected void onResume() {
        // A new gesture view is built on every resume, so it compares against the pattern stored
        // at that moment and starts with a clean drawing state.
        super.onResume();
        // 初始化一个显示各个点的viewGroup
        mGestureContentView = new GestureContentView(this, true,
                GesturePassword.getGesturePassword(this),
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {

                    }

                    @Override
                    public void checkedSuccess() {
                        // A zero delay clears the drawn path at once because the activity closes
                        // right after.
                        mGestureContentView.clearDrawlineState(0L);
                        if (checkOrDelete == 0){
                        ToastUtils.makeText(GestureDeleteActivity.this, "密码正确", Toast.LENGTH_SHORT);}

                        // Only mode 1 clears the stored pattern, and that happens only after a
                        // correct gesture.
                        if (checkOrDelete == 1){
                            GesturePassword.clear(getApplicationContext());
                            ToastUtils.makeText(GestureDeleteActivity.this, "删除成功", Toast.LENGTH_SHORT);
                        }

                        // The screen closes after any match; values of checkOrDelete other than 0
                        // and 1 close it without a toast.
                        finish();

                    }

                    @Override
                    public void checkedFail() {
                        // On a mismatch the wrong path stays visible for 1300 ms before it clears,
                        // while the red error text shakes; the user can then try again.
                        mGestureContentView.clearDrawlineState(1300L);
                        mTextTip.setVisibility(View.VISIBLE);
                        mTextTip
                                .setText(Html
                                        .fromHtml("<font color='#ff3a3a'>密码错误</font>"));
                        Animation shakeAnimation = AnimationUtils.loadAnimation(
                                GestureDeleteActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                    }

                });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    /**
     * 设置监听事件
     */
    private void setUpListeners() {
        mTextForget.setOnClickListener(this);
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.text_forget_gesture:
                // 忘记手势密码
                intent = new Intent(this, ForgotGuestureLockActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

}
