/*
 * Wraps a Dialog whose content layout comes from the subclass and whose window spans the full
 * display width. The dialog is built inside the constructor, so getItemResource runs before
 * subclass field initializers and must not depend on them.
 */
package com.quataren.exp.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quataren.exp.R;

public abstract class BottomDialog {
	Context context;
	Dialog mDialog;
	View view;
	
	public BottomDialog(Context _context) {
		context = _context;
		initDialog();
	}
	
	public void initDialog(){
		mDialog = new Dialog(context, R.style.LodingDialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(getItemResource(), null);
		mDialog.setContentView(view);
		/*
		 * 1.设置触摸其他位置不消失
		 * 2.设置不可触发后退、主页、搜索
		 */
		mDialog.setCanceledOnTouchOutside(false);
		// Outside touches and the back key cannot close the dialog, so callers close it with
		// dialogDismiss.
		mDialog.setCancelable(false);
		
		//获取窗口
		Window window = mDialog.getWindow();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay(); 
		
		//设置动画
		window.setWindowAnimations(R.style.animation_third);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth();
		// The window is offset down by half the display height; on a display 1920 pixels tall, y
		// is 960.
		lp.y = display.getHeight()/2;
		window.setAttributes(lp);
	}
	
	public abstract int getItemResource();
	
	public View getLayOutView(){
		return view;
	}
	
	public void dialogDismiss(){
		if (mDialog != null) {
			mDialog.dismiss();
		}
		
	}
	
	public void dialogShow(){
		mDialog.show();
	}
}
