/*
 * Shows one withdrawal: onCreateView finds the four text views, then onActivityCreated requests
 * the balance detail for the tradeNum argument and fills the views from the reply. When the
 * reply's code is 1000, the state field is shown as text and, if the host activity implements
 * OnWithdrawCashStateListener, handed to it as well.
 */
package com.quataren.common.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataren.common.R;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.Util;

import org.json.JSONObject;

/**
 * 提现详情：按交易号（参数 tradeNum）读取余额明细中的这笔提现，显示金额、账号、状态和时间，
 * 并把状态告诉宿主（OnWithdrawCashStateListener）。
 */
public class WithdrawCashFramgment extends Fragment {

    /**
     * Implemented by the host activity; called once for each successful load with the raw state,
     * or -1 when the reply has none.
     */
    public interface OnWithdrawCashStateListener {
        void OnWithdrawCashState(int state);
    }

    /**
     * Set in onCreateView, which runs before onActivityCreated, so they exist before the request
     * goes out.
     */
    private TextView tvMoney, tvAccount, tvStatus, tvTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw_cash, container, false);
        tvMoney = (TextView) view.findViewById(R.id.withdraw_cash_money_tv);
        tvAccount = (TextView) view.findViewById(R.id.withdraw_cash_account_tv);
        tvStatus = (TextView) view.findViewById(R.id.withdraw_cash_status_tv);
        tvTime = (TextView) view.findViewById(R.id.withdraw_cash_time_tv);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with an arguments bundle holding tradeNum; the value is
        // appended to the query as given, with no URL encoding.
        String url = Config.getBanlanceDetlUrl() + "&tn=" + getArguments().getString("tradeNum");
        HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A code other than 1000 is dropped silently, as is a reply that arrives after the
                // fragment has left its activity, so views of a detached fragment are never
                // touched.
                if (json.optInt("c") != 1000 || getActivity() == null) {
                    return;
                }
                int state = json.optInt("ts", -1);
                // abs drops any sign on the fee; e.g. fee -12.5 shows as 12.50元, and a missing fee
                // shows as 0.00元.
                tvMoney.setText(String.format("%.2f元", Math.abs(json.optDouble("fee", 0))));
                tvAccount.setText(json.optString("bak"));
                tvStatus.setText(Util.getTradeCodeDescription(state));
                tvTime.setText(FriendDateFormat.formatTime(json.optLong("td"), 2));
                if (getActivity() instanceof OnWithdrawCashStateListener) {
                    ((OnWithdrawCashStateListener) getActivity()).OnWithdrawCashState(state);
                }
            }

            // On failure the views stay blank; nothing is retried or shown.
            @Override
            public void onFailure(int statusCode, String text) {
            }
        }, true);
    }
}
