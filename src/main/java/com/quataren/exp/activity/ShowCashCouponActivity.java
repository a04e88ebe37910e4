/*
 * Lists the coupons passed in through the intent as a grid, titled by the "whichKind" extra.
 * Tapping a coupon opens CashCouponDetailsActivity for a result and passes along its position.
 * When that screen returns RESULT_OK with the position, the matching coupon is marked active in
 * place and the grid is redrawn.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.adapter.CashCouponGridViewAdapter;
import com.quataren.exp.data.CashCoupon;

import java.util.ArrayList;

public class ShowCashCouponActivity extends Activity {
    private ArrayList<CashCoupon> arrayList = new ArrayList<CashCoupon>();
    private CashCouponGridViewAdapter adapter;
    private GridView gv;
    private int whichKind;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_cash_coupon_list);



        // initView must run first because it reads whichKind, which initActionBar uses to pick the
        // title.
        initView();

        initActionBar();
    }

    private void initView() {


        whichKind = getIntent().getIntExtra("whichKind", 0);
        gv = (GridView) findViewById(R.id.show_cash_coupon_gv);
        // The coupon list arrives as a serialized extra under "cashCouponList" and is handed
        // directly to the adapter. Later changes to the list's items therefore show up in the grid
        // after a notify.
        arrayList =  (ArrayList<CashCoupon>) getIntent().getSerializableExtra("cashCouponList");
        adapter = new CashCouponGridViewAdapter(ShowCashCouponActivity.this, arrayList);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CashCoupon coupon =  (CashCoupon) adapter.getItem(position);
                Intent intent = new Intent(ShowCashCouponActivity.this, CashCouponDetailsActivity.class);
                intent.putExtra("isActive", coupon.getIs_active());
                intent.putExtra("couponId", coupon.getCoupon_id());
                intent.putExtra("type", coupon.getType());
                intent.putExtra("uri", coupon.getSource_uri());
                // The position is passed so the details screen can send it back as "index",
                // letting onActivityResult find the same adapter item.
                intent.putExtra("index", position);
                startActivityForResult(intent, 0);

            }
        });


    }

    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            actionBar.setCustomView(R.layout.actionbar_gstone);
            View view = actionBar.getCustomView();
            view.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
            TextView  titleView = (TextView) view.findViewById(R.id.action_title);

            // whichKind 2 gives the voucher title and 1 the discount-card title. Any other value,
            // including the default 0 when the extra is absent, gives the combined title.
            if(whichKind == 2){
                titleView.setText("代金券");
            }else if (whichKind == 1) {
                titleView.setText("优惠卡");
            }else {
                titleView.setText("优惠卡券");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK marks a change. An index of -1, the value used when "index" is absent
        // from the result, is ignored. For example, returning index 3 sets item 3 active and
        // redraws the grid.
        if(resultCode == RESULT_OK ){//是否激活   卡券激活状态改变
            int index = data.getIntExtra("index", -1);
            if(index != -1){
                CashCoupon coupon = (CashCoupon)adapter.getItem(index);
                coupon.setIs_active(1);
                adapter.notifyDataSetChanged();
            }

        }


    }


}
