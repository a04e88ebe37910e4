/*
 * A dialog that shows one message and a single button that dismisses it. The constructor stores
 * the message and the confirmOnly flag, and onCreate inflates pay_style_dialog and applies them.
 */
package com.quataren.gstonechat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quataren.gstonechat.R;

public class PayStyleDialog extends Dialog implements View.OnClickListener{
	String message;
	boolean confirmOnly;
	public PayStyleDialog(Context context, int theme ,String message,boolean confirmOnly) {
		super(context, theme);
		this.message = message;
		this.confirmOnly = confirmOnly;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_style_dialog);
		initview();
	}
	
	private void initview() {
		TextView tv=(TextView) this.findViewById(R.id.tv_psd);
		Button btn=(Button) this.findViewById(R.id.btn_psd_ok);
		tv.setText(message);
		// When confirmOnly is false the button gets a fixed label; otherwise it keeps the text set
		// in the layout.
		if(!confirmOnly)
		{	btn.setText("我知道了");

		}
		btn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_psd_ok:
			dismiss();
			break;

		default:
			break;
		}
	}

}
