/*
 * Clears the gesture lock after the user proves the login password. onCreateView inflates the form
 * and wires its button, initView sets the title, and the left title button finishes the screen.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.view.View;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.exp.utils.GesturePassword;
import com.quataren.exp.utils.Utility;

/**
 * 忘记手势密码：输入登录密码验证后清除手势密码。
 */
public class ForgotGuestureLockActivity extends GStoneBaseActivity {

    private EditTextWithDelete etPwd;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.activity_forgot_gesture_lock, null);
        etPwd = (EditTextWithDelete) view.findViewById(R.id.forgot_gesture_pwd);
        view.findViewById(R.id.forgot_gesture_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = etPwd.getText().toString().trim();
                // The trimmed input is passed through Utility.encripher and compared with the
                // value GesturePassword stores, so both sides must use the same encoding. A match
                // clears the gesture password and closes the screen; any other input only shows an
                // error toast.
                if (Utility.encripher(pwd).equals(GesturePassword.getOrginalPassword(ForgotGuestureLockActivity.this))) {
                    GesturePassword.clear(getApplicationContext());
                    ToastUtils.makeText(ForgotGuestureLockActivity.this, "手势密码已清除");
                    finish();
                } else {
                    ToastUtils.makeText(ForgotGuestureLockActivity.this, "登录密码错误");
                }
            }
        });
        return view;
    }

    @Override
    protected void initView() {
        setTitle("忘记手势密码");
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }
}
