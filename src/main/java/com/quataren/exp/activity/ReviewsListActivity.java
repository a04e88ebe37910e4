/*
 * Shows the reviews left for the user identified by the "uri" extra and lets others add one.
 * initView reads the "uri" and "name" extras, hides the comment button when uri is the current
 * user's own, and has that button open ReviewsPageActivity with both extras. getCommentList runs
 * from onResume and from the reload action, so the list is fetched again after returning from
 * writing a review. A successful reply is parsed from r.rl into ReviewsData objects and shown
 * through a newly built ReviewsListAdapter each time.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ReviewsListAdapter;
import com.quataren.exp.data.ReviewsData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsListActivity extends GStoneBaseActivity {

    private ListView reviewsListView;
    private TextView noReviews;
    /**
     * Rebuilt from scratch on every successful fetch that has reviews rather than appended to.
     */
    private List<ReviewsData> reviewsList;
    private String uri;
    private String name;
    private Button btn_comment;
    private ReviewsListAdapter adapter;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_reviews_list, null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        setTitle("点评列表");
        uri = getIntent().getStringExtra("uri");
        name=getIntent().getStringExtra("name");
        noReviews = (TextView) findViewById(R.id.no_reviews);
        reviewsListView = (ListView) findViewById(R.id.reviewsListView);
        reviewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        btn_comment = (Button)findViewById(R.id.btn_comment);
        // A user viewing their own reviews gets no comment button; equals is called on the current
        // user's uri, so a null extra simply counts as not matching.
        if (AppContext.getCurrentUser().getUri().equals(uri)){
            btn_comment.setVisibility(View.GONE);
        }else {
            btn_comment.setVisibility(View.VISIBLE);
        }
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReviewsListActivity.this,ReviewsPageActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("uri",uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void onLeftCLick() {
        finish();

    }

    @Override
    protected void onReloadClick() {
        getCommentList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than only in initView refreshes the list after ReviewsPageActivity
        // finishes a submission.
        getCommentList();
    }

    private void getCommentList() {
        // The target uri is appended with "&", so it joins whatever query string the configured
        // review URL already carries.
        String url = Config.getEachotherReviewsUrl() + "&uri=" + uri;
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Clears any earlier network-error view before parsing the new reply.
                    setLoadEmptyViewVisiable(View.GONE);
                    try {
                        JSONObject obj = json.getJSONObject("r");
                        // getJSONObject and getJSONArray throw when "r" or "rl" is missing; the
                        // catch below then leaves the list as it was.
                        int count = obj.getJSONArray("rl").length();
                        // An empty array shows the no-reviews text instead of building an adapter.
                        if (count <= 0) {
                            noReviews.setVisibility(View.VISIBLE);
                        } else {
                            noReviews.setVisibility(View.GONE);
                            reviewsList = new ArrayList<ReviewsData>();
                            JSONArray arr = obj.getJSONArray("rl");
                            for (int i = 0; i < count; i++) {

                                JSONObject jsonObj = (JSONObject) arr.get(i);
                                ReviewsData data = new ReviewsData();

                                // ts, uri, rid and c are read with get* and throw when absent,
                                // which aborts the whole parse; nm, p and sts use opt*, falling
                                // back to an empty string or 0.
                                long timestep = jsonObj.getLong("ts");
                                String Useruri = jsonObj.getString("uri");
                                int rid = jsonObj.getInt("rid");
                                String nickname = jsonObj.optString("nm");
                                String comment_content = jsonObj.getString("c");
                                data.setHeadPath(jsonObj.optString("p"));
                                data.setCertifiStatus(jsonObj.optInt("sts"));
                                data.setUri(Useruri);
                                data.setContent(comment_content);
                                data.setRid(rid);
                                data.setTimestep(timestep);
                                data.setNickname(nickname);
                                reviewsList.add(data);
                            }
                            // The adapter also receives the no-reviews view and the profile uri
                            // along with the parsed list.
                            adapter = new ReviewsListAdapter(ReviewsListActivity.this ,uri,noReviews,reviewsList);
                            reviewsListView.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int status, String msg) {
                    // The network-error view with its reload action appears only when ErrorCode
                    // has no description for the status; statuses with a known description show
                    // nothing here.
                    if (TextUtils.isEmpty(ErrorCode
                            .getErrorCodeDescription(status))) {
                        setLoadEmptyNetErr();
                        setLoadEmptyViewVisiable(View.VISIBLE);
                    }
                }
            }, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
