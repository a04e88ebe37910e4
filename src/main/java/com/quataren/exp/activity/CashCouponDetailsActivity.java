/*
 * Shows the details of one coupon, either a discount card (type 1) or a voucher (type 2), chosen
 * by the extras of the launching intent. onCreate stores the extras, sets up the action bar and
 * views for that type, then fetches the coupon's JSON, and handleDate fills the views from it.
 * handleDate also records whether the card is activated. On back, or on the action-bar back
 * button, refreshPage returns RESULT_OK with the list index only in that case, so the caller can
 * refresh that entry.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;

import org.json.JSONObject;

public class CashCouponDetailsActivity extends Activity implements View.OnClickListener {
    private TextView tvActivate;
    private LinearLayout llActive;
    private LinearLayout llTitle;
    private TextView tvTitle;
    private TextView tvCost;
    private TextView tvEnd;
    private TextView tvOneCost;
    private TextView tvItem;
    private TextView tvRender;
    private TextView tvOutOfDate;
    private TextView tvCostRender;
    // 代金卷id
    private String couponId;
    /**
     * Value under "af" in the details response, shown as text in tvActivate.
     */
    private int activateFee;
    private String uri;
    /**
     * Position passed in by the caller; it is -1 when the extra is absent, and then it is not sent
     * back.
     */
    private int index;
    /**
     * Changed only by an "ia" of 0 or 1; refreshPage reads it to decide whether to report a
     * result.
     */
    private boolean isActivated = false;
    // 2，代金券；1，优惠卡
    private int type;
    /**
     * 卡券激活状态，0，未激活；1，已激活；-1，不确定，代金券没有激活状态排除掉。
     */
    private int isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_coupon_details);

        // The extras must be read first, because initActionBar and initView both branch on type
        // and the request uses couponId. A missing type gives 0, which matches neither layout
        // branch and gets the voucher title.
        couponId = getIntent().getStringExtra("couponId");
        type = getIntent().getIntExtra("type", 0);
        uri = getIntent().getStringExtra("uri");
        index = getIntent().getIntExtra("index", -1);

        initActionBar();
        initView();
        // Runs after initView because the response handler writes into the views found there.
        getCashCouponDetails(couponId);
    }

    private void initActionBar() {
        ActionBar bar = getActionBar();

        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.actionbar_gstone);
            View custom = bar.getCustomView();

            View v = custom.findViewById(R.id.action_left);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setResult has to happen before finish for the caller to receive it.
                    refreshPage();
                    CashCouponDetailsActivity.this.finish();
                }
            });

            TextView tvTitle = (TextView) custom.findViewById(R.id.action_title);
            if (type == 1) {
                tvTitle.setText("优惠卡详情");
            } else {
                tvTitle.setText("代金券详情");
            }
        }
    }

    private void initView() {
        tvActivate = (TextView) findViewById(R.id.cash_coupon_details_active_tv);
        llActive = (LinearLayout) findViewById(R.id.cash_coupon_details_active_ll);
        llTitle = (LinearLayout) findViewById(R.id.cash_coupon_details_bg_ll);
        tvCostRender = (TextView) findViewById(R.id.cash_coupon_details_cost_render);
        tvTitle = (TextView) findViewById(R.id.cash_coupon_details_title_tv);
        tvCost = (TextView) findViewById(R.id.cash_coupon_details_cost);
        tvEnd = (TextView) findViewById(R.id.cash_coupon_details_end_tv);
        tvOneCost = (TextView) findViewById(R.id.cash_coupon_details_one_cost_tv);
        tvItem = (TextView) findViewById(R.id.cash_coupon_details_item_tv);
        tvRender = (TextView) findViewById(R.id.cash_coupon_details_render_tv);
        tvOutOfDate = (TextView) findViewById(R.id.cash_coupon_details_end_render_tv);

        // Type 2 uses the voucher background and hides the title, the activation row and the cost
        // note; type 1 shows them. Any other type keeps the layout defaults.
        if (type == 2) {
            llTitle.setBackgroundResource(R.drawable.chit_details_bg);
            tvTitle.setVisibility(View.GONE);
            llActive.setVisibility(View.GONE);
            tvCostRender.setVisibility(View.GONE);
        }
        if (type == 1) {
            llTitle.setBackgroundResource(R.drawable.cash_coupon_details_bg);
            tvTitle.setVisibility(View.VISIBLE);
            llActive.setVisibility(View.VISIBLE);
            tvCostRender.setVisibility(View.VISIBLE);
        }
    }

    private void getCashCouponDetails(String couponId) {
        String url = "http://coupon-service.example/exp/CouponInfo.do?v=1.0.0&ci=" + couponId;
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    handleDate(json);
                }

                @Override
                public void onFailure(int errorCode, String errorDescription) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDate(JSONObject json) {
        // optInt gives 0 for a missing "af", so the field then shows 0.
        activateFee = json.optInt("af");
        tvActivate.setText(String.valueOf(activateFee));
        tvTitle.setText(json.optString("n"));
        tvCost.setText(json.optString("ct"));
        // Defaults to -1 when "ia" is absent; -1, or any value other than 0 and 1, leaves
        // isActivated and the status text unchanged.
        isActive = json.optInt("ia", -1);
        if (isActive == 1) {
            isActivated = true;
        } else if (isActive == 0) {
            isActivated = false;
        }
        // The activation note appears only for discount cards (type 1) whose status is known.
        if (type == 1 && isActive == 0) {
            tvRender.setText(" (未激活)");
        } else if (type == 1 && isActive == 1) {
            tvRender.setText(" (已激活)");
        }
        // This is compared with System.currentTimeMillis, so "et" is treated as epoch
        // milliseconds. A missing "et" reads as 0, which lies in the past, so the expired note
        // appears.
        long end = json.optLong("et");
        long currentTime = System.currentTimeMillis();
        if (end < currentTime) {
            tvOutOfDate.setText(" (已过期)");
        }
        tvEnd.setText(Util.ts2Date(end));
        // The usage note depends on type. For type 1 it includes the per-use cap from "ot", e.g.
        // ot = 20 ends the text with 20元, and a missing "ot" gives 0. Other types keep the layout
        // text.
        if (type == 2) {
            tvOneCost.setText("在下列事项中折抵服务费用使用");
            tvOneCost.setTextColor(getResources().getColor(R.color.vochers_text));
        } else if (type == 1) {
            tvOneCost.setText("在下列事项中折抵服务费用使用，每次/件一次折抵不超过" + json.optInt("ot") + "元");
            tvOneCost.setTextColor(getResources().getColor(R.color.rewar_card_text));
        }
        tvItem.setText(json.optString("ne"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cash_coupon_details_active_tv:
                break;
        }
    }

    /**
     * Back works like the action-bar back button: it reports a result if the card is activated,
     * then closes the screen.
     */
    @Override
    public void onBackPressed() {
        refreshPage();
        finish();
    }

    /**
     * When the card is not activated no result is set, so the caller gets the default
     * RESULT_CANCELED. The index extra is added only when one was passed in, e.g. index 3 comes
     * back as index 3 with RESULT_OK.
     */
    private void refreshPage() {
        if (isActivated) {
            Intent intent = new Intent();
            if (index != -1) {
                intent.putExtra("index", index);
            }
            setResult(RESULT_OK, intent);
        }
    }
}
