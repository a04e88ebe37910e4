/*
 * A TextWatcher that acts only after each change, trimming the text back to the limit.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.quataren.common.utils.ToastUtils;

/** Keeps a field to at most maxLength characters, telling the user when the text is cut. */
public class MyTextWatcher implements TextWatcher {

	private final int maxLength;
	private final EditText editText;
	private final Context context;

	public MyTextWatcher(int maxLength, EditText editText, Context context) {
		this.maxLength = maxLength;
		this.editText = editText;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Length counts chars, so a character outside the BMP counts twice.
		if (s.length() > maxLength) {
			// This delete fires afterTextChanged again, but the length then equals maxLength, so
			// it does not repeat. Example: with a limit of 5, pasting "abcdefg" leaves "abcde".
			s.delete(maxLength, s.length());
			editText.setSelection(s.length());
			ToastUtils.makeText(context, "最多输入" + maxLength + "个字");
		}
	}
}
