/*
 * Shows the details of one video meeting, passed in as the serializable "bean" extra, and turns
 * its status into the single action offered on the screen. onCreate reads the bean and the "do"
 * owner uri, binds the views, fills them from the bean and prepares a progress dialog for later
 * requests. After that, the status label's text acts as state. Clicking it either lets the host
 * start the meeting inside the allowed window, or registers the user before opening the viewer. A
 * meeting in status "2" opened by its owner instead asks whether to continue or end; ending posts
 * both a meeting status and a member status.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.VideoMeetingDetailAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.VideoMeetingListBean;
import com.quataren.exp.dialogs.LianMaiReqWindow;
import com.quataren.exp.utils.DateUtils;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.exp.widget.MyGridView;
import com.mabeijianxi.smallvideorecord2.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMeetingDetailActivity extends Activity implements View.OnClickListener {
    private TitleBar mTitles;
    private VideoMeetingListBean videoBean;
    private TextView mTitle;
    private TextView mName;
    private TextView mTime;
    private MyGridView mGridView;
    private TextView mIntroduce;
    private TextView mDocName;
    private ImageView mPlay;
    private TextView mStatus;
    private LinearLayout mLinear;
    private VideoMeetingDetailAdapter mAdapter;
    /**
     * Copied from the bean's ms. "1" and "2" each give a status label, and any other value shows
     * the play button instead.
     */
    private String status;
    private LianMaiReqWindow mConfirmDialog;
    /**
     * Created in onCreate and shown only for type 1 member updates; every reply or failure of that
     * request dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Owner uri from the "do" extra. It is forwarded to the meeting screens and, for status "2",
     * compared with the current user.
     */
    private String ownerUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_meeting_detail);
        if(getIntent()!=null){
            videoBean = (VideoMeetingListBean) getIntent().getExtras().getSerializable("bean");
            ownerUri=getIntent().getExtras().getString("do");
        }
        // initView must run first: initData writes into the views it binds, and initView already
        // reads videoBean for the grid adapter.
        initView();
        initData();
        // Made non-cancelable so the screen cannot be dismissed while updateMeetMemStatus waits
        // for a type 1 reply.
        mProgressDialog=new ProgressDialog(VideoMeetingDetailActivity.this,2003);
        mProgressDialog.setMessage("连接中，请稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void initData() {

        if (videoBean!=null&&!"".equals(videoBean)) {
            mTitle.setText("标题: "+videoBean.getMt());
            mName.setText("主讲："+videoBean.getMon());
            // meettime is a millisecond timestamp string; onClick compares the same value with
            // System.currentTimeMillis.
            mTime.setText(DateUtils.TimeStamp2Date04(Long.parseLong(videoBean.getMeettime())));
            mIntroduce.setText(videoBean.getMd());
            status = videoBean.getMs();
                // For status "1", only the meeting's host (mou) gets the styled "开始会议" label that
                // onClick acts on. Everyone else sees "会议未开始", which onClick ignores.
                if ("1".equals(status)) {
                    mPlay.setVisibility(View.GONE);
                    mStatus.setVisibility(View.VISIBLE);
                    if (videoBean.getMou().equals(AppContext.getCurrentUser().getUri())) {
                        mStatus.setBackgroundDrawable(LvshiViewUtils.shapeView(getResources().getColor(R.color.main_backgroud), 0, 0, 15));
                        mStatus.setText("开始会议");
                    }else{
                        mStatus.setText("会议未开始");
                    }
                }else if("2".equals(status)){
                    // For status "2", when the current user is the "do" owner the continue-or-end
                    // dialog appears instead of a label; everyone else gets "进入会议".
                    if(ownerUri.equals(AppContext.getCurrentUser().getUri())) {
                        onBackoffClick();
                    }else {
                        mPlay.setVisibility(View.GONE);
                        mStatus.setBackgroundDrawable(LvshiViewUtils.shapeView(getResources().getColor(R.color.main_backgroud), 0, 0, 15));
                        mStatus.setText("进入会议");
                        mStatus.setVisibility(View.VISIBLE);

                }
                } else {

                    // Any other status shows the play button, hides the label and changes the bar
                    // title to "会议详情".
                    mPlay.setVisibility(View.VISIBLE);
                    mStatus.setVisibility(View.GONE);
                    mTitles.setRightStr(new View.OnClickListener () {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, "会议详情", null, null);
                }
                // With no document name, the file row is hidden; INVISIBLE keeps its space in the
                // layout.
                if (TextUtils.isEmpty (videoBean.getMdn())) {
                    mLinear.setVisibility (View.INVISIBLE);
                }else{
                    mDocName.setText (videoBean.getMdn());
                }

        }
    }

    /**
     * Binds the header, grid, status label, play button and file row, sends their clicks to
     * onClick, and fills the grid from the bean's mp list. videoBean must already be set here.
     */
    private void initView() {

        mTitles = (TitleBar) findViewById (R.id.videoMeetingDetail_titles);

        mTitles.setRightStr(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "视频会议", null, null);
        mTitle = (TextView) findViewById(R.id.videoMeeting_heard_title);
        mName = (TextView) findViewById(R.id.videoMeeting_heard_name);
        mTime = (TextView) findViewById(R.id.videoMeeting_heard_time);
        mGridView = (MyGridView) findViewById(R.id.videoMeetingDetail_grid);
        mIntroduce = (TextView) findViewById(R.id.videoMeetingDetail_introduce);
        mDocName = (TextView) findViewById(R.id.videoMeetingDetail_fileTitle);
        mLinear = (LinearLayout) findViewById(R.id.videoMeetingDetail_fileLinear);
        mStatus = (TextView) findViewById(R.id.videoMeetingDetail_state);
        mPlay = (ImageView) findViewById(R.id.videoMeetingDetail_play);

        mLinear.setOnClickListener (this);
        mPlay.setOnClickListener(this);
        mStatus.setOnClickListener (this);
        mAdapter = new VideoMeetingDetailAdapter(videoBean.getMp(), getApplicationContext());
        mGridView.setAdapter (mAdapter);
        mAdapter.notifyDataSetChanged ();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoMeetingDetail_play:
                Intent intent1=new Intent (VideoMeetingDetailActivity.this,VideoMeetingPlayedActivity.class);
                intent1.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle1=new Bundle();
                bundle1.putSerializable ("bean",videoBean);
                intent1.putExtras (bundle1);
                startActivity(intent1);
                break;
            // The label text written by initData decides the action, so any change to those
            // strings there must be matched here.
            case R.id.videoMeetingDetail_state:
                if("开始会议".equals(mStatus.getText ().toString ().trim ())) {
                    long nowStr = System.currentTimeMillis ();
                    long bookStr = Long.parseLong (videoBean.getMeettime ());
                    // The host may start at most 600000 ms (ten minutes) before meettime. With
                    // meettime 15 minutes ahead, bookStr - nowStr is 900000, which is above the
                    // limit, so a toast is shown and nothing starts. Any later moment passes,
                    // including after meettime.
                    long pareStr = 600000L;
                    long currStr = bookStr - nowStr;
                    if (currStr > pareStr) {
                        ToastUtils.makeText (getApplicationContext (), "未到会议可开启时间");
                        return;
                    }
                    Intent intent = new Intent (VideoMeetingDetailActivity.this, VideoMettingPlayActivity.class);
                    intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle ();
                    bundle.putSerializable ("bean", videoBean);
                    bundle.putString ("do", ownerUri);
                    intent.putExtras (bundle);
                    startActivity (intent);
                    // Type 0 posts iol 1 and ijm 1 without the progress dialog or any navigation,
                    // since the host screen was already started just above.
                    updateMeetMemStatus (0, 1, 1);


                }else if("进入会议".equals (mStatus.getText ().toString ().trim ())) {
                        // Type 1 shows the progress dialog and opens WatchMeetingVideoActivity
                        // only after the server accepts iol 1 and ijm 0.
                        updateMeetMemStatus (1, 1, 0);
                }
                    break;
            case R.id.videoMeetingDetail_fileLinear:
                Intent intent=new Intent (VideoMeetingDetailActivity.this,VideoMeetingDocActivity.class);
                intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle=new Bundle();
                bundle.putSerializable ("bean",videoBean);
                intent.putExtras (bundle);
                startActivity (intent);




                break;

        }
    }

    /**
     * Posts the current user's member status for the meeting's lmid, with iol and ijm as given.
     * Type 1 shows the progress dialog and, on a "1000" reply, opens WatchMeetingVideoActivity
     * with the bean and owner; any other type only posts. Other reply codes show a failure toast.
     * The dialog is dismissed after every reply or failure, including when the reply cannot be
     * parsed.
     */
    private void updateMeetMemStatus(final int type,int iol,int ijm) {
        String url="http://api.example/exp/ModifyMeetMemberStatus.do?v=1.0.0";
        JSONObject object=new JSONObject ();
        if (type==1) {
            mProgressDialog.show ();
        }try {
            object.put ("lmid",videoBean.getLmid ());
            object.put ("meetUri", AppContext.getCurrentUser().getUri ());
            object.put ("iol",iol);
            object.put ("ijm",ijm);
            Log.e ("Tag","yq"+"---->"+object.toString ());
            HttpManager.getInstance ().post (getApplicationContext (), url, object, new IJSONCallback () {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e ("Tag","yq"+"---->"+":"+json.toString ());
                    try {
                        String c=json.getString ("c");
                        if ("1000".equals (c)) {
                            if (type==1) {
                                Intent intents = new Intent (getApplicationContext (), WatchMeetingVideoActivity.class);
                                intents.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle bundles = new Bundle ();
                                bundles.putSerializable ("bean", videoBean);
                                bundles.putString ("do", ownerUri);
                                intents.putExtras (bundles);
                                startActivity (intents);
                            }

                        }else{
                            ToastUtils.makeText (getApplicationContext (),"状态更新失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }


                }

                @Override
                public void onFailure(int errorCode,String desc) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }




    /**
     * Shown when the owner opens a meeting in status "2". "结束" posts meeting status 3 through
     * getLiveStatus and then member status 0, 0 without the progress dialog. "继续" reopens
     * VideoMettingPlayActivity with the bean, the owner and isErro "1".
     */
    private void onBackoffClick() {
        new android.app.AlertDialog.Builder(this).setCancelable(true)
                .setTitle("检测到会议异常，请选择继续会议或者结束会议")
                .setNegativeButton("结束", new DialogInterface.OnClickListener () {

                    @Override
                    public void onClick(DialogInterface arg0,int arg1) {
                       getLiveStatus(3);
                        updateMeetMemStatus(0,0,0);
                    }
                }).setPositiveButton("继续", new DialogInterface.OnClickListener () {

            @Override
            public void onClick(DialogInterface arg0,int arg1) {
                Intent intent = new Intent(getApplicationContext(), VideoMettingPlayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", videoBean);
                    bundle.putString("do", ownerUri);
                    bundle.putString("isErro","1");
                    intent.putExtras(bundle);
                    startActivity(intent);


            }
        }).show();

    }
    /**
     * Posts status s for the meeting's lmid. On a "1000" reply it shows a toast and finishes this
     * activity; other codes and failures leave the screen open.
     */
    private void getLiveStatus(int status) {
        String url= "http://api.example/exp/UpdateLiveMeetStatus.do?v=1.0.0";
        try {
            JSONObject params=new JSONObject ();
            params.put ("lmid",videoBean.getLmid ());
            params.put ("s",status);
            HttpManager.getInstance ().post (this,url,params,new IJSONCallback () {
                @Override
                public void onSuccess(JSONObject json) {
                    android.util.Log.e ("Tag","LIVE_STATUS"+json.toString ());
                    try {
                        String c=json.getString ("c");
                        if ("1000".equals (c)) {
                            ToastUtils.makeText (getApplicationContext (),"会议关闭成功");
                                finish();

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace ();
                    }
                }

                @Override
                public void onFailure(int errorCode,String desc) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace ();
        }
    }
}
