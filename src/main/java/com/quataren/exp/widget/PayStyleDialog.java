/*
 * Shows a message with one button, closing when btn_psd_ok is tapped. The button keeps its layout
 * text when useDefaultText is true; otherwise it shows "我知道了".
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quataren.exp.R;

public class PayStyleDialog extends Dialog implements View.OnClickListener {

	String text;
	boolean useDefaultText;

	public PayStyleDialog(Context context, int theme, String text, boolean useDefaultText) {
		super(context, theme);
		this.text = text;
		this.useDefaultText = useDefaultText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_style_dialog);
		initview();
	}

	private void initview() {
		TextView tv = (TextView) findViewById(R.id.tv_psd);
		Button btn = (Button) findViewById(R.id.btn_psd_ok);
		// A null text leaves the view empty, since TextView treats null as empty text.
		tv.setText(text);
		if (!useDefaultText)
			btn.setText("我知道了");
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_psd_ok is registered here, so the default branch is hit only if this listener
		// is attached to another view.
		switch (v.getId()) {
		case R.id.btn_psd_ok:
			dismiss();
			break;

		default:
			break;
		}

	}

}
