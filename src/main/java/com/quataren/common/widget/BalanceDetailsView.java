/*
 * Shows a paged, pull-up-to-load list of balance bills inside a vertical LinearLayout. Each
 * load-more or refresh from the XListView goes through obtainBalanceList, which sends one GET
 * request. The request carries a page size and the bill-id cursor `bid`. The success callback
 * parses the returned bills, moves `bid` forward to the last bill and hands the rows to a lazily
 * created BalanceDetailAdapter. The `isRefresh` and `bid` fields are shared between the list
 * callbacks and the asynchronous response, and every path ends by stopping the list's loading
 * indicators.
 */
package com.quataren.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quataren.common.R;
import com.quataren.common.adapter.BalanceDetailAdapter;
import com.quataren.common.config.Config;
import com.quataren.common.data.BalanceDetailsBean;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceDetailsView extends LinearLayout implements View.OnClickListener,
        XListView.IXListViewListener {
    private String TAG = BalanceDetailsView.class.getSimpleName();

    private Activity mContext;

    public XListView blanceDetlLv;

    private BalanceDetailAdapter iBlnceAdapter;

    int userType = -1;

    boolean haveData = true;

    private int count = 20;
    int page = 0;
    int bid = 0;
    boolean isRefresh = false;

    /**
     * Views built in code run initView and initData themselves, because onFinishInflate is only
     * called when this view is itself inflated from XML.
     */
    public BalanceDetailsView(Context context) {
        super(context);
        init(context, userType);
        initView();
        initData();
    }

    public BalanceDetailsView(Context context, int userType) {
        super(context);
        this.userType = userType;
        init(context, userType);
        initView();
        initData();
    }

    /**
     * The attribute constructors only inflate the layout and leave view lookup and data setup to
     * onFinishInflate.
     */
    public BalanceDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, userType);
    }

    public BalanceDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, userType);
    }

    private void init(Context context, int userType) {
        // The context must be an Activity, or this cast throws ClassCastException; the Activity is
        // later passed to the HTTP call and the adapter.
        mContext = (Activity) context;
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this view as root attaches the layout's children here, so initView can
        // find the list with findViewById.
        View.inflate(context, R.layout.balance_details_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initData();
    }

    private void initView() {
        blanceDetlLv = (XListView) findViewById(R.id.lv_balance_details);
        blanceDetlLv.setXListViewListener(this);
        // Only bottom load-more starts enabled, so onRefresh fires only if pull refresh is
        // switched on again, for instance through the public list field.
        blanceDetlLv.setPullRefreshEnable(false);
        blanceDetlLv.setPullLoadEnable(true);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // The flag is read only when the asynchronous reply arrives, so a second call made before
        // then decides which setDataSource overload the first reply uses.
        isRefresh = true;
        obtainBalanceList();
    }

    /**
     * Both indicators are stopped because the same response path serves refresh and load-more.
     */
    public void stopLoad() {
        this.blanceDetlLv.stopRefresh();
        this.blanceDetlLv.stopLoadMore();
    }

    @Override
    public void onLoadMore() {
        isRefresh = false;
        obtainBalanceList();
    }

    /**
     * `count` is the page size and `bid` the cursor; the first call sends c=20&bId=0, and after a
     * full page the next call sends the id of that page's last bill.
     */
    public void obtainBalanceList() {
        String url = Config.getBanlanceListUrl() + "&c=" + count + "&bId="
                + bid;

        HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                LogUtil.e(TAG, "json=" + json);
                // Only result code 1000 is parsed; any other code skips to the final stopLoad, and
                // the list keeps its current rows.
                if (json.optInt("c") == 1000) {
                    List<BalanceDetailsBean> iBlanceDetlBeans = new ArrayList<BalanceDetailsBean>();
                    JSONArray bList = json.optJSONArray("bList");
                    if (bList != null && bList.length() > 0) {
                        // A short page means no more data: 7 rows against a page size of 20
                        // disables load-more before the rows are shown.
                        if (bList.length() < count) {
                            blanceDetlLv.setPullLoadEnable(false);
                        }
                        for (int i = 0; i < bList.length(); i++) {
                            JSONObject optJson = bList.optJSONObject(i);
                            BalanceDetailsBean bean = new BalanceDetailsBean();
                            if (optJson != null) {
                                bean.balanceType = optJson.optInt("bt");
                                bean.fee = optJson.optDouble("fee");
                                bean.billId = optJson.optInt("bId");
                                bean.timesTamp = optJson.optLong("td");
                                bean.balance = optJson.optDouble("b");
                                bean.tradeNo = optJson.optString("tn");
                                // the last bill id is the cursor for the next page
                                if (i == bList.length() - 1) {
                                    bid = bean.billId;
                                }
                                iBlanceDetlBeans.add(bean);
                            }
                        }
                        // The bean list can still be empty if every element was not a JSON object;
                        // in that case the adapter is left unchanged.
                        if (!iBlanceDetlBeans.isEmpty()) {
                            // The first non-empty page creates the adapter and attaches it to the
                            // list; later pages replace or extend its data through setDataSource.
                            if (null == iBlnceAdapter) {
                                iBlnceAdapter = new BalanceDetailAdapter(
                                        mContext, iBlanceDetlBeans);
                                blanceDetlLv.setAdapter(iBlnceAdapter);
                            } else {
                                // A refresh calls the one-argument setDataSource, while load-more
                                // passes false to the two-argument form.
                                if (isRefresh) {
                                    iBlnceAdapter
                                            .setDataSource(iBlanceDetlBeans);
                                } else {
                                    iBlnceAdapter.setDataSource(
                                            iBlanceDetlBeans, false);
                                }
                            }
                        }
                    } else if (bList != null && bList.length() == 0) {
                        // With no page loaded yet an empty result means no history at all; this
                        // branch stops the list's loading indicator before returning.
                        if (bid == 0) {
                            ToastUtils.makeText(mContext, "还没有交易历史");
                            stopLoad();
                            return;
                        } else {
                            // A non-zero cursor means earlier pages were loaded, so an empty reply
                            // marks the end: load-more is turned off and the shared stopLoad below
                            // runs.
                            ToastUtils.makeText(mContext, "已没有更多数据");
                            blanceDetlLv.setPullLoadEnable(false);
                        }
                    }
                }
                // Reached by every success path except the no-history return, including replies
                // whose code is not 1000.
                stopLoad();
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                stopLoad();
            }
        }, true);
    }
}
