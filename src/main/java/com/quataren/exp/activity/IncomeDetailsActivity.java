/*
 * Shows the income and expense details screen inside the shared base activity layout, and
 * delegates all loading to an IncomeDetailView. Opening the screen passes 7 to LocalDataManager's
 * updateNoticeMessageRead before the view fetches data, and the reload action fetches again.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.view.View;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.widget.IncomeDetailView;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;

public class IncomeDetailsActivity extends GStoneBaseActivity {

	private IncomeDetailView incomeDetlView;
	
	public void resetNavigation() {
		setTitle("收支详情");
	}

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		// Inflates the layout from setConentViewLayoutId with no parent; the base class decides
		// where the resulting view goes.
		return View.inflate(this, setConentViewLayoutId(), null);
	}

	protected int setConentViewLayoutId() {
		return R.layout.activity_income_details_layout;
	}

	@Override
	protected void initView() {
		setLeftDrawable(R.drawable.back);
		resetNavigation();
		LocalDataManager.getInstance(this).updateNoticeMessageRead(7);
		incomeDetlView = (IncomeDetailView) findViewById(R.id.income_details_view);
		// initView must run after the layout is inflated, because findViewById here depends on
		// that layout.
		incomeDetlView.obtainData();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onReloadClick() {
		incomeDetlView.obtainData();
	}


	@Override
	protected void onLeftCLick() {
		finish();
	}
}
