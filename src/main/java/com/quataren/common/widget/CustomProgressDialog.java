/*
 * A centered, untitled loading dialog with an optional message and a frame animation. The
 * animation is created and started in show and stopped in dismiss, and the dialog also closes
 * itself when its window loses focus.
 */
package com.quataren.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.animation.SceneAnimation;

public class CustomProgressDialog extends Dialog {
	private int[] pic = { R.drawable.loading_2,R.drawable.loading_8,
			R.drawable.loading_18, R.drawable.loading_23,R.drawable.loading_26,
			R.drawable.loading_28,R.drawable.loading_30,R.drawable.loading_33,R.drawable.loading_34,
			R.drawable.loading_35};
	private SceneAnimation scene;
	private ImageView iv;

	public CustomProgressDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		// requestWindowFeature has to come before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.customprogressdialog2);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		TextView tvMsg = (TextView) this
				.findViewById(R.id.tv_customProgress_dialogmsg);
		iv = (ImageView) this.findViewById(R.id.ivLoading);
		// strMessage must not be null; an empty message hides the text view instead of showing a
		// blank line.
		if (!strMessage.isEmpty()) {
			tvMsg.setText(strMessage);
		} else {
			tvMsg.setVisibility(View.GONE);
		}
		setCanceledOnTouchOutside(false);
	}

	public CustomProgressDialog(Context context, String strMessage) {
		this(context, R.style.Translucent_NoTitle, strMessage);
	}
	
	@Override
	public void show() {
		// A new SceneAnimation over the ten loading frames is built on every show, so each showing
		// starts with its own animation object.
		scene = new SceneAnimation(pic, 100);
		scene.play(iv, true);
		super.show();
	}
	
	@Override
	public void dismiss() {
		scene.stop();
		super.dismiss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Losing window focus, for example when another window comes to the front, dismisses the
		// dialog and so also stops its animation.
		if (!hasFocus) {
			dismiss();
		}
	}
}
