/*
 * Shows a paged, pull-to-refresh list of evaluations for the id passed as extra "ei", loaded 10 at
 * a time from a comment-list endpoint. onRefresh and onLoadMore set mIsRefresh and call
 * getEvaluationlist, whose callback replaces or appends rows in contentArrayList behind the
 * adapter and advances page. stopListViewRequest ends both XListView spinners and clears the flag.
 * onCreate issues the first refresh.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.EvaluationListAdapter;
import com.quataren.exp.data.EvaluationContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史评价
 */
public class EvaluationActivity extends Activity implements
        XListView.IXListViewListener {

    private EvaluationListAdapter adapter;
    private ArrayList<EvaluationContent> contentArrayList = new ArrayList<>();
    /**
     * Next page to request on load-more. It is set to 1 after a refresh because the refresh
     * fetched page 0.
     */
    private int page = 0;

    /**
     * -1 when the extra is missing, and still sent as ei.
     */
    private int eid;

    private XListView mListView;
    private boolean mIsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_evaluation);
        initActionBar();
        eid = getIntent().getIntExtra("ei", -1);
        mListView = (XListView) findViewById(
                R.id.lawyer_homepage_evaluation_list_view);
        adapter = new EvaluationListAdapter(this, contentArrayList);
        mListView.setAdapter(adapter);
        mListView.setFooterViewHide();
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        // Initial load, using the refresh path so the list starts from page 0.
        onRefresh();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // The custom bar is only installed when the activity has an action bar.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom,
                    null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout,layout);
            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView titleTv = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            titleTv.setText("历史评价");
        }
    }

    private void getEvaluationlist() {
        int count = 10;
        String url = "http://api.service.example/exp/CommentList.do?v=1.0.0";
        // A refresh always asks for p=0, while load-more asks for the current page. For example,
        // after a refresh page is 1, so the next load-more sends p=1 and on success page becomes
        // 2.
        if (mIsRefresh) {
            url += "&ei=" + eid + "&c=" + count + "&p=" + 0;
        } else {
            url += "&ei=" + eid + "&c=" + count + "&p=" + page;
        }
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        JSONArray jsonArray = json.getJSONArray("s");
                        // An empty page disables load-more. On a refresh the existing rows stay,
                        // since the list is only cleared when rows arrive.
                        if (jsonArray.length() == 0) {
                            mListView.setPullLoadEnable(false);
                            mListView.setNoLoadFooterView("没有更多评价啦",null);
                            stopListViewRequest();
                        } else {
                            if (mIsRefresh) {
                                mListView.setLastRefreshTime(
                                        System.currentTimeMillis());
                                // Old rows are dropped only once fresh ones have arrived.
                                contentArrayList.clear();
                                page = 1;
                            } else {
                                page = page + 1;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = (JSONObject) jsonArray.get(
                                        i);
                                EvaluationContent evaluationContent = new EvaluationContent();
                                // Missing fields default to an empty name and text, timestamp 0
                                // from optLong, and score 5.
                                evaluationContent.setUserName(object.optString("n",
                                        ""));
                                evaluationContent.setContent(object.optString("c",
                                        ""));
                                evaluationContent.setTimestamp(object.optLong("ts"));
                                evaluationContent.setRatingbarData(
                                        object.optInt("s", 5));
                                contentArrayList.add(evaluationContent);
                            }
                            // Fewer rows than the requested count of 10 marks the last page, so
                            // load-more is turned off.
                            if (jsonArray.length() < 10) {
                                mListView.setPullLoadEnable(false);
                                mListView.setNoLoadFooterView("没有更多评价啦", null);
                            }else{
                                mListView.setPullLoadEnable(true);
                                mListView.setNoLoadFooterView("上拉加载更多", null);
                            }
                            adapter.notifyDataSetChanged();
                            stopListViewRequest();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code,String description) {
                    // Network failure and request exceptions only end the spinners, and the list
                    // keeps its rows.
                    stopListViewRequest();
                }
            },false);
        } catch (Exception e) {
            stopListViewRequest();
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        getEvaluationlist();
    }

    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        getEvaluationlist();
    }

    /**
     * Clearing mIsRefresh makes any later call page forward unless onRefresh sets it again.
     */
    private void stopListViewRequest() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mIsRefresh = false;
    }
}
