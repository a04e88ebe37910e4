/*
 * Paged, pull-to-refresh list of questions fetched from QuestList.do, with t taken from listType()
 * so subclasses can fix it. onActivityCreated wires the list and starts the first refresh.
 * onRefresh and onLoadMore only set mIsRefresh and call load, and the response handler uses that
 * flag to either replace the rows and reset mPage or append and advance it. Tapping an open
 * question starts ViesQuestionActivity for a result, and a reported grab marks that row taken;
 * other rows open the group chat with the asker.
 */
package com.quataren.exp.activity;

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

import com.quataren.common.config.ErrorCode;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.NewQuestionsListAdapter;
import com.quataren.exp.data.NewQuestion;
import com.quataren.exp.utils.IntentUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户的问题：newInstance(1) 免费问题，newInstance(2) 悬赏问题 (QuestList.do t=1 / t=2). An open question
 * opens the grab screen, a taken one the chat with its asker.
 */
public class PaidQuestionFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Page size: sent as c and also used to judge whether another page may exist.
     */
    private static final int COUNT = 20;
    /**
     * Request code for the grab screen, matched in onActivityResult.
     */
    private static final int VIES_REQUEST = 17;
    private XListView mListView;
    private RelativeLayout mLoadEmptyRl;
    private NewQuestionsListAdapter mAdapter;
    /**
     * Shared with the adapter, which holds the same list; it is changed in place, so
     * notifyDataSetChanged is enough.
     */
    private ArrayList<NewQuestion> mQuestions = new ArrayList<NewQuestion>();
    /**
     * Next page for load-more. A refresh fetches page 0 and sets it to 1.
     */
    private int mPage = 0;
    /**
     * Set just before each load and read when the response arrives, to choose between replacing
     * and appending.
     */
    private boolean mIsRefresh;

    public static PaidQuestionFragment newInstance(int type) {
        return withType(new PaidQuestionFragment(), type);
    }

    /**
     * Generic so subclass factories get their own type back, as OtherQuestionFragment.newInstance
     * does.
     */
    static <T extends PaidQuestionFragment> T withType(T fragment, int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /** The t of QuestList.do for this list. */
    protected int listType() {
        // Needs the arguments set by withType; a fragment built another way has no arguments to
        // read.
        return getArguments().getInt("type");
    }

    /** Told the number of questions shown after each load. */
    protected void onQuestionCount(int count) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questions_all, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadEmptyRl = (RelativeLayout) getView().findViewById(R.id.fragment_question_load_empty_layout);
        mLoadEmptyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty or error panel doubles as a retry button.
                mLoadEmptyRl.setVisibility(View.GONE);
                onRefresh();
            }
        });
        mListView = (XListView) getView().findViewById(R.id.questions_xlist_view);
        mAdapter = new NewQuestionsListAdapter(getActivity(), mQuestions);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // Footer stays hidden until a full page suggests there is more.
        mListView.setFooterViewHide();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row through the parent and checks its type, so a position that is not
                // a question, such as a header, is ignored.
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof NewQuestion) {
                    NewQuestion question = (NewQuestion) obj;
                    // Status 0 means not yet taken, so it goes to the grab screen.
                    if (question.getStatus() == 0) {
                        Intent intent = new Intent(getActivity(), ViesQuestionActivity.class);
                        intent.putExtra("question", question);
                        startActivityForResult(intent, VIES_REQUEST);
                    } else {
                        IntentUtils.goGroupChatActivity(getActivity(), question.getQuestion_id(),
                                question.getUser_name(), null, -1, true);
                    }
                }
            }
        });
        onRefresh();
    }

    @Override
    public void onRefresh() {
        mIsRefresh = true;
        load();
    }

    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        load();
    }

    private void load() {
        // A refresh asks for p=0 and a load-more for mPage. For example, after a refresh mPage is
        // 1, and two load-mores request p=1 then p=2, leaving mPage at 3.
        String url = "http://app-server.example/exp/QuestList.do?v=1.0.0&t=" + listType() + "&c=" + COUNT + "&p="
                + (mIsRefresh ? 0 : mPage);
        HttpManager.getInstance().post(getActivity(), url, new JSONObject(), new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A missing "s" array counts as an empty page, so a refresh then clears the list.
                JSONArray array = json.optJSONArray("s");
                if (array == null) {
                    array = new JSONArray();
                }
                if (mIsRefresh) {
                    mQuestions.clear();
                    mPage = 1;
                    mListView.setLastRefreshTime(System.currentTimeMillis());
                } else {
                    mPage++;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    NewQuestion question = new NewQuestion();
                    question.setQuestion_id(obj.optString("qi"));
                    question.setUser_name(obj.optString("un"));
                    question.setExpert_name(obj.optString("en"));
                    question.setContent(obj.optString("c"));
                    question.setTimestamp(obj.optLong("ts"));
                    question.setMedia_url(obj.optString("m"));
                    question.setStatus(obj.optInt("s"));
                    question.setUsr_id(obj.optInt("ui"));
                    question.setHeadPath(obj.optString("p"));
                    // Bounty defaults to 0 when absent.
                    question.setBounty(obj.optDouble("b", 0));
                    mQuestions.add(question);
                }
                mAdapter.notifyDataSetChanged();
                // A full page of 20 keeps load-more on; a short page, say 7 rows, turns it off and
                // hides the footer.
                mListView.setPullLoadEnable(array.length() >= COUNT);
                if (array.length() < COUNT) {
                    mListView.setFooterViewHide();
                }
                stopListView();
                mListView.setVisibility(View.VISIBLE);
                mLoadEmptyRl.setVisibility(View.GONE);
                // Reports the total number of rows shown, not the size of this page.
                onQuestionCount(mQuestions.size());
            }

            @Override
            public void onFailure(int code, String description) {
                stopListView();
                // The error panel appears only when nothing is shown; with rows already loaded, a
                // failure only stops the spinners.
                if (mAdapter.getCount() == 0) {
                    // A code with no known description is treated as a network error, and any
                    // other code shows the no-data message.
                    boolean networkError = TextUtils.isEmpty(ErrorCode.getErrorCodeDescription(code));
                    mListView.setVisibility(View.GONE);
                    mLoadEmptyRl.setVisibility(View.VISIBLE);
                    ((ImageView) mLoadEmptyRl.findViewById(R.id.load_empty_iv)).setImageResource(
                            networkError ? R.drawable.net_load_error : R.drawable.net_no_data);
                    ((TextView) mLoadEmptyRl.findViewById(R.id.load_empty_tv)).setText(
                            networkError ? R.string.network_request_error : R.string.chat_group_no_data);
                }
            }
        });
    }

    private void stopListView() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the grab screen returns OK with isViesed true.
        if (requestCode == VIES_REQUEST && resultCode == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("isViesed", false)) {
            // Sets that question's status to 1, so the next tap opens the chat instead of the grab
            // screen.
            mAdapter.resetStatus(data.getStringExtra("qid"), 1);
        }
    }
}
