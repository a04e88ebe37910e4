/*
 * Shows a paged list of questions fetched from the server, where pulling down reloads the first
 * page and pulling up appends the next one. onRefresh and onLoadMore only set mIsRefresh and call
 * fetchData, which builds the request URL from that flag and page_s. The success callback reads
 * the same flag again to decide whether to clear the shared list before adding parsed rows, and it
 * advances page_s. When the list is empty and a request fails, a full-screen empty layout takes
 * the place of the list; if that layout is in its reloadable state, tapping it runs a refresh.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataren.common.config.AppConfig;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.NewQuestionsListAdapter;
import com.quataren.exp.data.NewQuestion;
import com.quataren.exp.hx.HXNotifierManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题列表
 */
@SuppressLint("InflateParams")
public class FreeQuestionFragment extends Fragment implements
        XListView.IXListViewListener, View.OnClickListener {

    private String TAG = FreeQuestionFragment.class.getSimpleName();
    private XListView mListView;
    private NewQuestionsListAdapter mAdapter;
    /**
     * The adapter is built on this same list instance, so the callback clears and fills it in
     * place and then calls notifyDataSetChanged; assigning a new list would leave the adapter
     * showing the old one.
     */
    private ArrayList<NewQuestion> newQuestionArrayList = new ArrayList<NewQuestion>();
    /**
     * True while a pull-to-refresh request is in flight and false for load-more. The response
     * callback reads this flag only when the reply arrives, so it relies on the value set by
     * onRefresh or onLoadMore; stopListViewRequest sets it back to false.
     */
    boolean mIsRefresh = false;
    private RelativeLayout mLoadEmptyRl;
    private ImageView mLoadEmptyIv;
    private TextView mLoadEmptyTv;
    /**
     * Set to true by the error view and false by the no-data view. onClick retries only while it
     * is true, so tapping the no-data screen does nothing.
     */
    private boolean mIsReloadClickable = true;
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Next page index to request on load-more. A refresh always asks for page 0 and then sets this
     * to 1, and each load-more that succeeds adds one: refresh gets p=0, then load-more gets p=1
     * and leaves it at 2.
     */
    public int page_s = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions_all, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");
        mLoadEmptyRl = (RelativeLayout) getView().findViewById(
                R.id.fragment_question_load_empty_layout);
        mLoadEmptyIv = (ImageView) mLoadEmptyRl
                .findViewById(R.id.load_empty_iv);
        mLoadEmptyTv = (TextView) mLoadEmptyRl.findViewById(R.id.load_empty_tv);
        mLoadEmptyRl.setOnClickListener(this);
        mListView = (XListView) getView().findViewById(
                R.id.questions_xlist_view);
        mAdapter = new NewQuestionsListAdapter(getActivity(),
                newQuestionArrayList);
        mListView.setAdapter(mAdapter);
        mListView.setFooterViewHide();
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // The stored time is the string form of a millisecond timestamp, written by the success
        // branch of fetchData. If no refresh has ever been stored, the current time is shown
        // instead.
        String lastTime = AppConfig.getAppSettingString(getActivity(),
                "last_fresh_question_time");
        if (TextUtils.isEmpty(lastTime)) {
            mListView.setLastRefreshTime(System.currentTimeMillis());
        } else {
            mListView.setLastRefreshTime(Long.parseLong(lastTime));
        }
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is never treated as a question. Later rows map to adapter
                        // index position minus one, so the tap at position 3 opens item 2.
                        if (position != 0) {
                            Object obj = mAdapter
                                    .getItem(position - 1);
                            if (obj != null && obj instanceof NewQuestion) {
                                NewQuestion question = (NewQuestion) obj;

                                Intent intent = new  Intent(getActivity(),ViesQuestionActivity.class);
                                intent.putExtra("question", question);

                                // Request code 17 must match the check in onActivityResult, which
                                // is how a viewed question's status gets updated in the list.
                                startActivityForResult(intent, 17);

                            }
                        }
                    }
                });
        mListView.setFooterViewHide();
        // The first page is loaded as soon as the views are wired, so no pull gesture is needed to
        // fill the list.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        load();
    }

    private void load() {
        fetchData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        load();
    }

    /**
     * Ends both the header and footer loading animations whatever kind of request finished, and
     * clears the refresh flag so the next call starts from a known state.
     */
    private void stopListViewRequest() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mIsRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh on resume happens only after the views exist and while the stored flag
        // "is_refresh_question" is true. The null check keeps this from running before
        // onActivityCreated has set up mListView.
        if (mListView != null
                && AppConfig.getAppSettingBoolean(getActivity(),
                "is_refresh_question")) {
            onRefresh();
        }
        LogUtil.i(TAG, "onResume");
    }

    /**
     * Sends one POST for up to 20 questions with an empty JSON body. Paging is carried in the URL
     * query: c is the page size and p is the page index. All list and empty-view updates happen in
     * the callback.
     */
    private void fetchData()

    {

        int count = 20;
        String url = "http://app-server.example/exp/QuestList.do?v=1.0.0";

        if (mIsRefresh) {
            // Only a refresh calls the notifier manager with notice type 1; load-more leaves it
            // alone.
            HXNotifierManager.cancelNotiflerByNoticeType(getActivity(), 1);
            // Refresh always asks for page 0, whatever page_s holds, so earlier load-more progress
            // is discarded.
            url += "&t=0" + "&c=" + count + "&p=" + 0;

        } else

        {
            url += "&t=0" + "&c=" + count + "&p=" + page_s;

        }

        try {
            JSONObject json = new JSONObject();

            HttpManager.getInstance().post(getActivity(), url, json,
                    new IJSONCallback()

                    {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // The list is made visible before parsing, so a successful reply hides
                            // the empty layout even if parsing then throws.
                            setLoadSusccessView();
                            try {
                                LogUtil.e(TAG, "抢答 json========" + json.toString());

                                JSONArray jsonArray = json.getJSONArray("s");

                                // On refresh, the "has_new_question" setting is cleared, the host
                                // is told through displayNotice only when it is a MainActivity,
                                // and the list is emptied before new rows are added. The new
                                // refresh time is also saved so onActivityCreated can restore it.
                                if (mIsRefresh) {
                                    AppConfig.setAppSettingBoolean(
                                            getActivity(), "has_new_question",
                                            false);
                                    if (getActivity() instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) getActivity();
                                        mainActivity.displayNotice(0, 0);
                                    }
                                    // The page that was just fetched is page 0, so the next
                                    // load-more must ask for page 1.
                                    page_s = 1;
                                    newQuestionArrayList.clear();
                                    long currentTime = System
                                            .currentTimeMillis();
                                    mListView.setLastRefreshTime(currentTime);
                                    AppConfig
                                            .setAppSettingString(
                                                    getActivity(),
                                                    "last_fresh_question_time",
                                                    String.valueOf(currentTime));
                                } else {
                                    page_s++;
                                }
                                // Each element of array "s" becomes one NewQuestion, and every row
                                // gets type 0. The opt getters return defaults instead of throwing
                                // when a key is missing; a non-object element throws
                                // ClassCastException, which the JSONException catch does not
                                // handle.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray
                                            .get(i);
                                    NewQuestion question = new NewQuestion();
                                    question.setQuestion_id(jsonObject
                                            .optString("qi"));
                                    question.setUser_name(jsonObject
                                            .optString("un"));
                                    question.setExpert_name(jsonObject
                                            .optString("en"));
                                    question.setContent(jsonObject
                                            .optString("c"));
                                    question.setTimestamp(jsonObject
                                            .optLong("ts"));
                                    question.setMedia_url(jsonObject
                                            .optString("m"));
                                    question.setStatus(jsonObject.optInt("s"));
                                    question.setUsr_id(jsonObject.optInt("ui"));
                                    question.setHeadPath(jsonObject
                                            .optString("p"));
                                    question.setBounty(jsonObject
                                            .optDouble("b"));
                                    question.setType(0);
                                    newQuestionArrayList.add(question);
                                }
                                mAdapter.notifyDataSetChanged();
                                // A reply shorter than the page size of 20 is taken as the last
                                // page. With 13 rows, pull-up loading is switched off; with
                                // exactly 20, it stays on, and an empty next page switches it off
                                // later.
                                if (jsonArray.length() < 20) // 返回的数据加载问题完了
                                {
                                    // 将上拉加载更多显示隐藏掉
                                    mListView.setPullLoadEnable(false);
                                    mListView.setFooterViewHide();
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }

                                // Runs only when parsing succeeds. If a JSONException is thrown,
                                // the loading animations are not stopped here.
                                stopListViewRequest();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseString) {

                            // Which empty view is shown depends on whether ErrorCode has a
                            // description for the status code. Both views do nothing when rows are
                            // already shown.
                            stopListViewRequest();
                            if (TextUtils.isEmpty(ErrorCode
                                    .getErrorCodeDescription(statusCode))) {
                                setloadErrorView();
                            } else {
                                setLoadNoDataView();
                            }

                        }
                    });
        } catch (Exception e) {
            // Covers a synchronous throw from building or sending the request, so the pull
            // animations do not keep spinning.
            stopListViewRequest();
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the adapter holds no rows, so a failed load-more or refresh keeps the current
     * list on screen. It leaves the layout tappable for a retry.
     */
    public void setloadErrorView() {
        if (mAdapter.getCount() == 0) {
            mIsReloadClickable = true;
            mListView.setVisibility(View.GONE);
            mLoadEmptyRl.setVisibility(View.VISIBLE);
            mLoadEmptyIv
                    .setImageResource(R.drawable.net_load_error);
            mLoadEmptyTv.setText(getResources().getString(
                    R.string.network_request_error));
        }
    }

    /**
     * Like setloadErrorView, this applies only to an empty list, but it turns off tap-to-reload
     * and shows the no-data image and text.
     */
    public void setLoadNoDataView() {
        if (mAdapter.getCount() == 0) {
            mIsReloadClickable = false;
            mListView.setVisibility(View.GONE);
            mLoadEmptyRl.setVisibility(View.VISIBLE);
            mLoadEmptyIv
                    .setImageResource(R.drawable.net_no_data);
            mLoadEmptyTv.setText(getResources().getString(
                    R.string.chat_group_no_data));
        }
    }

    public void setLoadSusccessView() {
        mListView.setVisibility(View.VISIBLE);
        mLoadEmptyRl.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the viewer to return a result Intent with RESULT_OK. When "isViesed" is true,
        // the row whose id matches "qid" gets status 1 through the adapter.
        if (requestCode == 17
                && resultCode == Activity.RESULT_OK) {
            boolean isViesed = data.getBooleanExtra("isViesed", false);
            String questionID = data.getStringExtra("qid");
            if (isViesed) {
                mAdapter.resetStatus(questionID, 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_question_load_empty_layout:
                // The empty layout is hidden before refreshing, and fetchData's callback decides
                // which view comes back.
                if (mIsReloadClickable) {
                    mLoadEmptyRl.setVisibility(View.GONE);
                    onRefresh();
                }
                break;
        }
    }
}
