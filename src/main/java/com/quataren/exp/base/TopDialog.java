/*
 * Base for full-screen dialogs whose content layout a subclass supplies through getItemResource.
 * The constructor builds the dialog at once, so getItemResource runs before subclass fields are
 * set and must not rely on them. dialogShow and dialogDismiss control the built dialog, and
 * getLayOutView exposes its content view.
 */
package com.quataren.exp.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quataren.exp.R;

/**
 * 弹出框
 */
public abstract class TopDialog {
	Dialog mDialog;
	public abstract int getItemResource();
	Context context;
	View view;
	
	public TopDialog(Context _context)
	{
		this.context=_context;
		initDialog();
	}
	public  void initDialog()
	{
		mDialog = new Dialog(context, R.style.LodingDialog); 
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(getItemResource(), null);
		mDialog.setContentView(view);
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		m.getDefaultDisplay();
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.animation_third);
		// Zero decor padding together with MATCH_PARENT width and height makes the content fill
		// the whole window.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}
	
	public View getLayOutView(){
		return view;
	}

	public void dialogDismiss() {
		if (mDialog!=null) {
			mDialog.dismiss();
		}
	}
	public void dialogShow() {
		mDialog.show();
	}
	
}
