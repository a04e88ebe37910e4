/*
 * Forwards its three arguments to MyTextWatcher, which keeps the EditText to maxLength characters.
 */
package com.quataren.exp.listener;

import android.content.Context;
import android.widget.EditText;

import com.quataren.exp.utils.MyTextWatcher;

/** 输入框字数限制: 与 MyTextWatcher 相同, 参数顺序为 (context, maxLength, editText)。 */
public class GstoneWatcher extends MyTextWatcher {

	public GstoneWatcher(Context context, int maxLength, EditText editText) {
		super(maxLength, editText, context);
	}
}
