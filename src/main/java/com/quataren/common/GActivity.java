/*
 * Base Activity with shortcuts that build an explicit Intent from a target class to open screens,
 * with or without a request code, and that show short or long toasts through ToastUtils.
 */
package com.quataren.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.quataren.common.utils.ToastUtils;

public class GActivity extends Activity {

	/**
	 * 普通界面调起
	 * @param c 待调起的activity的class
	 */
	public void gotoActivity(Class<?> c) {
		final Intent intent = new Intent(this, c);
		startActivity(intent);
	}
	
	/**
	 * The request code is handed back with the result to this activity's onActivityResult.
	 */
	public void startActivityForResult(Class<?> c, int requestCode) {
		startActivityForResult(new Intent(this, c), requestCode);
	}

	/** 
	 * 显示短时间Toast<br>
	 * @param text
	 */
	public void toastShort(CharSequence text) {
		ToastUtils.makeText(this, text);
	}

	/** 
	 * 显示长时间Toast<br>
	 * @param text
	 */
	public void toastLong(CharSequence text) {
		ToastUtils.makeText(this, text, Toast.LENGTH_LONG);
	}
}
