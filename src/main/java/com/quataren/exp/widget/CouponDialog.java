/*
 * Fills VoucherDialog's layout for a coupon. The base class sets the amount and end date with an
 * empty note, then this class fills in and reveals the name and activation-fee rows.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * 优惠卡预览：名称、金额、激活费和有效期，按钮与 VoucherDialog 相同。
 */
public class CouponDialog extends VoucherDialog {

	public CouponDialog(Context context, String name, String cost, String activeFee, String endDate) {
		super(context, cost, endDate, "");
		TextView tvName = (TextView) findViewById(R.id.coupon_dialog_name_tv);
		tvName.setText(name);
		tvName.setVisibility(View.VISIBLE);
		TextView tvActive = (TextView) findViewById(R.id.coupon_dialog_active_tv);
		// activeFee is placed after the yuan sign as given, so "5" shows "激活费 ￥5".
		tvActive.setText("激活费 ￥" + activeFee);
		tvActive.setVisibility(View.VISIBLE);
	}
}
