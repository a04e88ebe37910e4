/*
 * Shows a team ranking screen with three tabs: visits, likes and consultations. Each tab click
 * changes the header background and runs a loader. The loader clears the shared list, sends a GET
 * request keyed by the current user's uid, and fills the list from the response's "li" array. It
 * then looks for the entry whose name equals the "expName" intent extra and shows that entry's
 * rank, count and avatar in a separate row. A sequence counter drops any reply that arrives after
 * a newer tab has been chosen.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;
import com.quataren.exp.adapter.TeamRankAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.data.TeamRankData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：StudioTeamRankActivity
 * 功能描述 ：律所团队排名
 */
public class StudioTeamRankActivity extends FragmentActivity implements View.OnClickListener {
    private String TAG = "ChatActivity";
    /**
     * Kept so the anonymous HTTP callbacks can pass this activity as the adapter's context.
     */
    private StudioTeamRankActivity mActivity = this;
    /**
     * Read once when the activity is created; share() takes the uid for its target URL from it.
     */
    private AppUser currentUser = AppContext.getCurrentUser();
    private TextView tvVisit;   //团队排名访问次数
    private ListView teamRankListView;
    private TextView tvLikeClickNo;
    private LinearLayout teamRankTopll, expRankInfo;
    private TextView tvConsultation, tvMyRankNum, tvRankLsName, tvRankNo, rankInfoNull;
    private RelativeLayout expMyRank;
    private SimpleDraweeView headImg;

    /**
     * One list is shared by all three tabs: each loader clears it and refills it, and every
     * adapter built here wraps this same instance.
     */
    private List<TeamRankData> teamRankDatas = new ArrayList<TeamRankData>();
    /**
     * Each loader increments this, and each reply compares against it; only the reply for the
     * latest request may touch the list or views.
     */
    private int requestSeq;
    private TeamRankAdapter adapter;
    /**
     * The name matched against each ranking entry to find the row shown in the "my rank" area.
     */
    private String expName;
    private UMShare umShare;
    private String mHeadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_team_rank);
        // The launching intent must carry extras with "expName": getExtras() is dereferenced here,
        // and every successful reply calls expName.equals, so a missing value fails at one of
        // those points.
        expName=getIntent().getExtras().getString("expName");
        initView();

    }

    private void initView() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.team_rank_title);
        mTitle.setTitleStr("团队排名", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudioTeamRankActivity.this.finish();
            }
        });
        teamRankTopll = (LinearLayout) findViewById(R.id.team_rank_top_ll);
        rankInfoNull = (TextView) findViewById(R.id.rank_info_null);
        tvVisit = (TextView) findViewById(R.id.team_rank_visit);
        tvVisit.setOnClickListener(this);
        tvLikeClickNo = (TextView) findViewById(R.id.team_rank_like_click_no);
        expRankInfo = (LinearLayout) findViewById(R.id.rank_info);
        expMyRank = (RelativeLayout) findViewById(R.id.my_self_rank_info);
        tvLikeClickNo.setOnClickListener(this);
        tvConsultation = (TextView) findViewById(R.id.team_rank_consultation);
        tvConsultation.setOnClickListener(this);

        tvRankLsName = (TextView) findViewById(R.id.team_rank_ls_name);
        tvRankNo = (TextView) findViewById(R.id.team_rank_text);
        tvMyRankNum = (TextView) findViewById(R.id.steam_rank_num);
        headImg = (SimpleDraweeView) findViewById(R.id.team_rank_avatar_sdv);

        teamRankListView = (ListView) findViewById(R.id.team_rank_listview);
        // Zero divider height removes the gap between ranking rows.
        teamRankListView.setDividerHeight(0);
        // Opens the screen on the visit tab by running the same path as a tap on it, so it also
        // sets the header background and starts the first request.
        onClick(tvVisit);



    }

    @Override
    public void onClick(View view) {
        // The three tabs differ only in header drawable and loader; any other view id does
        // nothing.
        switch (view.getId()) {
            case R.id.team_rank_visit:
                teamRankTopll.setBackgroundResource(R.drawable.bg_rank_visit);
                getVisitNum();
                break;
            case R.id.team_rank_like_click_no:
                teamRankTopll.setBackgroundResource(R.drawable.bg_rank_like_click);
                getLikeClickNum();
                break;
            case R.id.team_rank_consultation:
                teamRankTopll.setBackgroundResource(R.drawable.bg_rank_consultation);
                getConsultationNum();
                break;
            default:
                break;
        }
    }

    private void getVisitNum() {
        // Captured before the request so the callback can tell whether a newer tab click has
        // happened since.
        final int seq = ++requestSeq;
        // Clearing now and notifying the existing adapter empties the visible list at once,
        // instead of showing the previous tab's rows until the reply arrives.
        if (teamRankDatas.size() > 0) {
            teamRankDatas.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        try {
            HttpManager.getInstance().get(this, "http://api.lawapp.example/exp/GetDeptVisitNum.do?v=1.0.0&di=" + AppContext.getCurrentUser().getUid(), new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Example: tap visits (seq 1), then likes (seq 2); if the visit reply arrives
                    // last, 1 != 2 and it returns without adding rows to the list the likes loader
                    // now owns.
                    if (seq != requestSeq) {
                        return;
                    }
                    //团队排名的数据
                    Log.e("Tag", "fangwen--->" + json.toString());
                    try {
                        // A reply without "li" throws JSONException; the catch below skips the
                        // rest of the parsing, and the list stays empty.
                        JSONArray object = json.getJSONArray("li");
                        // An empty array shows the "no ranking" text and hides the ranking block,
                        // including the "my rank" row inside it.
                        if (object.length() == 0) {
                            rankInfoNull.setVisibility(View.VISIBLE);
                            expRankInfo.setVisibility(View.GONE);
                        } else {
                            expRankInfo.setVisibility(View.VISIBLE);
                            rankInfoNull.setVisibility(View.GONE);
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject obj = object.getJSONObject(i);
                                TeamRankData teamRank = new TeamRankData();
                                // optString and optInt return "" and 0 for missing keys, so an
                                // entry without "n" or "ct" is still added, with an empty name or
                                // a zero count.
                                teamRank.setName(obj.optString("n"));
                                teamRank.setPortrait(obj.optString("p"));
                                teamRank.setCount(obj.optInt("ct"));
                                teamRank.setEg(obj.optString("eg"));
                                teamRankDatas.add(teamRank);
                            }
                            boolean isContaint = false;
                            // If the name appears more than once, each match overwrites the labels
                            // and avatar, so the last match is what is shown.
                            for (TeamRankData data : teamRankDatas) {
                                if (expName.equals(data.getName())) {
                                    isContaint = true;
                                    expRankInfo.setVisibility(View.VISIBLE);
                                    tvRankLsName.setText(data.getName());
                                    // The rank is the list position plus one. If the list is [A,
                                    // B, C] and expName equals C, indexOf gives 2 and the label
                                    // shows 3.
                                    tvRankNo.setText(String.valueOf(teamRankDatas.indexOf(data) + 1));
                                    tvMyRankNum.setText(String.valueOf(data.getCount()));
                                    setLeftHeadImage(data.getPortrait());
                                }
                            }
                            // The "my rank" row appears only when some entry's name matched
                            // expName.
                            if (isContaint) {
                                expMyRank.setVisibility(View.VISIBLE);
                            } else {
                                expMyRank.setVisibility(View.GONE);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A new adapter is built after every accepted reply, even after a parse error,
                    // so the list view always shows the current contents of teamRankDatas.
                    adapter = new TeamRankAdapter(mActivity, teamRankDatas);
                    teamRankListView.setAdapter(adapter);
                }

                @Override
                public void onFailure(int code, String description) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getVisitNum, using the like-count endpoint and its own sequence number.
     */
    private void getLikeClickNum() {
        final int seq = ++requestSeq;
        if (teamRankDatas.size() > 0) {
            teamRankDatas.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        try {
            HttpManager.getInstance().get(this, "http://api.lawapp.example/exp/GetDeptRaiseNum.do?v=1.0.0&di=" + AppContext.getCurrentUser().getUid(), new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (seq != requestSeq) {
                        return;
                    }
                    //团队排名的数据
                    try {
                        // Uses the same entry keys (n, p, ct, eg) and the same "li" array as the
                        // visit reply.
                        JSONArray object = json.getJSONArray("li");
                        if (object.length() == 0) {
                            rankInfoNull.setVisibility(View.VISIBLE);
                            expRankInfo.setVisibility(View.GONE);
                        } else {
                            rankInfoNull.setVisibility(View.GONE);
                            expRankInfo.setVisibility(View.VISIBLE);
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject obj = object.getJSONObject(i);
                                TeamRankData teamRank = new TeamRankData();
                                teamRank.setName(obj.optString("n"));
                                teamRank.setPortrait(obj.optString("p"));
                                teamRank.setCount(obj.optInt("ct"));
                                teamRank.setEg(obj.optString("eg"));
                                teamRankDatas.add(teamRank);
                            }
                            boolean isContaint = false;
                            for (TeamRankData data : teamRankDatas) {
                                if (expName.equals(data.getName())) {
                                    isContaint = true;
                                    expRankInfo.setVisibility(View.VISIBLE);
                                    tvRankLsName.setText(data.getName());
                                    tvRankNo.setText(String.valueOf(teamRankDatas.indexOf(data) + 1));
                                    tvMyRankNum.setText(String.valueOf(data.getCount()));
                                    setLeftHeadImage(data.getPortrait());
                                }
                            }
                            if (isContaint) {
                                expMyRank.setVisibility(View.VISIBLE);
                            } else {
                                expMyRank.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter = new TeamRankAdapter(mActivity, teamRankDatas);
                    // Called on a fresh adapter just before it is attached; the attached adapter
                    // is what makes the list view draw the rows.
                    adapter.notifyDataSetChanged();
                    teamRankListView.setAdapter(adapter);
                }

                @Override
                public void onFailure(int code, String description) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getVisitNum, using the consultation-count endpoint.
     */
    private void getConsultationNum() {
        final int seq = ++requestSeq;
        if (teamRankDatas.size() > 0) {
            teamRankDatas.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        try {
            HttpManager.getInstance().get(this, "http://api.lawapp.example/exp/GetDeptConsultNum.do?v=1.0.0&di=" + AppContext.getCurrentUser().getUid(), new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // The stale-reply check guards against any earlier tab's request, not only
                    // this tab's earlier requests.
                    if (seq != requestSeq) {
                        return;
                    }
                    //团队排名的数据
                    try {
                        JSONArray object = json.getJSONArray("li");
                        if (object.length() == 0) {
                            rankInfoNull.setVisibility(View.VISIBLE);
                            expRankInfo.setVisibility(View.GONE);
                        } else {
                            rankInfoNull.setVisibility(View.GONE);
                            expRankInfo.setVisibility(View.VISIBLE);
                            for (int i = 0; i < object.length(); i++) {
                                JSONObject obj = object.getJSONObject(i);
                                TeamRankData teamRank = new TeamRankData();
                                teamRank.setName(obj.optString("n"));
                                teamRank.setPortrait(obj.optString("p"));
                                teamRank.setCount(obj.optInt("ct"));
                                teamRank.setEg(obj.optString("eg"));
                                teamRankDatas.add(teamRank);
                            }
                            boolean isContaint = false;
                            for (TeamRankData data : teamRankDatas) {
                                if (expName.equals(data.getName())) {
                                    isContaint = true;
                                    expRankInfo.setVisibility(View.VISIBLE);
                                    tvRankLsName.setText(data.getName());
                                    tvRankNo.setText(String.valueOf(teamRankDatas.indexOf(data) + 1));
                                    tvMyRankNum.setText(String.valueOf(data.getCount()));
                                    setLeftHeadImage(data.getPortrait());
                                }
                            }
                            if (isContaint) {
                                expMyRank.setVisibility(View.VISIBLE);
                            } else {
                                expMyRank.setVisibility(View.GONE);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter = new TeamRankAdapter(mActivity, teamRankDatas);
                    adapter.notifyDataSetChanged();
                    teamRankListView.setAdapter(adapter);
                }

                @Override
                public void onFailure(int code, String description) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the matched entry's portrait into the avatar. GstoneUtil turns the portrait value into
     * a Uri, and ResizeOptions(100, 100) asks Fresco to decode at about that size rather than at
     * full resolution.
     */
    private void setLeftHeadImage(String portrait) {
        ImageRequest imgRequest = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(portrait)).
                setResizeOptions(new ResizeOptions(100, 100)).build();
        //创建一个可以设置Fresco加载图片的DraweeController
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imgRequest).setOldController(headImg.getController()).build();
        //设置使用Fresco加载图片的DraweeController
        headImg.setController(controller);
        // A 1:1 aspect ratio keeps the avatar square whatever size the image decodes to.
        headImg.setAspectRatio(1f);
    }

    /**
     * Builds a share of this user's card. The image comes from mHeadPath and falls back to the app
     * icon URL; the target page carries the current user's uid.
     */
    public void share() {
        if (TextUtils.isEmpty("")) {
            Toast.makeText(this, "抱歉，分享失败", Toast.LENGTH_SHORT).show();
            return;
        } else {
            umShare = new UMShare(this, 0);
            String imgUrl;
            imgUrl = "http://media.lawapp.example/" + mHeadPath;

            // When mHeadPath is empty, the media-host prefix alone would make an unusable image
            // URL, so the app icon URL is used in its place.
            if (TextUtils.isEmpty(mHeadPath)) {
                imgUrl = Config.getAppIconUrl();
            }
            String targetUrl = "http://share.lawapp.example/common/appPages/prayandcomments.html?ownUri=e"
                    + currentUser.getUid() + "&status=1";
            String shareContent= "的律云开门名片";

            String title= "我在【在线法律】平台提供法律服务，欢迎在线咨询！";
            // The same target URL is given both to the share content and to the image built by
            // makeUmImage.
            umShare.setShareContent(shareContent, title, targetUrl, umShare.makeUmImage(getApplicationContext(), imgUrl, "", "", targetUrl, 100f));
            umShare.share();
        }

    }


}
