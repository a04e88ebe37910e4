/*
 * Plays a meeting stream full-screen and lets a user listed among the bean's getMp() entries join
 * as a co-streamer, with up to three small overlay surfaces for the other joined members. onCreate
 * reads the "bean" extra, and initView prepares the player so that the first surfaceCreated
 * callback can start playback of getLa(). While the activity is resumed, a broadcast receiver
 * reads the "nt" attribute of each new chat message: 26 opens the accept/refuse dialog, 27 starts
 * this user's own chat when the message targets them and then reloads the member list, and 28
 * reloads the list and removes the member who left. The receiver, the HTTP callbacks and the
 * CountDownTimer polls share rtmp, mla, mPlayingUrl, urlSurfaceMap, mapLinear and isRemoveRtmp.
 * Every server call posts or gets JSON through HttpManager, and each callback takes its success
 * branch only when the reply field "c" equals "1000".
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alivc.videochat.IVideoChatParter;
import com.alivc.videochat.SurfaceStatus;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.bean.GetJonMeetBean;
import com.quataren.exp.bean.VideoMeetingListBean;
import com.quataren.exp.bean.VideoMettingListItemBean;
import com.quataren.exp.dialogs.LianMaiReqWindow;
import com.quataren.exp.liveutils.PlayerSDKHelper;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.exp.utils.VideoMeetingError;
import com.quataren.exp.utils.VideoMeetingInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchMeetingVideoActivity extends Activity implements
        View.OnClickListener {

    /**
     * Single player wrapper for the main stream and the chat streams; every play, launch, add,
     * remove and release call in the activity goes through this instance.
     */
    private PlayerSDKHelper mSDKHelper = new PlayerSDKHelper();
    /**
     * Lifecycle state of the full-screen surface, used so that startToPlay runs only on the first
     * creation of that surface.
     */
    private SurfaceStatus mPreviewSurfaceStatus = SurfaceStatus.UNINITED;
    private SurfaceView mSurfaceView;// 观看播放视频
    private TextView mClose;// 关闭
    /**
     * Meeting data from the intent. getLmid() is sent as "lmid" in every request, and getMou() is
     * sent as both "toUri" and "cmUri".
     */
    private VideoMeetingListBean videoBean;
    /**
     * Main stream address, used by startToPlay and passed as the third argument to
     * startLaunchChat.
     */
    private String Url;
    private NewMSGReceiver msgReceiver;

    /**
     * Maps an mla string to the small surface showing it. The showChant methods fill it,
     * startLaunchChat receives it, and a leave clears it.
     */
    private Map<String, SurfaceView> urlSurfaceMap = new HashMap<>();

    /**
     * "toUri" attribute of the last received message; it selects which getMp() entry supplies rtmp
     * and mla.
     */
    private String toUri;
    private String mlaOwn;
    private String hostUrl = "";
    private String fromName;

    /**
     * Distinct toUri values seen in messages, never including the current user's URI.
     */
    private List<String> mListUri = new ArrayList<>();
    /**
     * Latest joined-member list from getJoinMeetMemeber; it is cleared and rebuilt on each
     * successful reply.
     */
    private List<GetJonMeetBean> mListJone = new ArrayList<>();
    /**
     * mListJone without the current user's entries, rebuilt for each type 27 message to decide
     * which small surfaces to fill.
     */
    List<GetJonMeetBean> listuri = new ArrayList<>();
    private List<SurfaceView> mlistChantView = new ArrayList<>();
    /**
     * mla values whose small surfaces are attached. This list is passed to removeChats on leave,
     * and it decides between showChant3 and showChant3AndChant2.
     */
    private List<String> mPlayingUrl = new ArrayList<>();

    private String mLdid;
    private String operation;
    private List<GetJonMeetBean> removeList = new ArrayList<>();
    /**
     * rtmp and mla come from the getMp() entry whose pUri matches the last toUri. A non-empty rtmp
     * is read by the close button and by getLeaveMem as "still in a chat", and rtmp is reset to ""
     * after a successful leave or after the failure dialog is confirmed.
     */
    private String rtmp;
    private String mla;
    private ProgressDialog mProgressDialog;
    private TextView mName1;
    private TextView mName2;
    private TextView mName3;

    private LinearLayout mLianMai;
    private TextView mLianMaiName;
    private ImageView mLianMaiImg;

    private LinearLayout mLinear1;
    private LinearLayout mLinear2;
    private LinearLayout mLinear3;

    /**
     * Maps an mla string to the name row (mLinear2 or mLinear3) that sits with its surface, so
     * that both can be hidden together.
     */
    private Map<String, LinearLayout> mapLinear = new HashMap<>();

    private SurfaceView mSufacechant1;
    private SurfaceView mSufacechant2;
    private SurfaceView mSufacechant3;
    private LianMaiReqWindow mDiaglog;

    /**
     * True when the current user's URI appears in getMp(); otherwise the connect button is hidden
     * in initView.
     */
    boolean isFumai = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and removes the status bar for video viewing; requestWindowFeature
        // must come before setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_watch_meeting_video);

        // Assumes the intent carries extras; "bean" supplies the meeting and "do" is stored in
        // operation.
        videoBean = (VideoMeetingListBean) getIntent().getExtras().getSerializable("bean");
        operation = getIntent().getExtras().getString("do");
        if (videoBean != null) {
            mLdid = videoBean.getLmid();
            Url = videoBean.getLa();
        }

        // The loop does not break, so if the current user matches more than one entry, the last
        // match sets mlaOwn.
        for (int i = 0; i < videoBean.getMp().size(); i++) {
            if (videoBean.getMp().get(i).getpUri().equals(AppContext.getCurrentUser().getUri())) {
                mlaOwn = videoBean.getMp().get(i).getMla();
                isFumai = true;
            }
        }

        initView();

        // The dialog is shown by LeaveMeetNotify and cannot be cancelled, so the user waits for
        // the leave request to finish.
        mProgressDialog = new ProgressDialog(this, 2003);
        mProgressDialog.setMessage("正在退出，请稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.watchVideo_bgSurface);
        mSufacechant1 = (SurfaceView) findViewById(R.id.videoMeetingPlayed_chant1);
        mSufacechant2 = (SurfaceView) findViewById(R.id.videoMeetingPlayed_chant2);
        mSufacechant3 = (SurfaceView) findViewById(R.id.videoMeetingPlayed_chant3);
        mLinear1 = (LinearLayout) findViewById(R.id.videoMeetingPlayed_chant1Linear);
        mLinear2 = (LinearLayout) findViewById(R.id.videoMeetingPlayed_chant2Linear);
        mLinear3 = (LinearLayout) findViewById(R.id.videoMeetingPlayed_chant3Linear);
        mName1 = (TextView) findViewById(R.id.videoMeetingPlayed_chant1Name);
        mName2 = (TextView) findViewById(R.id.videoMeetingPlayed_chant2Name);
        mName3 = (TextView) findViewById(R.id.videoMeetingPlayed_chant3Name);
        mClose = (TextView) findViewById(R.id.videoMeetingPlayed_close);
        mClose.setOnClickListener(this);
        // The player must be initialised before the surface callback is added, because
        // surfaceCreated calls startToPlay on this helper.
        mSDKHelper.initPlayer(getApplicationContext(),
                mPlayerErrorListener, mPlayerInfoListener);// 初始化SDK


        // 设置预览视频SurfaceView的回调
        mSurfaceView.getHolder().addCallback(
                mPreviewCallback);
        mLianMai = (LinearLayout) findViewById(R.id.watchVideo_lianmai);
        mLianMai.setOnClickListener(this);
        mLianMaiImg = (ImageView) findViewById(R.id.watchVideo_lianmaiImg);
        mLianMaiName = (TextView) findViewById(R.id.watchVideo_lianmaiMsg);
        // Users who are not meeting participants get no connect button, so onClick never sends a
        // connect request for them.
        if (!isFumai) {
            mLianMai.setVisibility(View.GONE);
        }
        // Puts the three small surfaces above the full-screen SurfaceView so that they are drawn
        // over the main video.
        mSufacechant1.setZOrderMediaOverlay(true);
        mSufacechant2.setZOrderMediaOverlay(true);
        mSufacechant3.setZOrderMediaOverlay(true);

        mlistChantView.add(mSufacechant2);
        mlistChantView.add(mSufacechant3);
    }


    private SurfaceHolder.Callback mPreviewCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("Tag", "LiveActivity-->Preview surface created");
            // Only the first creation starts playback. Trace: created sets CREATED, surfaceChanged
            // sets CHANGED, destroyed sets DESTROYED, and a later creation sets RECREATED without
            // calling startToPlay again; resumption after that goes through onResume's
            // mSDKHelper.resume().
            if (mPreviewSurfaceStatus == SurfaceStatus.UNINITED) {
                mPreviewSurfaceStatus = SurfaceStatus.CREATED;
                // 启动视频预览
                mSDKHelper.startToPlay(Url, mSurfaceView);
            } else if (mPreviewSurfaceStatus == SurfaceStatus.DESTROYED) {
                mPreviewSurfaceStatus = SurfaceStatus.RECREATED;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Log.e("Tag", "LiveActivity-->Preview surface changed");
            // Any size or format change overwrites the state, so after the first layout the state
            // is CHANGED, not CREATED.
            mPreviewSurfaceStatus = SurfaceStatus.CHANGED;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("Tag", "LiveActivity-->Preview surface destroyed");
            mPreviewSurfaceStatus = SurfaceStatus.DESTROYED;
        }
    };

    IVideoChatParter.OnErrorListener mPlayerErrorListener = new IVideoChatParter.OnErrorListener() {

        /**
         * 播放出错时提示错误信息，错误码为-1003或400时重新播放
         */
        @Override
        public boolean onError(IVideoChatParter iVideoChatParter, int what,
                               String url) {
            Log.e("Tag", "WatchLiveActivity-->error wzhat = "
                    + what + ", url = " + url);
            // Shows the message for the error code using the application context, so it does not
            // hold a reference to the activity.
            VideoMeetingError.getErrorMsg(
                    WatchMeetingVideoActivity.this.getApplicationContext(),
                    what);
            // Only these two codes restart playback, with the same Url and surface; other codes
            // are reported and nothing more.
            if (what == -1003 || what == 400) {
                Log.e("Tag", "播放超时正在重试");
                mSDKHelper.startToPlay(Url, mSurfaceView);
            }
            return true;
        }
    };

    /**
     * 播放器信息提示监听器
     */
    IVideoChatParter.OnInfoListener mPlayerInfoListener = new IVideoChatParter.OnInfoListener() {

        /**
         * 信息码为-505时通知主播并切换为断麦状态
         */
        @Override
        public boolean onInfo(IVideoChatParter iVideoChatParter,
                              int what, String url) {
            Log.e("Tag", "WatchLiveActivity-->info what = " + what
                    + ", url = " + url);
            VideoMeetingInfor.getVideoMeetingInfo("Tag", what);
            // After accessMeet is posted, the close button is shown and the label becomes "断麦", so
            // the next tap on the connect button takes onClick's leave branch.
            if (what == -505) {
                dismissAnchorListDialog();
                accessMeet();
                mClose.setVisibility(View.VISIBLE);
                mLianMaiName.setText("断麦");
                mLianMaiImg.setImageResource(R.drawable.lianmai_false);
            }
            return true;
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player and unregisters the receiver, so chat messages are handled only while
        // the activity is in the foreground.
        mSDKHelper.pause();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a new receiver on each resume, and onPause unregisters that same instance;
        // priority 50 orders it among receivers of the same new-message broadcast action.
        mSDKHelper.resume();
        //接收消息
        msgReceiver = new NewMSGReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager
                .getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(50);
        registerReceiver(msgReceiver, intentFilter);
    }


    /**
     * 接收消息
     */
    private class NewMSGReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("tag", "NewNumReceiverXXXXXXXXX");
            // The broadcast carries only a message id, and the full message is loaded from the
            // chat manager; an unknown id ends the handling early.
            String msgid = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            Log.e("Tag", "onReceive msgid:" + msgid);
            Log.e("Tag", "onReceive message:" + message);
            if (message == null) {
                Log.e("Tag", " onReceive msgid is null:" + msgid);
                return;
            }
            // Both attributes default to 0 when missing, and 0 matches none of the branches below.
            int noticeType = message.getIntAttribute("nt", 0);// 通知消息类型
            int ijm = message.getIntAttribute("ijm", 0);// 请求类别

            try {
                // If reading a string attribute throws EaseMobException, the catch at the end
                // skips the rest of the handling for this message.
                toUri = message.getStringAttribute("toUri");
                boolean isExited = false;
                // The loop only checks for duplicates, so each toUri is added at most once, and
                // the current user's own URI is never added.
                for (int i = 0; i < mListUri.size(); i++) {
                    if (toUri.equals(mListUri.get(i))) {
                        isExited = true;
                    }
                }
                if (!isExited && !toUri.equals(AppContext.getCurrentUser().getUri())) {
                    mListUri.add(toUri);
                }

                Log.e("Tag", "mListUri:-->" + mListUri.toString());
                Log.e("Tag", "watch fromUri:" + toUri);
                // If no getMp() entry matches toUri, rtmp and mla keep their values from an
                // earlier message.
                for (int i = 0; i < videoBean.getMp().size(); i++) {
                    if (toUri.equals(videoBean.getMp().get(i).getpUri())) {
                        rtmp = videoBean.getMp().get(i).getRtmp();
                        mla = videoBean.getMp().get(i)
                                .getMla();
                    }
                }

                Log.e("Tag", "watch fromUri:" + rtmp + "mla" + mla);
                Log.e("Tag", "NewNumReceiver  ijm" + ijm);
                Log.e("Tag", "NewNumReceiver  numId   " + noticeType);
                if (noticeType == 26) { //主播请求连麦
                    //主播请求连麦的提示框
                    showAnchorListDialog();
                } else if (noticeType == 27) {

                    // Clears the flag so that the polling timers started by the showChant methods
                    // go back to calling addChats.
                    isRemoveRtmp = false;
                    // Runs only when the approval targets this user. It stops any current chat,
                    // then hides surface 1 (GONE and 300dp down) and restores it (VISIBLE and
                    // margin 0) before startLaunchChat pushes rtmp onto it.
                    if (toUri.equals(AppContext.getCurrentUser().getUri())) {
                        ToastUtils.makeText(getApplicationContext(), "主播同意了");

                        mSDKHelper.abortChat();
                        mSufacechant1.setVisibility(View.GONE);
                        hideSurfaceView(mSufacechant1);
                        mSufacechant1.setVisibility(View.VISIBLE);
                        showSurfaceView(mSufacechant1);
                        mSDKHelper.startLaunchChat(rtmp,
                                mSufacechant1, Url, urlSurfaceMap);
                    }
                    // Every receiver reloads the member list, so the other joined members appear
                    // in the small surfaces whether or not the approval was for this user.
                    getJoinMeetMemeber(27);

                } else if (noticeType == 28) { //有人离开连麦房间
                    // The reply to this request runs getLeaveMem, which reads removeUri; removeUri
                    // is set from "fromUri" just below.
                    getJoinMeetMemeber(28);
                    removeUri = message.getStringAttribute("fromUri");
                    if (removeUri.equals(AppContext.getCurrentUser().getUri())) {
                        // When the leaving member is this user, the flag stops the polling timers
                        // from re-adding chats.
                        isRemoveRtmp = true;
                    }

                    // A leave sent by the meeting owner (getMou) only shows a toast; this activity
                    // stays open until the user exits.
                    if (removeUri.equals(videoBean.getMou())) {
                        ToastUtils.makeText(getApplicationContext(), "主播已关闭连麦，请自行手动退出");
                    }
                    Log.e("Tag", "removeUri:" + message.getStringAttribute("fromUri"));
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
    }

    boolean isRemoveRtmp = false;
    private String removeUri;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSDKHelper != null) {
            // Stops the chat, then the main playback, then releases the player; after the release
            // the helper is not used again.
            mSDKHelper.abortChat();
            mSDKHelper.stopPlaying();
            mSDKHelper.releaseChatParter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watchVideo_lianmai: //连麦
                // Blocks repeat taps for 15 seconds. The CountDownTimer's empty onTick does
                // nothing, and onFinish makes the button clickable again.
                mLianMai.setClickable(false);
                // The branch depends on the label text: "连麦" sends a join request with ijm 1, and
                // "断麦" sets the status to iol 1, ijm 0 and posts a leave. With any other text
                // nothing is sent, but the timer still runs.
                if (mLianMaiName.getText().toString().trim().equals("连麦")) {
                    sendMeetNotify(1); //申请连麦
                } else if (mLianMaiName.getText().toString().trim().equals("断麦")) {
                    updateMeetMemStatus(1, 0);
                    LeaveMeetNotify();
                }
                new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        mLianMai.setClickable(true);
                    }
                }.start();
                break;
            case R.id.videoMeetingPlayed_close:
                // The close button stays disabled until a failure callback, a successful leave or
                // getLeaveMem turns it back on.
                mClose.setClickable(false);
                // With nothing playing and rtmp empty, updateMeetMemStatus(0, 0) is sent and its
                // success calls finish(). Otherwise iol 1 keeps the activity open and
                // LeaveMeetNotify clears rtmp, so a second tap takes the finishing path.
                if (mPlayingUrl.size() < 1) {
                    if (rtmp != null && !"".equals(rtmp)) {
                        updateMeetMemStatus(1, 0);
                        LeaveMeetNotify();
                    } else {
                        updateMeetMemStatus(0, 0);
                    }
                } else {
                    updateMeetMemStatus(1, 0);
                    LeaveMeetNotify();
                }
                break;
        }
    }

    /**隐藏拉流窗口*/
    private void hideSurfaceView(SurfaceView surfaceView) {
        Log.e("Tag", "hide SurfaceView :" + surfaceView.toString());
        // The cast requires the surface's layout params to be MarginLayoutParams; otherwise a
        // ClassCastException is thrown. Hiding moves the surface 300dp down rather than removing
        // it.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)surfaceView.getLayoutParams();
        marginLayoutParams.topMargin = LvshiViewUtils.dip2px(this, 300);
        surfaceView.requestLayout();
    }

    /**展示拉流窗口*/
    private void showSurfaceView(SurfaceView surfaceView){
        // Undoes hideSurfaceView by setting the top margin back to 0; requestLayout applies the
        // changed params.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)surfaceView.getLayoutParams();
        marginLayoutParams.topMargin = LvshiViewUtils.dip2px(this, 0);
        surfaceView.requestLayout();
    }

    /**过滤掉本机  现有的列表*/
    private void opeanOtherFuMai() {
        // Appends to listuri without clearing it, so callers clear it first; the loop then drops
        // the entries whose pUri is the current user's URI.
        listuri.addAll(mListJone);
        for (int i = 0; i < mListJone.size(); i++) {
            if (AppContext.getCurrentUser().getUri().equals(mListJone.get(i).getpUri())) {
                listuri.remove(mListJone.get(i));
            }
        }
    }


    private void accessMeet() {
        // Sends this user's access notice with the current user as fromUri and the meeting owner
        // as toUri and cmUri.
        String url = "http://api.videomeet.example/exp/AccessMeetNotify.do?v=1.0.0";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lmid", videoBean.getLmid());
            jsonObject.put("fromUri", AppContext.getCurrentUser().getUri());
            jsonObject.put("toUri", videoBean.getMou());
            jsonObject.put("cmUri", videoBean.getMou());
            HttpManager.getInstance().post(this, url, jsonObject, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("Tag", "accessMeet:" + json.toString());

                    try {
                        String c = json.getString("c");
                        // The success branch is empty. Any other "c" value, or a network failure,
                        // opens onLianMaiFailClick; a missing "c" makes getString throw, which is
                        // only logged.
                        if ("1000".equals(c)) {
                        } else {
                            onLianMaiFailClick();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    onLianMaiFailClick();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***********************
     * 请求连麦
     ************************/
    private void sendMeetNotify(final int ijm) {

        // Join request to the meeting owner; the ijm value is sent unchanged and also steers the
        // reply handling.
        String url = "http://api.videomeet.example/exp/SendMeetNotify.do?v=1.0.0";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lmid", videoBean.getLmid());
            jsonObject.put("fromUri", AppContext.getCurrentUser().getUri());
            jsonObject.put("toUri", videoBean.getMou());
            jsonObject.put("cmUri", videoBean.getMou());
            jsonObject.put("ijm", ijm);
            HttpManager.getInstance().post(getApplicationContext(), url, jsonObject, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("Tag", "sendMeetNotify" + json.toString());

                    try {
                        String c = json.getString("c");
                        // With ijm 2 there is no success toast. After a non-"1000" reply or a
                        // network failure, ijm 2 calls this method again, so such a request
                        // repeats until a "1000" reply arrives.
                        if ("1000".equals(c)) {
                            if (ijm != 2) {
                                ToastUtils.makeText(getApplicationContext(), "连麦邀请已发送");
                            }
                        } else {
                            ToastUtils.makeText(getApplicationContext(), json.getString("d") + "send");
                            if (ijm == 2) {
                                sendMeetNotify(2);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    ToastUtils.makeText(getApplicationContext(), desc);
                    if (ijm == 2) {
                        sendMeetNotify(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 展现AnchorList
     * 主播请求连麦提示框
     */
    private void showAnchorListDialog() {

        // The dialog and its two click handlers are created once and reused for later type 26
        // messages.
        if (mDiaglog == null) {
            mDiaglog = LianMaiReqWindow.newInstance("主播请求连麦",
                    "接受", "拒绝", "");
            mDiaglog.setOnAgreeClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On accept, surface 1 is restored and the chat is launched with the rtmp from
                    // the last message, then the status is set to iol 1, ijm 1.
                    showSurfaceView(mSufacechant1);
                    mSufacechant1.setVisibility(View.VISIBLE);

                    Log.e("Tag", "rtmp---->" + rtmp);
                    mSDKHelper.startLaunchChat(rtmp,
                            mSufacechant1, Url, urlSurfaceMap);
                    dismissAnchorListDialog();
                    updateMeetMemStatus(1, 1);
                }
            });

            mDiaglog.setOnRefuseClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAnchorListDialog();
                }
            });
        }
        // The check stops a second type 26 message from showing the already visible dialog again.
        if (!mDiaglog.isVisible()) {
            mDiaglog.show(getFragmentManager(),
                    LianMaiReqWindow.class.getName());
        }
    }

    /**
     * 关闭AnchorList
     */
    private void dismissAnchorListDialog() {

        if (mDiaglog != null) {
            mDiaglog.dismiss();
        }
    }

    /**
     * Reports this user's status: iol 0 on a "1000" reply finishes the activity, and iol 1 leaves
     * it open. Any other reply shows a failure toast.
     */
    private void updateMeetMemStatus(final int iol, final int ijm) {
        String url = "http://api.videomeet.example/exp/ModifyMeetMemberStatus.do?v=1.0.0";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lmid", videoBean.getLmid());
            jsonObject.put("meetUri", AppContext.getCurrentUser().getUri());
            jsonObject.put("iol", iol);
            jsonObject.put("ijm", ijm);
            Log.e("Tag", "yq---updateMeetMemStatus->" + jsonObject.toString());
            HttpManager.getInstance().post(getApplicationContext(), url, jsonObject, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("Tag", "yq--updateMeetMemStatus---json-->:" + json.toString());
                    try {
                        String c = json.getString("c");
                        if ("1000".equals(c)) {
                            if (iol == 0) {
                                finish();
                            }
                        } else {
                            ToastUtils.makeText(getApplicationContext(), "退出状态更新失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    // A network failure shows a message and lets the close button be tapped again.
                    ToastUtils.makeText(getApplicationContext(), "退出状态更新失败");
                    mClose.setClickable(true);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getJoinMeetMemeber(final int type) {
        // getLmid() must parse as an int, or Integer.parseInt throws before any request is sent;
        // the query asks for members with iol=1 and ijm=1.
        String url = "http://api.videomeet.example/exp/GetJoinMeetMemeber.do?v=1.0.0&lmid="
                + Integer.parseInt(videoBean.getLmid()) + "&iol=1&ijm=1";
        HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "json--->" + json.toString());

                try {
                    String c = json.getString("c");
                    if ("1000".equals(c)) {
                        // The list is replaced on each success. Missing fields become "" through
                        // optString, and the key "Lmcid" is read with a capital L.
                        mListJone.clear();
                        JSONArray jmm = json.optJSONArray("jmm");

                        for (int i = 0; i < jmm.length(); i++) {
                            JSONObject mJsonPlus = jmm.optJSONObject(i);
                            GetJonMeetBean mGetJoneBean = new GetJonMeetBean();
                            mGetJoneBean.setLmcid(mJsonPlus.optString("Lmcid"));
                            mGetJoneBean.setStreamName(mJsonPlus.optString("streamName"));
                            mGetJoneBean.setMla(mJsonPlus.optString("mla"));
                            mGetJoneBean.setAppName(mJsonPlus.optString("appName"));
                            mGetJoneBean.setMra(mJsonPlus.optString("mra"));
                            mGetJoneBean.setPn(mJsonPlus.optString("pn"));
                            mGetJoneBean.setPp(mJsonPlus.optString("pp"));
                            mGetJoneBean.setpUri(mJsonPlus.optString("pUri"));
                            mListJone.add(mGetJoneBean);
                        }

                        // Looks up the display name for the current mla; the last match wins.
                        for (int i = 0; i < videoBean.getMp().size(); i++) {
                            if (mla != null && mla.equals(videoBean.getMp().get(i).getMla())) {
                                fromName = videoBean.getMp().get(i).getPn();
                            }
                        }

                        // For type 27 the others list picks the layout: one member goes to surface
                        // 2. With two members, if any playing mla is already in the list, only the
                        // newer one is added on surface 3; otherwise both are placed. Example:
                        // playing ["a"] and listuri mlas ["a","b"] gives showChant3 with "b".
                        // Other sizes change nothing.
                        if (type == 27) {
                            listuri.clear();
                            opeanOtherFuMai();
                            Log.e("Tag", "listuri---->" + listuri.toString());
                            if (listuri.size() == 1) {
                                showChant2();
                            } else if (listuri.size() == 2) {
                                boolean isChant2 = false;
                                for (int i = 0; i < mPlayingUrl.size(); i++) {
                                    String mla = mPlayingUrl.get(i);
                                    for (int j = 0; j < listuri.size(); j++) {
                                        if (mla.equals(listuri.get(j).getMla())){
                                            isChant2 = true;
                                        }
                                    }
                                }

                                if (isChant2) {
                                    showChant3();
                                } else {
                                    showChant3AndChant2();
                                }
                            }

                        } else if (type == 28) {
                            getLeaveMem();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String desc) {
            }
        });
    }

    /**
     * Expects listuri to hold one entry; with more, the loop keeps the last entry's mla and name
     * and maps every entry's mla to mLinear2.
     */
    private void showChant2(){
        String name = "";
        String mla = "";
        for (int i = 0; i < listuri.size(); i++) {
            mla = listuri.get(i).getMla();
            mapLinear.put(mla, mLinear2);
            name = listuri.get(i).getPn();
        }
        showSurfaceView(mSufacechant2);
        mSufacechant2.setVisibility(View.VISIBLE);
        mPlayingUrl.add(mla);
        urlSurfaceMap.put(mla, mSufacechant2);
        mLinear2.setVisibility(View.VISIBLE);
        mName2.setText(name);
        final String finalMla = mla;
        // Polls for about 60 seconds, with a tick roughly every 10 seconds, re-adding the chat for
        // this mla while isRemoveRtmp is false; a true flag skips the tick but not the timer.
        new CountDownTimer(60000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("Tag", "isRemoveRtmp:" + isRemoveRtmp);
                if (!isRemoveRtmp) {
                    // A new local map holding only this mla and surface 2 is passed, rather than
                    // the urlSurfaceMap field.
                    HashMap<String, SurfaceView> urlSurfaceMap = new HashMap<>();
                    urlSurfaceMap.put(finalMla,
                                mSufacechant2);
                    mSDKHelper.addChats(urlSurfaceMap);

                    Log.e("Tag", "" + (millisUntilFinished / 1000)); //每隔10秒掉一次接口
                }
            }

            @Override
            public void onFinish() {
                Log.e("Tag", "6次都请求完了");
            }
        }.start();
    }

    private void showChant3() {
        // Assumes the newly joined member is the last entry of listuri and gives it surface 3 and
        // mLinear3.
        String mla = listuri.get(listuri.size() -1).getMla();
        mapLinear.put(mla, mLinear3);
        String name = listuri.get(listuri.size() -1).getPn();
        showSurfaceView(mSufacechant3);
        mSufacechant3.setVisibility(View.VISIBLE);
        mPlayingUrl.add(mla);
        urlSurfaceMap.put(mla, mSufacechant3);
        Log.e("Tag", "mla3--->" + mla);
        mLinear3.setVisibility(View.VISIBLE);
        mName3.setText(name);
        final String finalMla = mla;
        // Same 60-second, 10-second-interval addChats poll as showChant2, for surface 3 only.
        new CountDownTimer(60000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isRemoveRtmp) {
                    HashMap<String, SurfaceView> urlSurfaceMap = new HashMap<>();
                    urlSurfaceMap.put(finalMla,
                            mSufacechant3);
                    mSDKHelper.addChats(urlSurfaceMap);
                    Log.e("Tag", "" + (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                Log.e("Tag", "6次都请求完了");
            }
        }.start();
    }

    private void showChant3AndChant2() {
        String name = "";
        String name2 = "";
        // This local map shadows the field and collects only the two new pairs, which are then
        // merged into the field with putAll.
        HashMap<String, SurfaceView> urlSurfaceMap = new HashMap<>();
        String perName = mName2.getText().toString();
        Log.e("Tag", "mName2" + perName);
        Log.e("Tag", "it is me");
        for (int i = 0; i < listuri.size(); i++) {
            // Entry 0 goes to surface 2 and mName2, and entry 1 goes to surface 3 and mName3. The
            // loop writes the mla field, so afterwards mla holds the second entry's value.
            if (i == 0) {
                name = listuri.get(i).getPn();
                mName2.setText(name);
                mla = listuri.get(i).getMla();
                urlSurfaceMap.put(mla, mSufacechant2);
                mapLinear.put(mla, mLinear2);
            } else if (i == 1) {
                name2 = listuri.get(i).getPn();
                mName3.setText(name2);
                mla = listuri.get(i).getMla();
                urlSurfaceMap.put(mla,
                        mSufacechant3);
                mapLinear.put(mla, mLinear3);
            }
            mPlayingUrl.add(mla);
        }
        WatchMeetingVideoActivity.this.urlSurfaceMap.putAll(urlSurfaceMap);
        Log.e("Tag", "name2" + name + "name3:" + name2);
        mSufacechant2.setVisibility(View.VISIBLE);
        mSufacechant3.setVisibility(View.VISIBLE);
        showSurfaceView(mSufacechant3);
        showSurfaceView(mSufacechant2);
        mLinear3.setVisibility(View.VISIBLE);
        mLinear2.setVisibility(View.VISIBLE);

        final HashMap<String, SurfaceView> finalUrlSurfaceMap = urlSurfaceMap;
        // Polls with both pairs in one addChats call, at the same timing as the single-surface
        // methods.
        new CountDownTimer(60000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isRemoveRtmp) {
                    mSDKHelper.addChats(finalUrlSurfaceMap);
                    Log.e("Tag", "" + (millisUntilFinished / 1000));
                    Log.e("Tag", "urlSurfaceMap" + WatchMeetingVideoActivity.this.urlSurfaceMap.toString());
                }
            }

            @Override
            public void onFinish() {
                Log.e("Tag", "6次都请求完了");

            }
        }.start();
    }
    
    private void getLeaveMem() {
        Log.e("Tag", "yq---->" + mPlayingUrl.toString());
        Log.e("Tag", "yq----->" + mListJone.toString());
        Log.e("Tag", "yq----->" + rtmp);

        // Acts only while rtmp is non-empty, so a leave message that arrives after this user has
        // already left, or before any rtmp was set, does nothing.
        if (rtmp != null && !"".equals(rtmp)) {
            // When this user is the one leaving: set iol 1, ijm 0, stop the own chat, remove every
            // attached chat, hide all three surfaces and their name rows, and reset the button to
            // "连麦".
            if (removeUri.equals(AppContext.getCurrentUser().getUri())) {
                updateMeetMemStatus(1, 0);
                mSDKHelper.abortChat();
                mSufacechant1.setVisibility(View.GONE);
                mSufacechant2.setVisibility(View.GONE);
                mSufacechant3.setVisibility(View.GONE);
                Log.e("Tag", "mPlayingUrl--->" + mPlayingUrl.toString());
                mSDKHelper.removeChats(mPlayingUrl);
                hideSurfaceView(mSufacechant1);
                hideSurfaceView(mSufacechant2);
                hideSurfaceView(mSufacechant3);
                mClose.setClickable(true);
                mPlayingUrl.clear();
                mLinear2.setVisibility(View.GONE); mLinear3.setVisibility(View.GONE);
                urlSurfaceMap.clear();
                for (String in : urlSurfaceMap.keySet()) {
                    Log.e("Tag", "remove:" + in);
                    for (int i = 0; i < mListJone.size(); i++) {
                        hideSurfaceView(urlSurfaceMap.get(in));
                        urlSurfaceMap.get(in)
                                .setVisibility(View.GONE);
                        mapLinear.get(in).setVisibility(View.GONE);
                    }
                }
                mLianMai.setVisibility(View.VISIBLE);
                mLianMaiImg.setImageResource(R.drawable.video_connect);
                mLianMaiName.setText("连麦");
                
            } else {

                // When someone else leaves: collect the mla of each getMp() entry whose pUri
                // equals removeUri, remove those chats, and hide the matching surfaces and name
                // rows.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < videoBean.getMp().size(); i++) {
                    if (removeUri.equals(videoBean.getMp().get(i).getpUri())) {
                        list.add(videoBean.getMp().get(i).getMla());
                    }
                }
                Log.e("Tag", "removeList:" + removeList.toString());
                Log.e("Tag", "list:" + list.toString());
                mSDKHelper.removeChats(list);
                for (String in : urlSurfaceMap.keySet()) {
                    Log.e("Tag", "remove:" + in);
                    for (int i = 0; i < list.size(); i++) {
                        if (in.equals(list.get(i))) {
                            mPlayingUrl.remove(in);
                            hideSurfaceView(urlSurfaceMap.get(in));
                            urlSurfaceMap.get(in)
                                    .setVisibility(View.GONE);
                            mapLinear.get(in).setVisibility(View.GONE);
                        }
                    }
                }
                // The keys are removed after the loop, because removing them from the key set
                // while iterating it would throw ConcurrentModificationException.
                urlSurfaceMap.keySet().removeAll(list);
                mLianMai.setVisibility(View.VISIBLE);
            }
        }

    }

    /**用户主动点击推出时, 清空操作*/
    private void LeaveMeetNotify() {
        // Shows the non-cancellable dialog until either callback dismisses it.
        mProgressDialog.show();
        String url = "http://api.videomeet.example/exp/LeaveMeetNotify.do?v=1.0.0";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lmid", videoBean.getLmid());
            jsonObject.put("fromUri", AppContext.getCurrentUser().getUri());
            jsonObject.put("toUri", videoBean.getMou());
            jsonObject.put("cmUri", videoBean.getMou());
            HttpManager.getInstance().post(getApplicationContext(), url, jsonObject, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    mProgressDialog.dismiss();
                    mClose.setClickable(true);
                    Log.e("Tag", "LeaveMeetNotify:" + json.toString());
                    // optString gives "" when "c" is missing, which takes the failure branch
                    // instead of throwing.
                    String c = json.optString("c");
                    if (!"1000".equals(c)) {
                        mClose.setClickable(true);
                        mProgressDialog.dismiss();
                        ToastUtils.makeText(getApplicationContext(), "退出连麦失败，请重试");
                    } else {
                        // Emptying rtmp makes the close button and getLeaveMem treat this user as
                        // no longer in a chat. The steps below tear down every surface, the chat
                        // and the playing lists, and set the button back to "连麦".
                        rtmp = "";
                        mSDKHelper.abortChat();
                        mSufacechant1.setVisibility(View.GONE);
                        mSufacechant2.setVisibility(View.GONE);
                        mSufacechant3.setVisibility(View.GONE);
                        Log.e("Tag", "mPlayingUrl--->" + mPlayingUrl.toString());
                        mSDKHelper.removeChats(mPlayingUrl);
                        hideSurfaceView(mSufacechant1);
                        hideSurfaceView(mSufacechant2);
                        hideSurfaceView(mSufacechant3);
                        mClose.setClickable(true);
                        mLianMai.setVisibility(View.VISIBLE);
                        mLianMaiName.setText("连麦");
                        mLianMaiImg.setImageResource(R.drawable.video_connect);
                        mPlayingUrl.clear();
                        urlSurfaceMap.clear();
                        mLinear2.setVisibility(View.GONE); mLinear3.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    mClose.setClickable(true);
                    mProgressDialog.dismiss();
                    ToastUtils.makeText(getApplicationContext(), desc);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLianMaiFailClick() {
        // Only surface 1 and this user's chat are torn down here; surfaces 2 and 3 keep their
        // visibility.
        new AlertDialog.Builder(this).setCancelable(true)
                .setTitle("通知主播播放失败，请退出重试")
                .setPositiveButton("确认结束", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        rtmp = "";
                        mSDKHelper.abortChat();
                        mSufacechant1.setVisibility(View.GONE);
                        Log.e("Tag", "mPlayingUrl--->" + mPlayingUrl.toString());
                        mSDKHelper.removeChats(mPlayingUrl);
                        hideSurfaceView(mSufacechant1);
                        mLianMai.setVisibility(View.VISIBLE);
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends iol 0, whose "1000" reply calls finish(); the key event is also passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateMeetMemStatus(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

}
