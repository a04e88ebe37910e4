/*
 * Shows one trade's details. initView sets the type label from the TradeType extra, and initData
 * fetches the trade by trade_no and fills amount, status, time, destination and description when
 * the request succeeds. The destination falls back to the type text already shown. On failure the
 * fields stay empty apart from the trade number and type.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.utils.Tools;

import org.json.JSONObject;

/**
 * 交易详情（交易历史的一行）：extras trade_no 交易号, TradeType 交易类型。
 */
public class PaymentDetailActivity extends GStoneBaseActivity {

	private TextView tvType, tvMoney, tvStatus, tvTime, tvDest, tvDesc, tvTradeNo;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_payment_detail, null);
	}

	@Override
	protected void initView() {
		setTitle("交易详情");
		setLeftDrawable(R.drawable.back);
		tvType = (TextView) findViewById(R.id.payment_detail_type_tv);
		tvMoney = (TextView) findViewById(R.id.payment_detail_money_tv);
		tvStatus = (TextView) findViewById(R.id.payment_detail_status_tv);
		tvTime = (TextView) findViewById(R.id.payment_detail_time_tv);
		tvDest = (TextView) findViewById(R.id.payment_detail_dest_tv);
		tvDesc = (TextView) findViewById(R.id.payment_detail_desc_tv);
		tvTradeNo = (TextView) findViewById(R.id.payment_detail_trade_no_tv);
		// A missing TradeType is read as 0.
		tvType.setText(Util.getTradeStyle(getIntent().getIntExtra("TradeType", 0)));
	}

	@Override
	protected void initData() {
		String tradeNo = getIntent().getStringExtra("trade_no");
		tvTradeNo.setText(tradeNo);
		HttpManager.getInstance().get(this, Config.URL_TRADE_DETAIL + "&tn=" + tradeNo, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				// f is shown in yuan with two decimals: 12.5 becomes "12.50元", and a missing f
				// gives "0.00元".
				tvMoney.setText(String.format("%.2f元", json.optDouble("f", 0)));
				// A missing s is passed as -1.
				tvStatus.setText(Util.getTradeCodeDescription(json.optInt("s", -1)));
				tvTime.setText(Util.ts2Date(json.optLong("ts")));
				String dest = json.optString("td");
				// An empty td shows the trade type instead.
				tvDest.setText(Tools.isEmpty(dest) ? tvType.getText() : dest);
				tvDesc.setText(json.optString("d"));
			}

			@Override
			public void onFailure(int statusCode, String text) {
			}
		}, true);
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}
}
