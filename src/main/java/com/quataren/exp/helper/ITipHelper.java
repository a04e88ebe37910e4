/*
 * Shows a TipsDialog asking the user to complete their registration info, and handles both of its
 * buttons itself. The dialog is built once and reused. btn_tip_cancle dismisses it and opens
 * ModifyLowyerInfoActivity; btn_tip_ok only dismisses it.
 */
package com.quataren.exp.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quataren.exp.R;
import com.quataren.exp.activity.ModifyLowyerInfoActivity;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.TipsDialog;

public class ITipHelper  implements View.OnClickListener{
	
	TipsDialog toCertifyLogical;
	private Activity mContext;
	public ITipHelper()
	{
		
	}
	
	public void toCertify(Activity context)
	{
		// Calling onReceive directly leaves mContext unset, so the btn_tip_cancle button then only
		// dismisses the dialog.
		mContext = context;
		onReceive(context, null);
	}
	
	public void tipInit(Activity context){
		toCertifyLogical = new TipsDialog(context);
	}
	
	public void onReceive(Activity context, Intent intent){
		try {
			if (context == null)
				return;
			if (toCertifyLogical == null)
			{
				tipInit(context);
			}
			// Nothing is shown while the activity is finishing.
			if (!context.isFinishing()) {
				toCertifyLogical.show();
				toCertifyLogical.tv.setText("请完善您的注册信息，成为加V律师之后才能继续操作");
				toCertifyLogical.btn_cancle.setText("立即去完善");
				toCertifyLogical.btn_ok.setText("以后再说");
				toCertifyLogical.cancelClick(this).comeOnClick(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tip_cancle:
			if(toCertifyLogical !=null&&toCertifyLogical.isShowing()){
				toCertifyLogical.dismiss();
			}
			if(mContext==null||mContext.isFinishing())
				return;
			Tools.activityJump(mContext, ModifyLowyerInfoActivity.class,false);
			break;
		case R.id.btn_tip_ok:
			if(toCertifyLogical !=null&&toCertifyLogical.isShowing()){
				toCertifyLogical.dismiss();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * After this, btn_tip_cancle clicks only dismiss the dialog, which is still kept.
	 */
	public void destory(){
		if(mContext !=null)
			mContext = null;
	}
}
