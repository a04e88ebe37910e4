/*
 * Builds its content in onCreate from a layout chosen by the caller, which must hold the
 * pay_pwd_gpv password view and the pay_pwd_cancel_btn and pay_pwd_ok_btn buttons. Both buttons go
 * to one click handler, and the listener may be set at any time before the OK tap.
 */
package com.quataren.common.widget.pwd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quataren.common.R;
import com.quataren.common.utils.ToastUtils;

/**
 * 输入支付密码的对话框：6 位数字输满后点"确定"，把密码交给 InputDialogListener.onOK。
 */
public class PaymentCustomDialog extends Dialog implements View.OnClickListener {

    public interface InputDialogListener {
        void onOK(String password);
    }

    private final int layoutRes;
    private InputDialogListener listener;
    private GridPasswordView passwordView;

    public PaymentCustomDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        this.layoutRes = layoutRes;
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        passwordView = (GridPasswordView) findViewById(R.id.pay_pwd_gpv);
        findViewById(R.id.pay_pwd_cancel_btn).setOnClickListener(this);
        findViewById(R.id.pay_pwd_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so any other view reaching this point is the OK
        // button.
        if (v.getId() == R.id.pay_pwd_cancel_btn) {
            dismiss();
            return;
        }
        String password = passwordView.getPassWord();
        // A short entry, such as four digits, shows a toast and keeps the dialog open so the user
        // can finish typing.
        if (password.length() < GridPasswordView.PASSWORD_LENGTH) {
            ToastUtils.makeText(getContext(), "请输入6位支付密码");
            return;
        }
        // The dialog is dismissed before onOK runs. With no listener, the password is simply
        // dropped.
        dismiss();
        if (listener != null) {
            listener.onOK(password);
        }
    }
}
