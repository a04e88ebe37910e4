/*
 * Shows the pay-password menu. The first row creates a pay password, or resets it when one exists,
 * and a second row for changing it is shown only when a password is set.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.context.AppContext;
import com.quataren.exp.R;

/**
 * 支付密码管理：没有支付密码时只能创建；有支付密码时可修改，或凭短信验证码重新设置（忘记支付密码）。
 */
public class PwdManagerActivity extends GStoneBaseActivity {

	private TextView tvCreate;
	private View rlModify;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_pwd_manager, null);
	}

	@Override
	protected void initView() {
		setTitle("支付密码");
		setLeftDrawable(R.drawable.back);
		tvCreate = (TextView) findViewById(R.id.pwd_manager_create_tv);
		rlModify = findViewById(R.id.pwd_manager_modify_rl);
		findViewById(R.id.pwd_manager_create_rl).setOnClickListener(this);
		rlModify.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-zero payPwd means a password is set. This is checked again on every resume, so
		// coming back from the create screen shows the change row.
		boolean hasPayPwd = AppContext.getCurrentUser().getPayPwd() != 0;
		tvCreate.setText(hasPayPwd ? "忘记支付密码" : "创建支付密码");
		rlModify.setVisibility(hasPayPwd ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The same row opens CreatePayPwdActivity in both states; only its label changes.
		case R.id.pwd_manager_create_rl:
			startActivity(new Intent(this, CreatePayPwdActivity.class));
			break;
		case R.id.pwd_manager_modify_rl:
			startActivity(new Intent(this, ResetPayPwdActivity.class));
			break;
		}
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}
}
