/*
 * Shows the user's account screen: it sets up a custom action bar, wires each row to open another
 * screen, and on every resume reloads the balance and fee rate from the server and the unread
 * badge from local storage. The success callback fills two shared fields, result (the plain
 * two-decimal balance) and mRate, and also sets the on-screen balance text with its unit suffix.
 * The transfer and withdraw handlers read these fields, so what they forward depends on whether a
 * fetch has succeeded yet. initView must bind the views before onResume calls initData, which
 * writes to them.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.hx.HXNotifierManager;
import com.quataren.exp.utils.Tools;
import com.quataren.common.config.ErrorCode;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 我的账户
 */
@SuppressLint("DefaultLocale")
public class AcountManagerActivity extends Activity {


    /**
     * Rows bound in initView; each click handler starts another activity.
     */
    private RelativeLayout rl_balance, rl_recharge, rl_transfer_accounts,rl_withdraw,
            rl_pwd_account;
    private TextView tv_balance_money;
    /**
     * Balance formatted with "%.2f" by the success callback. It stays null until then, except that
     * the transfer handler may set it to "0".
     */
    private String result;
    /**
     * Empty or null until a balance response arrives; the withdraw handler treats that as "not
     * loaded yet".
     */
    private String mRate; // 手续费费率

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById would return null for every row.
        setContentView(R.layout.activity_account_manger);
        initActionBar();
        initView();
    }

    /**
     * Replaces the default title with a custom back button and title. All of it is skipped when
     * the theme provides no action bar.
     */
    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Inflated with a null root, so the MATCH_PARENT sizing is passed explicitly to
            // setCustomView.
            View actionBarLayout = ((LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);

            actionBarLayout.findViewById(R.id.actionbar_custom_back)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

            TextView actionbar_custom_tv = (TextView) actionBarLayout
                    .findViewById(R.id.actionbar_custom_tv);
            actionbar_custom_tv.setText("我的账户");

        }

    }


    /**
     * Refreshes balance, rate and badge each time the activity returns to the front, including
     * after any screen launched from here finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Shown by initData when unread notices of type 7 exist, and hidden again when the balance row
     * is tapped.
     */
    private TextView mBalancePromptTv;

    private void initView() {
        rl_balance = (RelativeLayout) findViewById(R.id.rl_balance);
        rl_recharge = (RelativeLayout) findViewById(R.id.rl_my_recharge);
        rl_transfer_accounts = (RelativeLayout) findViewById(R.id.rl_transfer_accounts);
        rl_withdraw = (RelativeLayout) findViewById(R.id.rl_Withdraw);
        rl_pwd_account = (RelativeLayout) findViewById(R.id.rl_pwd_account);
        tv_balance_money = (TextView) findViewById(R.id.tv_balance_money);
        mBalancePromptTv = (TextView) findViewById(R.id.activity_account_manager_red_prompt_tv);
        rl_balance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the badge, clears system notifications of type 7 and marks them read
                // locally, so the next initData finds no unread count and leaves the badge hidden.
                mBalancePromptTv.setVisibility(View.GONE);
                HXNotifierManager.cancelNotiflerByNoticeType(AcountManagerActivity.this, 7);
                LocalDataManager.getInstance(getApplicationContext()).updateNoticeMessageRead(7);
                Intent intent = new Intent(getApplicationContext(),
                        BalanceDetailsActivity.class);
                // Forwards the displayed text, so after a fetch this carries the unit suffix, e.g.
                // "12.50元".
                String money = tv_balance_money.getText().toString();
                intent.putExtra("money", money);
                startActivity(intent);
            }
        });
        rl_recharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), ReChargeActivity.class);
                startActivity(it);
            }
        });
        /*转账*/
        rl_transfer_accounts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),AddressBookSelectActivity.class);
                intent.putExtra("flag",1);
                // Writes "0" into the shared field itself, so "0" is forwarded until a later
                // successful fetch overwrites it.
                if (Tools.isEmpty(result)) {
                    result = "0";
                }
                intent.putExtra("money", result);
                startActivity(intent);
            }
        });

        /*提现*/
        rl_withdraw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a rate the withdraw screen is not opened. Instead a toast is shown and a
                // new fetch is started, so a later tap can succeed.
                if (TextUtils.isEmpty(mRate)) {
                    ToastUtils.makeText(getApplicationContext(), "获取余额失败，请稍后尝试");
                    initData();
                } else {
                    Intent intent = new Intent(getApplicationContext(),WithDrawActivity.class);
                    String money = tv_balance_money.getText().toString();
                    intent.putExtra("money", money);
                    intent.putExtra("rate", mRate);
                    startActivity(intent);
                }
            }
        });

        /*密码设置*/
        rl_pwd_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),PwdManagerActivity.class);
                startActivity(intent);
            }
        });

        /*账户明细*/
        RelativeLayout rl_balance_details=(RelativeLayout) findViewById(R.id.rl_balance_details);
        // The details row is set GONE at setup, so it takes no space or taps unless it is shown
        // later.
        rl_balance_details.setVisibility(View.GONE);
        rl_balance_details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view)
            {
                Intent it = new Intent(getApplicationContext(), TradeHistoryActivity.class);
                startActivity(it);
            }
        });
    }


    /**
     * initData has two independent parts: a local unread count for the badge and an asynchronous
     * balance request.
     */
    private void initData() {
        try {
            int unreadTradeCount = LocalDataManager.getInstance(getApplicationContext())
                    .queryNoticeMessageUnreadCountByNoticeType(7);
            // This only ever makes the badge visible; hiding it is left to the balance row's click
            // handler.
            if(unreadTradeCount > 0) {
                mBalancePromptTv.setVisibility(View.VISIBLE);
            }

            String url = "https://api.example/exp/Balance.do?v=1.0.0";
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    // A missing "b" key gives 0. With Locale.US the decimal separator stays a
                    // period on any device, e.g. 12.5 becomes "12.50".
                    Double balance = json.optDouble("b", 0);
                    result = String.format(Locale.US, "%.2f",balance);
                    tv_balance_money.setText(result + "元");
                    // optString returns "" when "r" is absent, which the withdraw handler treats
                    // the same as no response.
                    mRate = json.optString("r");

                }

                @Override
                public void onFailure(int error, String msg) {
                    // A failure leaves result, mRate and the displayed balance as they were, so
                    // values from an earlier fetch remain in use.
                    ToastUtils.makeText(getApplicationContext(), ErrorCode.getErrorCodeDescription(error), Toast.LENGTH_LONG);
                }

            }, false);
        } catch (Exception e) {
            // Errors from the local query or from starting the request are only logged; the screen
            // keeps its previous values.
            e.printStackTrace();
        }
    }
}
