/*
 * Shows the outcome of a withdrawal in read-only fields, filled from the account, balance and
 * rate_fee extras that WithDrawActivity.jump supplies. initView reads the extras into the fields
 * declared below, fills and disables the three inputs, and registers the activity as the OK
 * button's click handler. Pressing that button or the left navigation icon closes the screen.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;

public class WithDrawResultActivity extends GStoneBaseActivity {

    public void resetNavigation() {
        setTitle("提现");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, setConentViewLayoutId(), null);
    }

    protected int setConentViewLayoutId() {
        return R.layout.activity_withdraw_result_layout;
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        resetNavigation();
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        balance = intent.getStringExtra("balance");
        mRateFee = intent.getStringExtra("rate_fee");
        EditText accountEdit = (EditText) findViewById(R.id.et_alipay_account);
        EditText balanceEdit = (EditText) findViewById(R.id.et_withdraw_money);
        EditText rateFeeEdit = (EditText) findViewById(R.id.activity_withdraw_result_rate_fee_tv);
        // The inputs are disabled so the copied values cannot be edited.
        accountEdit.setEnabled(false);
        balanceEdit.setEnabled(false);
        rateFeeEdit.setEnabled(false);
        accountEdit.setText(account);
        // balance holds the amount the user entered, shown with a ￥ prefix, e.g. 50 shows as ￥50.
        balanceEdit.setText("￥" + balance);
        rateFeeEdit.setText("￥" + mRateFee);
        LogUtil.e(TAG, "&account=" + account + "\nbalance=" + balance);
        LogUtil.e(TAG, "&&&account=" + account + "\nbalance=" + balance);
        findViewById(R.id.btn_withdraw_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Set from the intent extras in initView, before anything reads them.
     */
    String account, balance, mRateFee;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_withdraw_ok:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }
}
