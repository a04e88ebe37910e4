/*
 * EditText that enables or disables one attached Button depending on whether its trimmed text is
 * empty.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;

/**
 * 输入框与一个按钮联动：有内容时按钮可用，清空时按钮不可用。
 */
public class IEditText extends EditText {

    private Button widget;

    public IEditText(Context context) {
        this(context, null);
    }

    public IEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so both typing and setText update the button.
                updateWidget();
            }
        });
    }

    public void setWidget(Button widget) {
        this.widget = widget;
        // Applied at once, so a button attached to a field that already holds text starts enabled.
        updateWidget();
    }

    private void updateWidget() {
        if (widget != null) {
            // Text that is only whitespace keeps the button disabled.
            widget.setEnabled(getText().toString().trim().length() > 0);
        }
    }
}
