/*
 * Shows the coupons the current user holds toward another user whose name and uri come from the
 * launching Intent. On every resume it fetches the coupon list and splits the response into two
 * lists by each item's type. Each list feeds a grid of at most four items, and a "more" link that
 * appears only when the list is non-empty. Tapping a grid item opens CashCouponDetailsActivity for
 * that coupon. Tapping a link opens ShowCashCouponActivity with the whole list and its kind.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.CashCouponGridViewAdapter;
import com.quataren.common.config.Config;
import com.quataren.exp.data.CashCoupon;
import com.quataren.exp.utils.Utility;
import com.quataren.exp.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看优惠卡券
 */
public class ChcekPreferentialCardActivity extends Activity implements View.OnClickListener {

    private CircleImageView circleImageView;
    private TextView tvName;
    private TextView tvGotoChitMore;
    private TextView tvGotoCouponMore;
    private CashCouponGridViewAdapter chitdAdpter;
    private CashCouponGridViewAdapter cashCouponAdpter;
    private GridView gvChit;
    private GridView gvPerferentialCard;
    /**
     * Holds type 2 items and stays null until the first successful response; analysisData replaces
     * it with a new list on each response.
     */
    private ArrayList<CashCoupon> chitList;
    /**
     * Holds type 1 items, with the same lifetime as chitList.
     */
    private ArrayList<CashCoupon> preferentialCardList;
    private String name;
    /**
     * The other user's uri from the Intent extra "uri"; it is the destination of the coupon
     * request and the base of the avatar file name.
     */
    private String usr_uri;
    private ImageView noneRender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_perferential_card);
        initActionBar();
        // initView must run before getIntenData, because getIntenData writes into tvName and
        // circleImageView, which initView looks up.
        initView();
        getIntenData();
    }

    @Override
    protected void onResume() {
        // The fetch runs on every resume rather than once in onCreate, so the grids refresh after
        // returning from a detail or list screen.
        super.onResume();
        //获取卡券列表
        getCouponList(0, AppContext.getCurrentUser().getUri(), usr_uri);
    }

    /**
     * 初始化actionBar
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // getActionBar can be null, for example under a theme without an action bar; in that case
        // the custom title bar is skipped.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_gstone);
            View customView = actionBar.getCustomView();

            customView.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ((TextView) customView.findViewById(R.id.action_title)).setText("查看优惠卡券");
        }
    }

    /**
     * 获取上一个页面传过来的数据
     */
    private void getIntenData() {
        name = getIntent().getStringExtra("name");
        usr_uri = getIntent().getStringExtra("uri");
        tvName.setText(name);
        // The avatar is loaded by appending ".png" to the user uri, with default_avatar as the
        // fallback drawable.
        Utility.setAvatar(this, usr_uri + ".png", circleImageView, R.drawable.default_avatar);
    }

    /**
     * 初始化view
     */
    private void initView() {
        circleImageView = (CircleImageView) findViewById(R.id.preferential_card_civ);
        tvName = (TextView) findViewById(R.id.preferential_card_name_tv);
        tvGotoChitMore = (TextView) findViewById(R.id.preferential_card_chit_tv);
        tvGotoChitMore.setOnClickListener(this);
        tvGotoCouponMore = (TextView) findViewById(R.id.preferential_card_tv);
        tvGotoCouponMore.setOnClickListener(this);
        gvChit = (GridView) findViewById(R.id.preferential_card_chit_gv);
        gvPerferentialCard = (GridView) findViewById(R.id.preferential_card_gv);
        noneRender = (ImageView) findViewById(R.id.preferential_card_iv);
        gvChit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem indexes the adapter's list, which holds only the first four items, so
                // the position maps directly onto it.
                CashCoupon cashCoupon = (CashCoupon) chitdAdpter.getItem(position);
                Intent intent = new Intent(ChcekPreferentialCardActivity.this, CashCouponDetailsActivity.class);
                intent.putExtra("isActive", cashCoupon.getIs_active());
                intent.putExtra("couponId", cashCoupon.getCoupon_id());
                intent.putExtra("type", cashCoupon.getType());
                intent.putExtra("uri", cashCoupon.getSource_uri());
                startActivity(intent);
            }
        });
        gvPerferentialCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CashCoupon cashCoupon = (CashCoupon) cashCouponAdpter.getItem(position);
                Intent intent = new Intent(ChcekPreferentialCardActivity.this, CashCouponDetailsActivity.class);
                intent.putExtra("isActive", cashCoupon.getIs_active());
                intent.putExtra("couponId", cashCoupon.getCoupon_id());
                intent.putExtra("type", cashCoupon.getType());
                intent.putExtra("uri", cashCoupon.getSource_uri());
                startActivity(intent);
            }
        });
    }

    /**
     * 给view填充数据
     */
    private void feedView() {

        //两个GridView的喂数据

        //先判断VIew 是否显示，
        if (chitList.size() == 0) {
            tvGotoChitMore.setVisibility(View.GONE);
        } else {
            tvGotoChitMore.setVisibility(View.VISIBLE);
        }
        if (preferentialCardList.size() == 0) {
            tvGotoCouponMore.setVisibility(View.GONE);
        } else {
            tvGotoCouponMore.setVisibility(View.VISIBLE);
        }

        // Grids show at most four items. For example, with 6 chits the grid gets the subList view
        // of items 0 to 3, while the link still passes all 6.
        if (chitList.size() > 4) {
            chitdAdpter = new CashCouponGridViewAdapter(this, chitList.subList(0, 4));
        } else {
            chitdAdpter = new CashCouponGridViewAdapter(this, chitList);
        }


        if (preferentialCardList.size() > 4) {
            cashCouponAdpter = new CashCouponGridViewAdapter(this, preferentialCardList.subList(0, 4));
        } else {
            cashCouponAdpter = new CashCouponGridViewAdapter(this, preferentialCardList);
        }


        gvChit.setAdapter(chitdAdpter);
        gvPerferentialCard.setAdapter(cashCouponAdpter);
    }


    /**
     * 获取卡券列表
     *
     * @param type            卡券的类型：1为优惠券，2为代金券
     * @param source_uri
     * @param destination_uri
     */
    private void getCouponList(int type, String source_uri, String destination_uri) {
        // Type 0 is sent, and the response is split locally by each item's own "t" field rather
        // than by this argument.
        String url = Config.getCouponList(type, source_uri, destination_uri);
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    analysisData(json);
                }

                @Override
                public void onFailure(int code, String description) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //解析卡券数据
    private void analysisData(JSONObject json) {
        // The lists are rebuilt on each response, so repeated resumes do not duplicate items.
        chitList = new ArrayList<>();
        preferentialCardList = new ArrayList<>();
        try {

            // A response without "s" leaves both lists empty, which shows the empty image.
            if (json.has("s")) {
                JSONArray jsonArray = json.getJSONArray("s");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    int type = jo.optInt("t");
                    CashCoupon cashCoupon = new CashCoupon();
                    cashCoupon.setCoupon_id(jo.optString("ci"));
                    cashCoupon.setType(type);
                    cashCoupon.setCost(jo.optInt("ct"));
                    cashCoupon.setIs_active(jo.optInt("ia"));
                    cashCoupon.setOne_time(jo.optInt("ot"));
                    // The source uri is always the current user, not a value read from the
                    // response.
                    cashCoupon.setSource_uri(AppContext.getCurrentUser().getUri());

                    // Items whose type is neither 1 nor 2 are dropped.
                    if (type == 2) {
                        chitList.add(cashCoupon);
                    } else if (type == 1) {
                        preferentialCardList.add(cashCoupon);
                    }
                }
            }
        } catch (JSONException e) {
            // If parsing fails partway, items parsed before the failure are kept and the views are
            // still fed.
            e.printStackTrace();
        }
        // With nothing of either kind, the empty image is shown; otherwise it is hidden. feedView
        // always runs so the grids and links match the latest response.
        if (chitList.size() == 0 && preferentialCardList.size() == 0) {
            //就显示那个图片
            noneRender.setVisibility(View.VISIBLE);
        } else {
            noneRender.setVisibility(View.GONE);
        }
        feedView();
    }

    @Override
    public void onClick(View v) {
        // Each link opens the full list of its own kind, 2 for chits and 1 for preferential cards.
        switch (v.getId()) {
            case R.id.preferential_card_chit_tv:
                gotoShowCashCouponActivity(2, chitList);
                break;

            case R.id.preferential_card_tv:
                gotoShowCashCouponActivity(1, preferentialCardList);
                break;
        }
    }

    /**
     * 跳转到显示CashCouponActivity
     */
    private void gotoShowCashCouponActivity(int whickKind, ArrayList<CashCoupon> arrayList) {
        Intent intent = new Intent(ChcekPreferentialCardActivity.this, ShowCashCouponActivity.class);
        // ArrayList is Serializable, so this call resolves to the Serializable putExtra overload.
        intent.putExtra("cashCouponList", arrayList);
        intent.putExtra("whichKind", whickKind);
        startActivity(intent);
    }
}
