/*
 * Grid adapter over a list of CashCoupon. getView inflates a cell only when none is recycled. It
 * then writes the price and state text and picks the background from the coupon's type, so every
 * cell is fully redrawn from its own coupon.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.data.CashCoupon;

import java.util.List;

/**
 * 卡券网格：每格显示金额；优惠卡另显示激活状态，代金券与优惠卡用不同底色。
 */
public class CashCouponGridViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<CashCoupon> list;

	public CashCouponGridViewAdapter(Context context, List<CashCoupon> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reads as an empty grid. getItem and getView index the list directly, so they
		// only run for positions below this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused as it is. Text, state and background are all set again
			// below, so a reused cell never keeps another coupon's look.
			convertView = inflater.inflate(R.layout.item_cash_coupon_grid, parent, false);
		}
		CashCoupon coupon = list.get(position);
		TextView tvCost = (TextView) convertView.findViewById(R.id.cash_coupon_item_cost_tv);
		TextView tvState = (TextView) convertView.findViewById(R.id.cash_coupon_item_state_tv);
		tvCost.setText("￥" + coupon.getCost());
		// The test is for exactly 1: type 2, or any other value, takes the else branch. Likewise
		// only getIs_active equal to 1 counts as active, and 0 or anything else shows 未激活.
		if (coupon.getType() == 1) {
			convertView.setBackgroundResource(R.drawable.cash_coupon_details_bg);
			tvState.setText(coupon.getIs_active() == 1 ? "已激活" : "未激活");
		} else {
			convertView.setBackgroundResource(R.drawable.chit_details_bg);
			tvState.setText("代金券");
		}
		return convertView;
	}
}
