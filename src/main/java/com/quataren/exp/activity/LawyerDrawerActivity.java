/*
 * Shows a work-drawer menu of service tiles whose visibility depends on the current user's type,
 * and routes each tile tap to a matching screen. onCreate reads the groupId extra and the user
 * type, then builds the custom action bar and the tiles; initView must run after expType is set
 * because its switch reads it. All tiles share one click handler, onClick, which forwards groupId
 * to the activity it starts. The IsShow flag gates the description button in the action bar, and
 * onResume resets it on each return.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.exp.R;

public class LawyerDrawerActivity extends Activity implements View.OnClickListener {

	/**
	 * Tile containers looked up in initView. initView never changes the visibility of rl_djq and
	 * rl_yhk, so they keep the layout's setting for every user type.
	 */
	private RelativeLayout rl_case_pro, rl_other_service, rl_draft_document,
			rl_personal_layer, rl_djq, rl_yhk;
	private ImageView iv_other_service;

	// 业务委托，委托代理，代理记账，代理报税，财务顾问
	private LinearLayout rl_business_delegate, rl_agency_account_tax,
			rl_finance_counselor;
	/**
	 * Read from the launching Intent and passed unchanged to every screen opened from onClick; it
	 * stays null if the extra is absent.
	 */
	private String groupId;
	/**
	 * User type taken at creation: 1 and 2 select the two tile sets in initView, and any other
	 * value leaves the layout's default visibility untouched.
	 */
	private int expType;
	
	/**
	 * Toggled by the description button; a tap opens the guide only when the toggle lands on true.
	 */
	private boolean IsShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layer_drawer_);
		groupId = getIntent().getStringExtra("groupId");

		// Must be read before initView, whose switch depends on it.
		expType = AppContext.getCurrentUser().getUserType();
		initActionBar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without this reset, a second tap after returning from the guide would flip IsShow from
		// true to false and open nothing; resetting makes every first tap after resuming open the
		// guide.
		IsShow = false;
	}
	
	@SuppressLint("NewApi")
	private void initActionBar() {
		// getActionBar can return null, for example under a theme with no action bar; the whole
		// custom bar setup is then skipped.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// Inflated with no parent, so the MATCH_PARENT layout params are supplied explicitly
			// when the view is set as the custom view.
			View coustum = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_gstone, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(coustum, layout);
			coustum.findViewById(R.id.action_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			((TextView) coustum.findViewById(R.id.action_title)).setText("工作抽屉");

			ImageView iv_description = (ImageView) coustum
					.findViewById(R.id.action_right);
			iv_description.setImageResource(R.drawable.icon_description);
			iv_description.setEnabled(true);
			iv_description.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					IsShow = !IsShow;
					if (IsShow) {
						AppContext.getCurrentUser().getUserType();
						Intent intent = new Intent();
						IsShow = true;
		                intent.setClass(getApplicationContext(),GuideViewActivity.class);
		                startActivity(intent);
					}
				}
			});
		}
	}

	private void initView() {
		rl_case_pro = (RelativeLayout) findViewById(R.id.rl_case_pro);
		rl_business_delegate = (LinearLayout) findViewById(R.id.rl_business_delegate);
		rl_agency_account_tax = (LinearLayout) findViewById(R.id.rl_agency_account_tax);
		rl_finance_counselor = (LinearLayout) findViewById(R.id.rl_finance_counselor);

		rl_draft_document = (RelativeLayout) findViewById(R.id.rl_draft_document);
		rl_personal_layer = (RelativeLayout) findViewById(R.id.rl_personal_layer);
		rl_other_service = (RelativeLayout) findViewById(R.id.rl_other_service);
		iv_other_service = (ImageView) findViewById(R.id.iv_other_service);

		rl_djq = (RelativeLayout) findViewById(R.id.rl_djq);
		rl_yhk = (RelativeLayout) findViewById(R.id.rl_yhk);

		// Case 1 shows case project, draft document, personal and other-service tiles and hides
		// the three delegate/account/counselor rows; case 2 does the reverse, keeps other service
		// visible, and swaps the other-service icon.
		switch (expType) {
		case 1:
			rl_case_pro.setVisibility(View.VISIBLE);
			rl_draft_document.setVisibility(View.VISIBLE);
			rl_personal_layer.setVisibility(View.VISIBLE);
			rl_other_service.setVisibility(View.VISIBLE);

			rl_business_delegate.setVisibility(View.GONE);
			rl_agency_account_tax.setVisibility(View.GONE);
			rl_finance_counselor.setVisibility(View.GONE);
			iv_other_service.setBackgroundResource(R.drawable.icon_drawer_else);
			break;
		case 2:
			rl_case_pro.setVisibility(View.GONE);
			rl_draft_document.setVisibility(View.GONE);
			rl_personal_layer.setVisibility(View.GONE);
			rl_other_service.setVisibility(View.VISIBLE);

			rl_business_delegate.setVisibility(View.VISIBLE);
			rl_agency_account_tax.setVisibility(View.VISIBLE);
			rl_finance_counselor.setVisibility(View.VISIBLE);
			iv_other_service
					.setBackgroundResource(R.drawable.icon_drawer_accountants_else);
			break;
		default:
			break;
		}

		// Listeners are attached to every tile regardless of visibility; tiles set to GONE cannot
		// receive taps, so only the visible set can reach onClick.
		rl_case_pro.setOnClickListener(this);
		rl_business_delegate.setOnClickListener(this);

		rl_agency_account_tax.setOnClickListener(this);
		rl_finance_counselor.setOnClickListener(this);

		rl_draft_document.setOnClickListener(this);
		rl_personal_layer.setOnClickListener(this);
		rl_other_service.setOnClickListener(this);
		rl_djq.setOnClickListener(this);
		rl_yhk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Paired cases share a target: rl_case_pro and rl_business_delegate both open
		// CaseProjectActivity, and rl_finance_counselor and rl_personal_layer both open
		// PersonalLayerActivity. Since types 1 and 2 show opposite members of each pair, each type
		// reaches the same screen through its own tile.
		switch (v.getId()) {
		case R.id.rl_case_pro:
		case R.id.rl_business_delegate:// 案件项目 || 业务委托
			intent.setClass(getApplicationContext(), CaseProjectActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_agency_account_tax:// 委托代理 || 代理记账，代理报税
			intent.setClass(getApplicationContext(),
					AgencyAccountTaxActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_finance_counselor:
		case R.id.rl_personal_layer:// 私人律师 || 财务顾问

			intent.setClass(getApplicationContext(),
					PersonalLayerActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_draft_document:// 起草文书
			intent.setClass(getApplicationContext(),
					DraftingDocumentsActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_other_service:// 其它服务
			intent.setClass(getApplicationContext(), OtherServiceActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_djq:// 代金券
			intent.setClass(getApplicationContext(), VouchersActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.rl_yhk:// 悬赏卡
			intent.setClass(getApplicationContext(), RewardCardActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
