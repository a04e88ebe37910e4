/*
 * Hosts WithdrawCashFramgment, which shows the details of one withdrawal identified by the
 * tradeNum extra. initView marks the related notice as read through LocalDataManager, then adds
 * the fragment with tradeNum in its arguments. The activity implements the fragment's state
 * listener but does nothing with the reported state.
 */
package com.quataren.exp.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.fragment.WithdrawCashFramgment;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;

/**
 * 提现详情页面
 */
public class WithdrawCashDetailsActivity extends GStoneBaseActivity implements WithdrawCashFramgment.OnWithdrawCashStateListener {

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_withdraw_cash_details, null);
        return mView;
    }

    @Override
    protected void initView() {
        LocalDataManager.getInstance(this).updateNoticeMessageRead(7); // 提现详情
        setTitle("提现详情");
        setLeftDrawable(R.drawable.back);

        Intent intent = getIntent();
        String tradeNum = intent.getStringExtra("tradeNum");

        FragmentManager fm = getFragmentManager();
        WithdrawCashFramgment mFramgment = (WithdrawCashFramgment) fm.findFragmentById(R.id.withdraw_cash_fragment_container);
        // When the activity is recreated, the fragment manager restores the fragment, so it is
        // found here and not added a second time. Only the first creation builds it with the
        // tradeNum argument.
        if (mFramgment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mFramgment = new WithdrawCashFramgment();
            Bundle bundle = new Bundle();
            bundle.putString("tradeNum", tradeNum);
            mFramgment.setArguments(bundle);
            ft.add(R.id.withdraw_cash_fragment_container, mFramgment);
            // Not put on the back stack, so one back press closes the activity with its fragment.
            ft.commit();
        }

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onLeftCLick() {
        super.onLeftCLick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void OnWithdrawCashState(int state) {

    }

}
