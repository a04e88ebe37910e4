/*
 * Shows the balance-detail list. initView sets the navigation, cancels type-7 fee notifications
 * and marks them read, then asks BalanceDetailsView to load its list. Tapping an entry opens a
 * detail screen chosen by the entry's balanceType. The reload action fetches the list again, and
 * the left button closes the screen.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.data.BalanceDetailsBean;
import com.quataren.common.widget.BalanceDetailsView;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.hx.HXNotifierManager;

/**
 * 余额明细界面
 */
public class BalanceDetailsActivity extends GStoneBaseActivity {

	private BalanceDetailsView blnceDetlView = null;

	protected void resetNavigation() {
		setTitle("余额明细");

	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, setConentViewLayoutId(), null);
	}

	protected int setConentViewLayoutId() {
		return R.layout.activity_balance_details_layout;
	}

	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		resetNavigation();
		
		// 7：费用通知
		HXNotifierManager.cancelNotiflerByNoticeType(this, 7);
		LocalDataManager.getInstance(mContext).updateNoticeMessageRead(7);
		
		blnceDetlView = (BalanceDetailsView) findViewById(R.id.balance_details_view);
		blnceDetlView.obtainBalanceList();
		// Entries with balanceType 2 open WithdrawCashDetailsActivity with only the trade number.
		// Any other type opens IncomeDetailsActivity with the whole bean as the "balance_details"
		// extra.
		blnceDetlView.blanceDetlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Null items and items that are not BalanceDetailsBean are ignored.
				if(null != item){
					if(item instanceof BalanceDetailsBean){
						BalanceDetailsBean blncDetlBean = (BalanceDetailsBean)item;
						Intent blncDetlIntent = new Intent(mContext, IncomeDetailsActivity.class);
						if(blncDetlBean.balanceType == 2){
						    blncDetlIntent = new Intent(mContext, WithdrawCashDetailsActivity.class);
						    blncDetlIntent.putExtra("tradeNum", blncDetlBean.tradeNo);
						}else{
						    blncDetlIntent = new Intent(mContext, IncomeDetailsActivity.class);
						    blncDetlIntent.putExtra("balance_details", blncDetlBean);
	                        
						}
						startActivity(blncDetlIntent);
					}
				}
			}
		});
		
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onReloadClick() {
		// Reloads through the same call used on first display.
		blnceDetlView.obtainBalanceList();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}
}
