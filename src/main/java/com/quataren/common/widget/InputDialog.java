/*
 * Shows a dialog with a title and a text field, both filled from the arguments "title" and "text",
 * and hands the entered text back when OK is pressed. onCreateView inflates the layout, then sets
 * up the window before it binds the views and buttons. OK sends the text to the host activity
 * through FragmentCallback, then dismisses and runs the optional OK listener. Cancel dismisses and
 * runs its own optional listener.
 */
package com.quataren.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quataren.common.FragmentCallback;
import com.quataren.common.R;

/** 自定义输入框 */
public class InputDialog extends DialogFragment {
	private View thisView;
	
	private TextView tvTitle;
	private EditText txtText;
	private View vOK;
	private View vCancel;
	
	private View.OnClickListener onOKClick;
	private View.OnClickListener onCancelClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.dialog_input, container, false);

		// Window features must be requested before the dialog gets its content, so this runs in
		// onCreateView and not later.
		initializeActionBar();
		initialize();
		
		return thisView;
	}
	
	@SuppressLint("InlinedApi")
	private void initializeActionBar() {
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window wnd = dialog.getWindow();
		// With these flags cleared the window can take focus and work with the soft keyboard, so
		// the visible soft-input state below can open it.
		wnd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		wnd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		wnd.setGravity(Gravity.CENTER);
		
		// Touching outside does not close the dialog, so a result only comes from the buttons or
		// from back.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private void initialize() {
		Bundle args = getArguments();
		
		tvTitle = (TextView)thisView.findViewById(R.id.tvTitle);
		txtText = (EditText)thisView.findViewById(R.id.txtText);
		
		vOK = thisView.findViewById(R.id.tvOK);
		vOK.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String str = txtText.getText().toString();
				
				Activity activity = getActivity();
				// A host that is not a FragmentCallback gets no result here, and the OK listener
				// receives only the clicked view.
				if (activity instanceof FragmentCallback) {
					Intent data = new Intent();
					data.putExtra("text", str);
					
					FragmentCallback callback = (FragmentCallback)activity;
					// The result uses request code 1 and carries the text in the extra "text".
					callback.onFragmentResult(1, Activity.RESULT_OK, data);
				}
				
				dismiss();
				if (onOKClick != null) {
					onOKClick.onClick(v);
				}
			}
		});
		
		vCancel = thisView.findViewById(R.id.tvCancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismiss();
				if (onCancelClick != null) {
					onCancelClick.onClick(v);
				}
			}
		});
		
		// Without arguments the title and field keep what the layout gives them.
		if (args != null) {
			String title = args.getString("title", "");
			tvTitle.setText(title);
			
			String text = args.getString("text", "");
			txtText.setText(text);
			// This puts the cursor after the prefilled text, so for "abc" the selection is 3.
			txtText.setSelection(text.length());
		}
	}
	
	/**
	 * Both listeners are read when a button is clicked, so they may be set after the dialog is
	 * shown.
	 */
	public void setOnOKClickListener(View.OnClickListener onclick) {
		onOKClick = onclick;
	}
	
	public void setOnCancelClickListener(View.OnClickListener onclick) {
		onCancelClick = onclick;
	}
}
