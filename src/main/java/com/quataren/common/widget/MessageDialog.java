/*
 * Shows a message box with an optional title, a message, an OK button and, in the OK_CANCEL style,
 * a Cancel button. The style, the texts and the listeners are set before showing and kept in plain
 * fields. onCreateView turns resource ids into strings, binds the views and sets which buttons
 * show. onResume then sizes the window to the screen width less a margin on each side. Either
 * button dismisses the dialog before its optional listener runs.
 */
package com.quataren.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quataren.common.DialogStyle;
import com.quataren.common.R;

/** 消息提示框 */
@SuppressLint("ValidFragment")
public class MessageDialog extends DialogFragment {
	/**
	 * Compared with DialogStyle.OK and OK_CANCEL. Any other value leaves the Cancel button and
	 * divider as the layout has them.
	 */
	private int dialogStyle;
	
	private TextView tvTitle;
	private TextView tvMessage;
	private View vOK;
	private View vCancel;

	/**
	 * Read from resources in onCreateView and used in onResume, which runs later.
	 */
	private int margin;
	/**
	 * A value of 0 means no resource is set. A nonzero id wins over the matching string field when
	 * the view is created.
	 */
	private int resTitleId;
	private int resMessageId;
	private String title;
	private String message;
	private View.OnClickListener onOKClick;
	private View.OnClickListener onCancelClick;

	public MessageDialog() {
		super();
	}

	public MessageDialog(int dialogStyle) {
		super();
		this.dialogStyle = dialogStyle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View thisView = inflater.inflate(R.layout.dialog_message, container, false);

		margin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
		initializeActionBar();
		initialize(thisView);
		
		return thisView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window wnd = dialog.getWindow();
			int width = getResources().getDisplayMetrics().widthPixels;
			// With a 1080 px screen and a 48 px margin, the window is 1080 - 96 = 984 px wide.
			width -= (margin * 2);
			
			// The size is set on each resume, after the dialog is shown, so it replaces the
			// window's default width.
			wnd.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	private void initializeActionBar() {
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initialize(View thisView) {
		// Ids are resolved only here, so setTitle(int) or setMessage(int) must be called before
		// the view is created.
		if (resTitleId != 0) {
			title = thisView.getResources().getString(resTitleId);
		}
		
		if (resMessageId != 0) {
			message = thisView.getResources().getString(resMessageId);
		}
		
		tvTitle = (TextView)thisView.findViewById(R.id.tvTitle);
		tvMessage = (TextView)thisView.findViewById(R.id.tvMessage);
		
		vOK = thisView.findViewById(R.id.tvOK);
		vOK.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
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
		
		View verLine = thisView.findViewById(R.id.verLine);

		// Only null hides the title. An empty string still shows an empty title row.
		if (title != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
		else {
			tvTitle.setVisibility(View.GONE);
		}
		
		tvMessage.setText(message);
		// In the OK style the divider next to Cancel is hidden too, so OK stands alone.
		if (DialogStyle.OK == dialogStyle) {
			vCancel.setVisibility(View.GONE);
			verLine.setVisibility(View.GONE);
		}
		else if (DialogStyle.OK_CANCEL == dialogStyle) {
			vCancel.setVisibility(View.VISIBLE);
			verLine.setVisibility(View.VISIBLE);
		}
	}

	public void setDialogStyle(int dialogStyle) {
		this.dialogStyle = dialogStyle;
	}
	
	public void setTitle(int resId) {
		resTitleId = resId;
	}
	
	/**
	 * Resetting the id lets this string win, so whichever setter runs last decides the title.
	 */
	public void setTitle(String title) {
		this.resTitleId = 0;
		this.title = title;
	}
	
	public void setMessage(int resId) {
		resMessageId = resId;
	}
	
	/**
	 * Clears the resource id for the same reason as setTitle(String).
	 */
	public void setMessage(String message) {
		this.resMessageId = 0;
		this.message = message;
	}
	
	public void setOnOKClickListener(View.OnClickListener onclick) {
		onOKClick = onclick;
	}
	
	public void setOnCancelClickListener(View.OnClickListener onclick) {
		onCancelClick = onclick;
	}
}
