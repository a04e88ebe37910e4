/*
 * An EditText that holds a password of at most PASSWORD_LENGTH characters and reports each edit to
 * one listener. The constructor installs a length filter, sets the keyboard type and attaches a
 * text watcher. Every later change of type or visibility goes through applyInputType, which works
 * out the input type from passwordType and visible together. The PasswordView methods read and
 * write the text directly, so clearing or setting a password also reaches the watcher and the
 * listener.
 */
package com.quataren.common.widget.pwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支付密码输入框：固定长度（6 位）的数字密码，输满时通知 OnPasswordChangedListener.onInputFinish。
 */
public class GridPasswordView extends EditText implements PasswordView {

    public static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private OnPasswordChangedListener listener;
    private PasswordType passwordType = PasswordType.NUMBER;
    private boolean visible;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter stops typing at six characters, so the watcher can test the length for
        // equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        applyInputType();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits are still accepted but nothing is reported.
                if (listener == null) {
                    return;
                }
                // Every change is reported, including the empty string from clearPassword.
                // onInputFinish follows only when the text is exactly six long, and fires again
                // each time an edit leaves it at six.
                listener.onTextChanged(s.toString());
                if (s.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(s.toString());
                }
            }
        });
    }

    private void applyInputType() {
        int type;
        // NUMBER keeps the number keyboard and only drops the password variation when visible. For
        // the text types, visible wins over TEXTWEB and the plain password variation because its
        // branch is tested first.
        if (passwordType == PasswordType.NUMBER) {
            type = InputType.TYPE_CLASS_NUMBER
                    | (visible ? 0 : InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else if (passwordType == PasswordType.TEXTVISIBLE || visible) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else if (passwordType == PasswordType.TEXTWEB) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        } else {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        setInputType(type);
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!visible);
    }

    @Override
    public void setPasswordVisibility(boolean autoToggle) {
        visible = autoToggle;
        applyInputType();
    }

    @Override
    public void clearPassword() {
        setText("");
    }

    @Override
    public String getPassWord() {
        return getText().toString();
    }

    @Override
    public void setPassword(String password) {
        setText(password);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        this.passwordType = passwordType;
        applyInputType();
    }
}
