/*
 * GStoneBaseActivity supplies the frame: this class builds the content view, sets the title in
 * initView and handles its two buttons in onClick. Both buttons first check the phone number. The
 * code button asks for an SMS code with the +86 prefix, and the OK button posts the number and
 * code. On success the signed-in user's stored number is updated and the screen closes.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.EditTextWithDelete;
import com.quataren.exp.R;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号（extra isFirstBinding 为 true 时）或更换手机号：短信验证码后提交到 ModifyInfo.do。
 */
public class BindingPhoneActivity extends GStoneBaseActivity implements View.OnClickListener {

    private EditTextWithDelete etPhone;
    private EditText etCode;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.activity_binding_phone, null);
        etPhone = (EditTextWithDelete) view.findViewById(R.id.binding_phone_num);
        etCode = (EditText) view.findViewById(R.id.binding_phone_code);
        view.findViewById(R.id.binding_phone_get_code).setOnClickListener(this);
        view.findViewById(R.id.binding_phone_ok).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initView() {
        // Without the extra, the title is the change-number one.
        setTitle(getIntent().getBooleanExtra("isFirstBinding", false) ? "绑定手机号" : "更换手机号");
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; after that, only the two buttons here are
        // handled.
        super.onClick(v);
        String phone = etPhone.getText().toString().trim();
        if (v.getId() != R.id.binding_phone_get_code && v.getId() != R.id.binding_phone_ok) {
            return;
        }
        // The number is checked for both buttons, so an invalid number neither requests a code nor
        // submits anything.
        if (!Utility.checkCellphone(phone)) {
            ToastUtils.makeText(this, "请输入正确的手机号");
            return;
        }
        if (v.getId() == R.id.binding_phone_get_code) {
            HttpUtility.getSMVerifyCode(null, "+86", phone, this, false);
        } else {
            bind(phone, etCode.getText().toString().trim());
        }
    }

    private void bind(final String phone, String code) {
        // An empty code stops before any request is made.
        if (code.isEmpty()) {
            ToastUtils.makeText(this, "请输入验证码");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // pn carries the new number and vc the SMS code.
            json.put("pn", phone);
            json.put("vc", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.getInstance().post(this, Config.URL_MODIFYINFO, json, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The cached user is updated and saved only after the server accepts the change.
                // phone is final so that this callback can use it.
                AppContext.getCurrentUser().setPn(phone);
                AppContext.saveCurrentUser(BindingPhoneActivity.this);
                ToastUtils.makeText(BindingPhoneActivity.this, "绑定成功");
                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });
    }
}
