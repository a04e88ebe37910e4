/*
 * Shows a screen with three tabs: a ranking of bidders and two lists of prefectures, one per
 * status (1 or 2), narrowed by region, type and grade filters. Both data sets come from
 * HttpManager GET callbacks that rebuild the static lists `bidders` and `prefectures` and then
 * notify whichever adapter is current. Tab clicks swap in a new adapter over the matching list and
 * set `isRanking` and `status`. Three popup lists act as dropdown filters: a pick stores its
 * index, marks it checked in its map and reloads from page 0. Pull-to-refresh and load-more run
 * through `mHandler` after a delay, and load-more pages forward only on the prefecture tabs.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.common.GActivity;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.BaiduUtil;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.PrefPopListAdapter;
import com.quataren.exp.adapter.PrefectureInvitedAdapter;
import com.quataren.exp.adapter.PrefectureInvitingAdapter;
import com.quataren.exp.adapter.PrefectureRankingAdapter;
import com.quataren.exp.data.Bidder;
import com.quataren.exp.data.Prefecture;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.utils.ListViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint for the Integer-keyed HashMaps, the anonymous Handler subclass and the inflates
 * with a null parent.
 */
@SuppressLint({"UseSparseArrays", "HandlerLeak", "InflateParams"})
public class TendersPrefectureActivity extends GActivity
        implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    // Holds the activity itself; it is passed to the adapters, HttpManager and BaiduUtil.
    private Context context;
    private ActionBar actionBar;
    private ViewGroup actionBarLayout;
    private XListView xListView;
    // Replaced by onClick on each tab switch, so network callbacks notify whichever of the three
    // adapters is installed when the response arrives.
    private BaseAdapter adapter;
    //任务专区实体集合
    private static List<Prefecture> prefectures = new ArrayList<>();
    //排行榜实体集合
    private static List<Bidder> bidders = new ArrayList<>();
    // Page size, sent as the `c` query parameter (15 rows per request).
    private static final int COUNT = 15;
    private static final int NUM = 10;
    // Page index, sent as `p`. reLoadData and refresh reset it to 0 and onLoadMore raises it by
    // one. When it is 0, the success callback clears `prefectures` first, so page 0 replaces the
    // list and later pages append.
    private static int refreshCnt = 0;
    // Set to 1 by the inviting tab and 2 by the invited tab; sent as `s`.
    private int status = 1;//默认邀请中
    // Index of the picked entry in `regions`, sent as `a`; 0 until a pick is made.
    private int region = 0;//地区
    // Index into `grades`, sent as `g`.
    private int grade = 0;//专区等级
    // Index into `types`, sent as `t`.
    private int type = 0;//专区类别
    //用于判断popupList item状态
    private static Map<Integer, Boolean> regionMaps = new HashMap<>();
    private static Map<Integer, Boolean> typeMaps = new HashMap<>();
    private static Map<Integer, Boolean> gradeMaps = new HashMap<>();
    //地区，类型，等级
    private String[] regions, types, grades;

    // `mSpinner` is the filter bar; it is hidden on the ranking tab and shown on both prefecture
    // tabs.
    private LinearLayout mRegion, mType, mGrade, mSpinner;
    private TextView mBtInviting, mBtInvited, mBtRanking, mTitleCenter;
    private TextView mTvRegion, mTvType, mTvGrade;
    private ImageView mIvRegion, mIvType, mIvGrade;
    private Button mTitleRight;
    //是否处于排行榜页
    private boolean isRanking = true;

    // In order: region, type and grade dropdowns. They are built in onCreate after initView, and
    // onClick reads their isShowing state.
    private PopupWindow popupWindow1, popupWindow2, popupWindow3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitetenders_prefecture);
        context = TendersPrefectureActivity.this;
        // Inflates the custom action bar view; initView later looks up the title text and right
        // button inside it.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.tenders_ationbar,
                null);
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        // Tapping the right-hand area of the custom action bar closes the activity.
        actionBarLayout
                .findViewById(R.id.ll_tenders_actionbar_right)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TendersPrefectureActivity.this.finish();
                    }
                });
        // Starts the ranking request before initView creates any adapter; the callback notifies
        // `adapter` only when the response arrives.
        getBidder();
        // Must run before the three popup builders, because it loads `regions`, `types` and
        // `grades` and seeds the maps those builders receive.
        initView();
        initRegionPopWindow(regionMaps, regions);
        initTypePopWindow(typeMaps, types);
        initGradePopWindow(gradeMaps, grades);
    }

    // Builds the region dropdown: a full-size popup whose list shows `strings` with ticks taken
    // from `maps`.
    private void initRegionPopWindow(final Map<Integer, Boolean> maps, String[] strings) {
        View view = getLayoutInflater().inflate(R.layout.layout_prefecture_pop, null);
        popupWindow1 = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        // A tap on the popup's backdrop, outside the list, closes it and restores the header's
        // grey text and down arrow.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow1.isShowing()) {
                    mTvRegion.setTextColor(getResources().getColor(R.color.textgray));
                    mIvRegion.setBackgroundResource(R.drawable.prefec_down);
                    popupWindow1.dismiss();
                }
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_prefecture_pop);
        final PrefPopListAdapter adapter = new PrefPopListAdapter(this, maps, strings);
        listView.setAdapter(adapter);
        // Only the region list gets this ListViewUtil sizing call, with 4 as the argument; the
        // type and grade lists keep their default height.
        ListViewUtil.setListViewAppointHeight(listView, 4);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvRegion.setTextColor(getResources().getColor(R.color.textgray));
                region = position;
                mTvRegion.setText(regions[position]);
                mIvRegion.setBackgroundResource(R.drawable.prefec_down);
                //打钩
                maps.put(position, true);
                //取消其他item打钩状态
                for (int i : maps.keySet()) {
                    if (i != position) {
                        maps.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
                reLoadData();
                popupWindow1.dismiss();
            }
        });
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
        // Overrides the focusable `true` passed to the constructor.
        popupWindow1.setFocusable(false);
    }

    // Builds the grade dropdown the same way as the region one, except that the list height is
    // left alone and outside touches are turned off. A pick writes `grade` and reloads.
    private void initGradePopWindow(final Map<Integer, Boolean> maps, String[] strings) {
        View view = getLayoutInflater().inflate(R.layout.layout_prefecture_pop, null);
        popupWindow3 = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3.isShowing()) {
                    mTvGrade.setTextColor(getResources().getColor(R.color.textgray));
                    mIvGrade.setBackgroundResource(R.drawable.prefec_down);
                    popupWindow3.dismiss();
                }
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_prefecture_pop);
        final PrefPopListAdapter adapter = new PrefPopListAdapter(this, maps, strings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvGrade.setTextColor(getResources().getColor(R.color.textgray));
                grade = position;
                mTvGrade.setText(grades[position]);
                mIvGrade.setBackgroundResource(R.drawable.prefec_down);
                //打钩
                maps.put(position, true);
                //取消其他item打钩状态
                for (int i : maps.keySet()) {
                    if (i != position) {
                        maps.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
                reLoadData();
                popupWindow3.dismiss();
            }
        });
        // As with the other two popups, a background drawable is set before outside-touch and
        // focus are configured.
        popupWindow3.setBackgroundDrawable(new BitmapDrawable());
        //不能被消失
        popupWindow3.setOutsideTouchable(false);
        popupWindow3.setFocusable(false);
    }

    // Builds the type dropdown like the grade one. The only difference is the extra argument 1
    // passed to PrefPopListAdapter. A pick writes `type` and reloads.
    private void initTypePopWindow(final Map<Integer, Boolean> maps, String[] strings) {
        View view = getLayoutInflater().inflate(R.layout.layout_prefecture_pop, null);
        popupWindow2 = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow2.isShowing()) {
                    mTvType.setTextColor(getResources().getColor(R.color.textgray));
                    mIvType.setBackgroundResource(R.drawable.prefec_down);
                    popupWindow2.dismiss();
                }
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_prefecture_pop);
        final PrefPopListAdapter adapter = new PrefPopListAdapter(this, maps, strings, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTvType.setTextColor(getResources().getColor(R.color.textgray));
                type = position;
                mTvType.setText(types[position]);
                mIvType.setBackgroundResource(R.drawable.prefec_down);
                //打钩
                maps.put(position, true);
                //取消其他item打钩状态
                for (int i : maps.keySet()) {
                    if (i != position) {
                        maps.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
                reLoadData();
                popupWindow2.dismiss();
            }
        });
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
        //不能被消失
        popupWindow2.setOutsideTouchable(false);
        popupWindow2.setFocusable(false);
    }

    // Clears the list and rewinds the page to 0 before fetching, so the filter change shows only
    // fresh rows instead of rows appended to old results.
    private void reLoadData(){
        prefectures.clear();
        refreshCnt = 0;
        getNetData();
    }


    // Loads the three string arrays and seeds each map with one false entry per index. Because the
    // maps are static, this also clears ticks left from an earlier instance. It then wires the
    // tabs and filter headers, installs the ranking adapter and starts a prefecture fetch.
    public void initView() {
        regions = getResources().getStringArray(R.array.region);
        for (int i = 0; i < regions.length; i++) {
            regionMaps.put(i, false);
        }
        types = getResources().getStringArray(R.array.prefectureTypes);
        for (int i = 0; i < types.length; i++) {
            typeMaps.put(i, false);
        }
        grades = getResources().getStringArray(R.array.prefectureGrades);
        for (int i = 0; i < grades.length; i++) {
            gradeMaps.put(i, false);
        }
        mTitleRight = (Button) actionBarLayout.findViewById(R.id.bt_tenders_title_right);
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleCenter = (TextView) actionBarLayout.findViewById(R.id.tv_tenders_title);
        // Sets the title text shown in the custom action bar (it means "task zone").
        mTitleCenter.setText("任务专区");
        mBtInviting = (TextView) findViewById(R.id.bt_prefecture_inviting);
        mBtInviting.setOnClickListener(this);
        mBtInvited = (TextView) findViewById(R.id.bt_prefecture_invited);
        mBtInvited.setOnClickListener(this);
        mBtRanking = (TextView) findViewById(R.id.bt_prefecture_ranking);
        mBtRanking.setOnClickListener(this);

        mRegion = (LinearLayout) findViewById(R.id.ll_prefecture_region);
        mRegion.setOnClickListener(this);
        mType = (LinearLayout) findViewById(R.id.ll_prefecture_type);
        mType.setOnClickListener(this);
        mGrade = (LinearLayout) findViewById(R.id.ll_prefecture_grade);
        mGrade.setOnClickListener(this);

        mTvRegion = (TextView) findViewById(R.id.tv_prefecture_region);
        mTvType = (TextView) findViewById(R.id.tv_prefecture_type);
        mTvGrade = (TextView) findViewById(R.id.tv_prefecture_grade);

        mIvRegion = (ImageView) findViewById(R.id.iv_prefecture_region);
        mIvType = (ImageView) findViewById(R.id.iv_prefecture_type);
        mIvGrade = (ImageView) findViewById(R.id.iv_prefecture_grade);

        mSpinner = (LinearLayout) findViewById(R.id.ll_prefecture_spinner);
        // The filter bar starts hidden because the screen opens on the ranking tab.
        mSpinner.setVisibility(View.GONE);

        // The default adapter matches the initial `isRanking = true`.
        adapter = new PrefectureRankingAdapter(context, bidders);
        xListView = (XListView) findViewById(R.id.lv_prefecture);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(this);
        // Fetches status 1, page 0 with no filters into `prefectures` while the ranking list is on
        // screen.
        getNetData();
        xListView.setFastScrollEnabled(true);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
    }

    // `ovalLayout` is only read by initOvalLayout; with `image` empty and `ovalLayout` never
    // assigned here, that method changes nothing.
    private LinearLayout ovalLayout;
    private int curIndex = 0;
    private int oldIndex = 0;
    private int[] image = {};

    // Draws one indicator dot per entry in `image` inside `ovalLayout`. With fewer than two
    // images, the row collapses to height 0. Otherwise each dot is 70% of the row height with side
    // margins of 20%; for a 40 px row, dots are 28 px with 8 px margins. The first dot gets the
    // highlighted drawable. If `ovalLayout` is null, nothing happens.
    private void initOvalLayout() {
        if (ovalLayout != null && image.length < 2) {
            ovalLayout.getLayoutParams().height = 0;
        } else if (ovalLayout != null) {
            View v;
            int Ovalheight = (int) (ovalLayout.getLayoutParams().height * 0.7);
            int Ovalmargin = (int) (ovalLayout.getLayoutParams().height * 0.2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Ovalheight,
                    Ovalheight);
            params.setMargins(Ovalmargin, 0, Ovalmargin, 0);
            for (int i = 0; i < image.length; i++) {
                v = new View(this);
                v.setLayoutParams(params);
                v.setBackgroundResource(R.drawable.hui);
                ovalLayout.addView(v);
            }
            ovalLayout.getChildAt(0).setBackgroundResource(R.drawable.bai);
        }

    }
    // Ends both the pull-to-refresh and load-more spinners and stamps the header with the current
    // time formatted by DateUtil.
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        long currentTime = System.currentTimeMillis();
        xListView.setRefreshTime(DateUtil.formatTime(currentTime));
    }

    /**
     * 数据填充
     */
    private void getNetData() {
        // Example: status 2, region 3, type 0, grade 1 on the first page gives
        // `s=2&a=3&t=0&g=1&c=15&p=0`. The fields are read when the URL is built, so callers must
        // set them before calling this.
        String url = "http://api.example/exp/QueryTender.do?" + "v=1.0.0&" + "s=" + status
                + "&a=" + region + "&t=" + type + "&g=" + grade + "&c=" + COUNT
                + "&p=" + refreshCnt;
        try {
            HttpManager.getInstance().get(context,url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    // Page 0 replaces the list. Any later page is appended to the rows already
                    // shown.
                    if (refreshCnt == 0) {
                        prefectures.clear();
                    }
                    try {
                        // Each element of the `s` array becomes one Prefecture built from `tn`,
                        // `tt`, `bt`, `bc` and `bn`. Missing fields fall back to the opt defaults
                        // (empty string or 0).
                        JSONArray jsonArray = json.getJSONArray("s");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String nameOreUnit = jsonObject.optString("tn");
                            String title = jsonObject.optString("tt");
                            long bt = jsonObject.optLong("bt");
                            int bc = jsonObject.optInt("bc");
                            String bn = jsonObject.optString("bn");
                            Prefecture prefecture = new Prefecture(nameOreUnit, title, bt, bc, bn);
                            prefectures.add(prefecture);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }

                // A failed request leaves the list as it was and shows no message.
                @Override
                public void onFailure(int code, String description) {

                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 排行榜数据
     */
    private void getBidder() {
        String url = "http://api.example/exp/BidderList.do?"
                + "v=1.0.0&"
                + "t=10";
        try {
            HttpManager.getInstance().get(context,url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    // Clears inside the callback rather than before the request, so the old
                    // ranking stays visible until new data arrives.
                    bidders.clear();
                    try {
                        JSONArray jsonArray = json.getJSONArray("s");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            int ci = jsonObject.optInt("ci");
                            String cn = jsonObject.optString("cn");
                            int tc = jsonObject.optInt("tc");
                            bidders.add(new Bidder(ci, cn, tc));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onFailure(int code, String description) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The three tabs set `isRanking`, install a new adapter over the shared list and reload it.
    // They also underline and colour the chosen tab blue and grey out the other two. The three
    // filter headers toggle their own popup, reset the other headers' look and dismiss the other
    // popups, so at most one dropdown is open.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_prefecture_ranking:
                isRanking = true;
                mSpinner.setVisibility(View.GONE);
                adapter = new PrefectureRankingAdapter(context, bidders);
                xListView.setAdapter(adapter);
                getBidder();
                mBtRanking.setBackgroundResource(R.drawable.underline_blue);
                mBtRanking.setTextColor(getResources().getColor(R.color.bule));
                mBtInviting.setBackgroundResource(0);
                mBtInviting.setTextColor(getResources().getColor(android.R.color.darker_gray));
                mBtInvited.setBackgroundResource(0);
                mBtInvited.setTextColor(getResources().getColor(android.R.color.darker_gray));
                break;
            case R.id.bt_prefecture_inviting:
                isRanking = false;
                mSpinner.setVisibility(View.VISIBLE);
                // `status` must be set before reLoadData, because getNetData reads it when
                // building the URL.
                status = 1;
                adapter = new PrefectureInvitingAdapter(context,prefectures);
                xListView.setAdapter(adapter);
                reLoadData();
                mBtInviting.setBackgroundResource(R.drawable.underline_blue);
                mBtInvited.setBackgroundResource(0);
                mBtInviting.setTextColor(getResources().getColor(R.color.bule));
                mBtInvited.setTextColor(getResources().getColor(android.R.color.darker_gray));
                mBtRanking.setBackgroundResource(0);
                mBtRanking.setTextColor(getResources().getColor(android.R.color.darker_gray));
                break;
            case R.id.bt_prefecture_invited:
                isRanking = false;
                mSpinner.setVisibility(View.VISIBLE);
                status = 2;
                adapter = new PrefectureInvitedAdapter(context,prefectures);
                xListView.setAdapter(adapter);
                reLoadData();
                mBtInviting.setBackgroundResource(0);
                mBtInvited.setBackgroundResource(R.drawable.underline_blue);
                mBtInvited.setTextColor(getResources().getColor(R.color.bule));
                mBtInviting.setTextColor(getResources().getColor(android.R.color.darker_gray));
                mBtRanking.setBackgroundResource(0);
                mBtRanking.setTextColor(getResources().getColor(android.R.color.darker_gray));
                break;
            case R.id.ll_prefecture_region:
                //其他所有popup 消失
                mTvType.setTextColor(getResources().getColor(R.color.textgray));
                mIvType.setBackgroundResource(R.drawable.prefec_down);
                mTvGrade.setTextColor(getResources().getColor(R.color.textgray));
                mIvGrade.setBackgroundResource(R.drawable.prefec_down);
                // A second tap on the same header closes the open popup; otherwise it opens as a
                // dropdown anchored below the header.
                if (popupWindow1.isShowing()) {
                    mTvRegion.setTextColor(getResources().getColor(R.color.textgray));
                    mIvRegion.setBackgroundResource(R.drawable.prefec_down);
                    popupWindow1.dismiss();
                } else {
                    mTvRegion.setTextColor(getResources().getColor(R.color.textblue));
                    mIvRegion.setBackgroundResource(R.drawable.prefec_up);
                    popupWindow1.showAsDropDown(mRegion, 0, 0);
                }
                if (popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                if (popupWindow3.isShowing()) {
                    popupWindow3.dismiss();
                }
                break;
            case R.id.ll_prefecture_type:
                //其他所有popup 消失
                mTvGrade.setTextColor(getResources().getColor(R.color.textgray));
                mIvGrade.setBackgroundResource(R.drawable.prefec_down);
                mTvRegion.setTextColor(getResources().getColor(R.color.textgray));
                mIvRegion.setBackgroundResource(R.drawable.prefec_down);
                if (popupWindow2.isShowing()) {
                    mTvType.setTextColor(getResources().getColor(R.color.textgray));
                    mIvType.setBackgroundResource(R.drawable.prefec_down);
                    popupWindow2.dismiss();
                } else {
                    mTvType.setTextColor(getResources().getColor(R.color.textblue));
                    mIvType.setBackgroundResource(R.drawable.prefec_up);
                    popupWindow2.showAsDropDown(mType, 0, 0);
                }
                if (popupWindow3.isShowing()) {
                    popupWindow3.dismiss();
                }
                if (popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                break;
            case R.id.ll_prefecture_grade:
                //其他所有popup 消失
                mTvRegion.setTextColor(getResources().getColor(R.color.textgray));
                mIvRegion.setBackgroundResource(R.drawable.prefec_down);
                mTvType.setTextColor(getResources().getColor(R.color.textgray));
                mIvType.setBackgroundResource(R.drawable.prefec_down);
                if (popupWindow3.isShowing()) {
                    mTvGrade.setTextColor(getResources().getColor(R.color.textgray));
                    mIvGrade.setBackgroundResource(R.drawable.prefec_down);
                    popupWindow3.dismiss();
                } else {
                    mTvGrade.setTextColor(getResources().getColor(R.color.textblue));
                    mIvGrade.setBackgroundResource(R.drawable.prefec_up);
                    popupWindow3.showAsDropDown(mGrade, 0, 0);
                }
                if (popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
                if (popupWindow1.isShowing()) {
                    popupWindow1.dismiss();
                }
                break;
        }
    }

    // onResume also runs right after onCreate, so the current tab's data is requested here on
    // first display too.
    @Override
    protected void onResume() {
        super.onResume();
        if (isRanking) {
            getBidder();
        } else {
            refresh();
        }
    }

    // XListView pull-down callback. After a 2000 ms delay on the main thread, it stops the
    // spinners and then reloads the current tab.
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
                if (isRanking) {
                    getBidder();
                } else {
                    refresh();
                }
            }
        }, 2000);
    }

    // Same reset as reLoadData, plus an immediate notify, so the list shows empty until the
    // callback fills it again.
    private void refresh() {
        prefectures.clear();
        refreshCnt = 0;
        getNetData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // On the prefecture tabs, each load-more asks for the next page; after the first page (`p=0`),
    // it requests `p=1`, which the callback appends. On the ranking tab it only stops the
    // spinners.
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
                if (!isRanking) {
                    refreshCnt++;
                    getNetData();
                    adapter.notifyDataSetChanged();
                }
            }
        }, 2000);
    }

    // Used only for postDelayed; it is created with the activity on the main thread, so the
    // delayed runnables run there and may touch views.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // Only the ranking tab reacts. Position 0 is XListView's header row, so position 1 maps to
    // bidders[0]. The bidder's company name is handed to BaiduUtil.toBaiduWeb.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isRanking&&position>0){
            Bidder bidder = bidders.get(position-1);
            String key = bidder.getCompanyName();
            BaiduUtil.toBaiduWeb(context, key.toString());
        }
    }

}
