/*
 * Runs a keyword search for experts and shows the results in a paged list. The search key on the
 * keyboard checks the text, then onRefresh captures it and calls requestSearchExpert, which builds
 * a query URL and sends it through HttpManager. A successful reply is parsed into ExpertBean items
 * and handed to the adapter, and the page counter moves forward. onLoadMore asks for the next page
 * with the keyword captured at refresh. The shared mIsRefresh flag tells the callback whether to
 * replace or append, and stopListView clears it when a request ends.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.common.widget.xlistview.XListView.IXListViewListener;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ExpertsItemAdapter;
import com.quataren.exp.data.ExpertBean;
import com.quataren.common.utils.TextUtil;
import com.quataren.exp.widget.ClearEditText;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:搜索专家
 */
public class SearchExpertActivity extends Activity implements OnClickListener,
        IXListViewListener {

    private LinearLayout mParentLl;
    private ClearEditText mSearchExpertEt;
    private TextView mCancelTv;
    private TextView mNoResultTv;
    private XListView mListView;
    private ArrayList<ExpertBean> expertsDataArrayList = new ArrayList<ExpertBean>();
    private ExpertsItemAdapter mAdapter;
    /**
     * Follows the box text as it is typed, and is set to the trimmed text when a search is
     * submitted.
     */
    private String keywords;
    /**
     * The keyword captured by the last onRefresh; onLoadMore reuses it, so later pages match the
     * first page even if the box has changed since.
     */
    private String mSearchKeywords;
    /**
     * Page size sent as "c"; a reply shorter than this is taken as the last page.
     */
    private int count = 20;
    /**
     * Index of the next page to request: reset to 0 for a refresh, set to 1 after a refreshed page
     * arrives, and incremented after each appended page.
     */
    private int page = 0;
    private Handler mHandler = new Handler();
    private int type;
    /**
     * These filter values, sent as "s", "a" and "g", go only into the URL used when there is no
     * keyword; this file never changes them from 0.
     */
    private int special = 0;
    private int area = 0;
    private int grade = 0;
    private String TAG = SearchExpertActivity.class.getSimpleName();
    /**
     * Set by onRefresh before the request and cleared by stopListView, so the callback knows
     * whether it answers a new search or a load-more.
     */
    private boolean mIsRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_expert);
        // Pins the window to the top and stretches it to full size, so the search bar sits at the
        // top of the screen.
        this.getWindow().setGravity(Gravity.TOP);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        mParentLl = (LinearLayout) findViewById(R.id.activity_search_expert_parent_ll);
        mSearchExpertEt = (ClearEditText) findViewById(R.id.activity_search_expert_et);
        mCancelTv = (TextView) findViewById(R.id.activity_search_expert_cancel_tv);
        mNoResultTv = (TextView) findViewById(R.id.activity_search_expert_no_result_tv);
        mListView = (XListView) findViewById(R.id.activity_search_expert_lv);
        // Both pull gestures start off; load-more is turned on only after a full page has arrived.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mSearchExpertEt.setHintTextColor(getResources().getColor(R.color.gstone_text_color));
        mSearchExpertEt.setHint("关键字");
        initData();
        setListener();
    }

    private void initData() {
        mAdapter = new ExpertsItemAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        // Item监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    return;// onItemClick中的position是从headerView开始计算的,即
                // Header占0,第一个Item占1

                ExpertBean item = mAdapter.getItem(position - 1);
                Log.v("someone", item.toString());
                Intent intent = new Intent(SearchExpertActivity.this, LawyerActivity.class);
                intent.putExtra("id", item.getUid());
                startActivity(intent);
            }
        });
        // 键盘硬搜索键监听
        mSearchExpertEt.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed, even when the text is empty or rejected;
                // other editor actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywords = mSearchExpertEt.getText().toString().trim();
                    LogUtil.e("keywords", keywords);
                    if (!TextUtil.isEmpty(keywords)){
                        // A rejected keyword only shows a toast and sends no request.
                        if (Util.checkSearchInput(keywords)){
                            AndroidUtil.setInputmethodHide(SearchExpertActivity.this,
                                    mSearchExpertEt);
                            // Starts a new search from page 0 and makes the list visible, which it
                            // may not have been before the first search.
                            onRefresh();
                            mListView.setVisibility(View.VISIBLE);
                        }else
                            ToastUtils.makeText(SearchExpertActivity.this, "抱歉，搜索内容只能包含中文、英文、数字、下划线", Toast.LENGTH_SHORT);
                    }

                    return true;
                }
                return false;
            }
        });

        // 输入框内容监听
        mSearchExpertEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This keeps keywords untrimmed while typing. A pull refresh then sends whatever is
                // in the box, until a search action trims it.
                keywords = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCancelTv.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        // Captures the keyword now so that later onLoadMore calls page through the same search.
        mSearchKeywords = keywords;
        // Empties the old results before the request is sent, so a search that finds nothing
        // leaves an empty list.
        expertsDataArrayList.clear();
        if (mAdapter != null)
            mAdapter.clear();
        requestSearchExpert(type, keywords, special, area, grade, "检索结果为空");
    }

    @Override
    public void onLoadMore() {
        // Keeps page as it stands, so this requests the page after the last one loaded.
        mIsRefresh = false;
        requestSearchExpert(type, mSearchKeywords, special, area, grade, "没有更多结果");
    }

    public void requestSearchExpert(int type, String keywords, int special, final int region,
                                    int grade, final String noResultRender) {
        // Load-more stays off while a request is in flight. Only a successful, full page turns it
        // back on, so after a failure or an empty reply, more results need a new search.
        mListView.setPullLoadEnable(false);
        if (mIsRefresh) {
            page = 0;
        }
        try {
            String url;
            // With no keyword, the query sends the filter values instead; with a keyword, it sends
            // only k, c and p.
            if (keywords == null || keywords.equals("")) {
                url = "http://api.expert-service.example/exp/" + "QueryExpert.do?v=1.0.0&c=" + count + "&p=" + page + "&s=" + special + "&a=" + region + "&g=" + grade;
            } else {
                // The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
                // query string.
                url = "http://api.expert-service.example/exp/" + "QueryExpert.do?v=1.0.0"
                        + "&k=" + URLEncoder.encode(keywords, "UTF-8") + "&c=" + count + "&p=" + page;
            }
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onFailure(int error, String msg) {
                    stopListView();
                }

                @Override
                public void onSuccess(JSONObject jsonObjecty) {
                    // An absent or empty "s" array counts as "no results": only the caller's
                    // message is toasted (a new search has already emptied the list).
                    if (jsonObjecty.has("s") && jsonObjecty.optJSONArray("s").length()!=0) {
                        try {
                            // expertsDataArrayList holds only the latest page; the adapter keeps
                            // the full appended list, and item clicks read from the adapter.
                            expertsDataArrayList.clear();
                            // Each element of "s" is one expert; missing fields fall back to 0, an
                            // empty string, or -1 for the two fees.
                            JSONArray jsonArray = jsonObjecty.getJSONArray("s");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ExpertBean expertsDatas = new ExpertBean();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // "ei" becomes the uid, which the item click passes to
                                // LawyerActivity as "id".
                                expertsDatas.setUid(jsonObject.optInt("ei"));
                                expertsDatas.setName(jsonObject.optString("en", ""));
                                expertsDatas.setHeadPath(jsonObject.optString("p"));
                                expertsDatas.setCertifiStatus(jsonObject.optInt("sts"));
                                expertsDatas.setGrade(jsonObject.optString("g", ""));
                                expertsDatas.setType(jsonObject.optInt("t"));
                                expertsDatas.setCompany(jsonObject.optString("c", ""));
                                expertsDatas.setIndtroduction(jsonObject.optString("d", ""));
                                expertsDatas.setText_fee((float) jsonObject.optDouble("tf", -1));
                                expertsDatas.setPhone_fee((float) jsonObject.optDouble("pf", -1));
                                expertsDataArrayList.add(expertsDatas);
                            }
                            // A refresh sent p=0, so the next page is 1. An appended page bumps
                            // page, for example from 1 to 2 after the second page arrives.
                            if (mIsRefresh) {
                                mListView.setLastRefreshTime(System.currentTimeMillis());
                                mAdapter.clear();
                                page = 1;
                            } else {
                                page++;
                            }
                            mAdapter.appendData(expertsDataArrayList);
                            // With count 20, a reply of 20 items turns load-more on; a reply of 13
                            // turns it off because no more pages are expected.
                            if (jsonArray.length() < count) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mNoResultTv.getVisibility() == View.VISIBLE) {
                            mNoResultTv.setVisibility(View.GONE);
                        }
                        if (mListView.getVisibility() == View.GONE) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // Runs only after the mIsRefresh check above, since it clears that flag.
                        stopListView();
                    } else {
                        stopListView();
                        ToastUtils.makeText(getApplicationContext(), noResultRender, Toast.LENGTH_SHORT);
                    }
                }
            }, true);
        } catch (Exception e) {
            // Catches the encoding exception from URLEncoder and anything thrown while the request
            // is being issued, so the refresh and load-more spinners don't stay on.
            stopListView();
            e.printStackTrace();
        }
    }

    /**
     * Runs on every completion path (success, empty reply, failure, exception), so a later
     * onLoadMore is never mistaken for a refresh.
     */
    private void stopListView() {
        mIsRefresh = false;
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The cancel text just closes this screen; other clicks are ignored.
            case R.id.activity_search_expert_cancel_tv:
                finish();
                break;

            default:
                break;
        }

    }

}
