/*
 * The constructor fills in the preview texts and routes all three buttons to onClick. onClick
 * forwards each tap to the ClickListenerInterface set with setClicklistener. CouponDialog builds
 * on this and adds its own rows to the same layout.
 */
package com.quataren.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * 代金券预览：金额、有效期和使用范围；"发送给客户"、"取消"、"返回查看" 交给 ClickListenerInterface。
 */
public class VoucherDialog extends Dialog implements View.OnClickListener {

	public interface ClickListenerInterface {
		void doConfirm();

		void doCancel();

		void doViewmore();
	}

	private ClickListenerInterface clickListenerInterface;

	public VoucherDialog(Context context, String cost, String endDate, String note) {
		super(context, R.style.VoucherDialog1);
		// setContentView must come before the findViewById calls, which look up views in this
		// layout. The texts get "￥" and "有效期至 " prefixes, so cost "50" shows "￥50".
		setContentView(R.layout.dialog_coupon_preview);
		((TextView) findViewById(R.id.coupon_dialog_cost_tv)).setText("￥" + cost);
		((TextView) findViewById(R.id.coupon_dialog_end_tv)).setText("有效期至 " + endDate);
		((TextView) findViewById(R.id.coupon_dialog_note_tv)).setText(note);
		findViewById(R.id.coupon_dialog_send_btn).setOnClickListener(this);
		findViewById(R.id.coupon_dialog_cancel_btn).setOnClickListener(this);
		findViewById(R.id.coupon_dialog_more_btn).setOnClickListener(this);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the buttons do nothing, not even close the dialog; closing is left
		// to the listener's methods.
		if (clickListenerInterface == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.coupon_dialog_send_btn:
			clickListenerInterface.doConfirm();
			break;
		case R.id.coupon_dialog_cancel_btn:
			clickListenerInterface.doCancel();
			break;
		case R.id.coupon_dialog_more_btn:
			clickListenerInterface.doViewmore();
			break;
		}
	}
}
