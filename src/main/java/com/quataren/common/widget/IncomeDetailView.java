/*
 * Shows the detail of one balance bill. The starting bean is read from the host Activity's intent
 * extra balance_details, and the current user's type is read when the view is built. obtainData
 * asks the server for the bill by its trade number, copies the reply's fields into the bean and
 * fills the type, remark, amount, time and balance texts. The income or expense label is chosen
 * from the bean's balance type together with the user type. obtainData needs the intent extra to
 * be present and the views found by initView, and it is meant to be called after the view is
 * built.
 */
package com.quataren.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.BalanceType;
import com.quataren.common.R;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.data.BalanceDetailsBean;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.FriendDateFormat;
import com.quataren.common.utils.Util;

import org.json.JSONObject;

/**
 * 余额明细详情
 */
public class IncomeDetailView extends LinearLayout implements BalanceType {

    private static final String TAG = IncomeDetailView.class.getSimpleName();

    Activity mContext;
    private Intent iIntent;

    private TextView typeTv;
    // 时间
    private TextView timeTv;
    // 余额
    private TextView balanceTv;
    private TextView remarkTv;
    // 收入
    private TextView incomeTv;
    private TextView payWay;
    private TextView incomeIndicator;
    private BalanceDetailsBean blncDetlBean = new BalanceDetailsBean();

    private View payWayLayout;

    private int DURATION_TIME = 2000;

    private int userType = -1;// 用户类型

    public IncomeDetailView(Context context) {
        super(context);
        init(context);
    }

    public IncomeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IncomeDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = (Activity) context;
        // With no current user, userType stays -1, which matches neither 0 nor 1 in the label
        // rules.
        AppUser currentUser = AppContext.getCurrentUser();
        if (currentUser != null) {
            userType = currentUser.getUserType();
        }
        iIntent = mContext.getIntent();
        blncDetlBean = (BalanceDetailsBean) iIntent
                .getSerializableExtra("balance_details");
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated and views are looked up during construction; when built from XML,
        // onFinishInflate looks them up again, which finds the same views.
        View.inflate(context, R.layout.balance_details_info, this);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initData();
    }

    private void initView() {
        typeTv = (TextView) findViewById(R.id.tv_type);
        timeTv = (TextView) findViewById(R.id.tv_time);
        balanceTv = (TextView) findViewById(R.id.tv_balance);
        remarkTv = (TextView) findViewById(R.id.tv_remarks);
        incomeTv = (TextView) findViewById(R.id.tv_income);
        payWay = (TextView) findViewById(R.id.tv_pay_way);
        incomeIndicator = (TextView) findViewById(R.id.income_tv_tip);

        payWayLayout = findViewById(R.id.pay_way_laout);
    }

    private void initData() {
    }

    public void obtainData() {
        // For balance type 1 the pay-way row is shown before the request is sent, so it is already
        // visible while the reply is pending.
        if (blncDetlBean.balanceType == 1) {
            payWayLayout.setVisibility(View.VISIBLE);
        }
        String url = Config.getBanlanceDetlUrl() + "&tn="
                + blncDetlBean.tradeNo;
        HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only code 1000 updates the screen; on other codes or on failure the views keep
                // their layout defaults.
                if (json.optInt("c") == 1000) {
                    // balanceType and isIncome are not in the reply, so they keep the values that
                    // came from the intent.
                    blncDetlBean.fee = json.optDouble("fee");
                    blncDetlBean.billId = json.optInt("bId");
                    blncDetlBean.timesTamp = json.optLong("td");
                    blncDetlBean.balance = json.optDouble("b");
                    blncDetlBean.tradeNo = json.optString("tn");
                    blncDetlBean.payType = json.optInt("pt");
                    blncDetlBean.remark = json.optString("bak");
                    blncDetlBean.payDate = json.optLong("pd");
                    blncDetlBean.tradeStatus = json.optString("ts");

                    typeTv.setText(Util.obtainBalanceType2Str(blncDetlBean.balanceType));
                    remarkTv.setText(blncDetlBean.remark);
                    remarkTv.setSelected(true);
                    // income/expense label depends on balance type and user type
                    if (blncDetlBean.balanceType == 1) {
                        if (payWayLayout.getVisibility() == View.GONE) {
                            payWayLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (blncDetlBean.balanceType == 3) {
                        if (userType == 1) {
                            if (blncDetlBean.isIncome) {
                                incomeIndicator.setText("收\t　　入");
                            } else {
                                incomeIndicator.setText("支\t　　出");
                            }
                        } else {
                            incomeIndicator.setText("收\t　　入");
                        }
                    } else if (blncDetlBean.balanceType == 4) {
                        if (userType == 0) {
                            incomeIndicator.setText("支\t　　出");
                        }
                    }
                    payWay.setText(Util.obtainPayType2Str(blncDetlBean.payType));
                    // The amount uses two decimals in the default locale, so 12.5 shows as ￥12.50
                    // in locales that use a dot.
                    incomeTv.setText("￥"
                            + String.format("%.2f", blncDetlBean.fee));
                    timeTv.setText(FriendDateFormat.formatTime(
                            blncDetlBean.timesTamp, 2));
                    balanceTv.setText("￥"
                            + String.format("%.2f", blncDetlBean.balance));
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        }, true);
    }
}
