/*
 * Polls the trade by tradeNum until it reports status 0 or 6, showing the state in tvStatus.
 * initData sends the first query. Each other answer, and each failure, schedules the next query
 * through handler after QUERY_INTERVAL, so at most one is pending at a time. onDestroy sets
 * destroyed and removes the pending callback. The flag keeps a response that arrives after that
 * from scheduling another.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;

import org.json.JSONObject;

/**
 * 支付结果确认：支付宝/微信付款在应用外完成，这里按交易号（extra tradeNum）每 3 秒查询一次交易状态，
 * 直到交易成功（状态 0 或 6）。
 */
public class PaymentResultWaittingActivity extends GStoneBaseActivity {

	/**
	 * Milliseconds between one answer arriving and the next query.
	 */
	private static final long QUERY_INTERVAL = 3000;
	private TextView tvStatus;
	private String tradeNum;
	private final Handler handler = new Handler();
	private boolean destroyed;
	/**
	 * A single Runnable instance, so removeCallbacks in onDestroy can find and drop it.
	 */
	private final Runnable query = new Runnable() {
		@Override
		public void run() {
			queryTrade();
		}
	};

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_payment_result_waitting, null);
	}

	@Override
	protected void initView() {
		setTitle("支付结果");
		setLeftDrawable(R.drawable.back);
		tradeNum = getIntent().getStringExtra("tradeNum");
		tvStatus = (TextView) findViewById(R.id.payment_result_status_tv);
		((TextView) findViewById(R.id.payment_result_trade_num_tv)).setText("交易号：" + tradeNum);
		findViewById(R.id.payment_result_ok_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		queryTrade();
	}

	private void queryTrade() {
		HttpManager.getInstance().getWithNoToast(this, Config.URL_TRADE_DETAIL + "&tn=" + tradeNum, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				int status = json.optInt("s", -1);
				// Only 0 and 6 stop the polling. Any other status, including -1 for a missing s,
				// shows the waiting text and queries again.
				if (status == 0 || status == 6) {
					tvStatus.setText("支付成功");
				} else {
					tvStatus.setText("等待支付结果…");
					if (!destroyed) handler.postDelayed(query, QUERY_INTERVAL);
				}
			}

			@Override
			public void onFailure(int statusCode, String text) {
				// A failed request is retried at the same interval, with no limit on the number of
				// tries.
				if (!destroyed) handler.postDelayed(query, QUERY_INTERVAL);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.payment_result_ok_btn) {
			finish();
		}
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before removing callbacks, so a response still in flight cannot post a
		// new query.
		destroyed = true;
		handler.removeCallbacks(query);
		super.onDestroy();
	}
}
