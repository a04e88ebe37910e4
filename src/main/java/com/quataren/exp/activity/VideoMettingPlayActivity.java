/*
 * Runs the host side of a live video meeting: it previews and publishes the local camera through
 * PublisherSDKHelper and shows up to three co-host streams in three small SurfaceView slots.
 * Meeting data comes from a serialized VideoMeetingListBean in the launching intent, and server
 * calls go through HttpManager. Chat-SDK broadcasts handled by NewNumReceiver drive joins,
 * requests and leaves, chosen by the message attribute nt. Slot views move between free lists and
 * maps keyed by a participant's mla. The recorder starts only once the preview surface exists, and
 * the 开启/关闭 text of mBackOff decides whether tapping it publishes or ends the meeting.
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
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alivc.videochat.IVideoChatHost;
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
import com.quataren.exp.dialogs.AnchorListDialog;
import com.quataren.exp.dialogs.LianMaiReqWindow;
import com.quataren.exp.liveutils.PublisherSDKHelper;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.common.utils.TextUtil;
import com.quataren.exp.utils.VideoMeetingError;
import com.quataren.exp.utils.VideoMeetingInfor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the controls registered in initView, and onClick dispatches on
 * the view id. Most state is kept in fields that are shared by the broadcast receiver, the SDK
 * callbacks and the HTTP callbacks.
 */
public class VideoMettingPlayActivity extends Activity implements View.OnClickListener{

    private ImageView mBeauty;

    private SurfaceView surfaceView;
    private ImageView mCamOrientation;
    /**
     * Follows the preview surface lifecycle. Only the move from UNINITED to CREATED in
     * surfaceCreated initialises the recorder and starts the preview. onResume resumes the SDK
     * only after this field has left UNINITED, so a resume that comes before the first surface
     * does not touch an uninitialised recorder.
     */
    private SurfaceStatus mPreviewSurfaceStatus = SurfaceStatus.UNINITED;
    /**
     * One helper instance handles preview, publishing, beauty, camera switching and the co-host
     * chats. onDestroy stops and releases it.
     */
    private PublisherSDKHelper mSDKHelper = new PublisherSDKHelper();
    private MediaRecorder mRecorders = new MediaRecorder();
    private TextView mBackOff;
    private Chronometer mChronometer;
    private VideoMeetingListBean videoBean;
    /**
     * Push address read from the bean's getRa(). It is passed to startPublishStream only when a
     * status-2 update gets a "1000" answer.
     */
    private String URL;
    private TextView mTitle;
    private ImageView mLeftBack;

    /**
     * mixAppName and mixStreamName are copied by the receiver from the participant whose pUri
     * matches the latest message sender. reqInvit sends them, so they always describe the most
     * recent sender that matched.
     */
    private String mixAppName;
    private String mixStreamName;
    private NewNumReceiver numReceiver;
    private String fromName;
    /**
     * Sender URI of the most recent chat message. removeChant with type "1" uses it to work out
     * which co-host left.
     */
    private String fromUri;

    /**
     * Set to true when the status-2 update succeeds and publishing starts. The connect button
     * refuses to open the invitation list until then.
     */
    private boolean isPLaying = false;
    /**
     * mla values of the co-hosts counted as connected. Its size caps invitations at three, and
     * when it is empty, accepting a request sends the mix "start" before "add".
     */
    private List<String> mListIsPlayingUrl = new ArrayList<>();
    /**
     * mChantViewList through mCloseViewList are the free-slot pools and run in parallel: index i
     * in each of the five lists belongs to the same slot. showChantPlay takes index 0 of every
     * list, and removeChant appends a freed slot at the end.
     */
    private List<SurfaceView> mChantViewList = new ArrayList<>();
    private List<LinearLayout> mLinearViewList = new ArrayList<>();
    private List<TextView> mNameViewList = new ArrayList<>();
    private List<TextView>  mStatusViewList = new ArrayList<>();
    private List<ImageView> mCloseViewList = new ArrayList<>();

    /**
     * The same slot views, keyed by the mla of the co-host using the slot. A slot is meant to be
     * either in the free lists above or in these maps.
     */
    private Map<String, SurfaceView> mChantViewListUable = new HashMap<>();
    private Map<String,LinearLayout> mLinearViewListUable = new HashMap<>();
    private Map<String,TextView>  mNameViewListUable = new HashMap<>();
    private Map<String,TextView> mStatusViewListUable = new HashMap<>();
    private Map<String,ImageView> mCloseViewListUable = new HashMap<>();

    private SurfaceView mSufacechant1;
    private SurfaceView mSufacechant2;
    private SurfaceView mSufacechant3;
    private LinearLayout mLinear1;
    private LinearLayout mLinear2;
    private LinearLayout mLinear3;

    private TextView mName1;
    private TextView mName2;
    private TextView mName3;

    private TextView mStatus1;
    private TextView mStatus2;
    private TextView mStatus3;

    private ImageView close1;
    private ImageView close2;
    private ImageView close3;

    private FrameLayout mFrame1;
    private FrameLayout mFrame2;
    private FrameLayout mFrame3;


    /**
     * Members loaded by the no-argument getJoinMeetMemeber on the recovery path. Entries are
     * appended and the list is never cleared.
     */
    private List<GetJonMeetBean> mListJone = new ArrayList<>();
    /**
     * Maps mla to the surface that launchChats renders that co-host into. showChantPlay adds
     * entries and removeChant removes them.
     */
    private Map<String,SurfaceView> mapPlayChant = new HashMap<>();
    /**
     * Comes from the intent extra "do" and is used as fromUri when sendMeetNotify sends an
     * invitation.
     */
    private String senderUri;
    /**
     * Set from the sender of an nt 28 message. While it is non-empty, the next showChantPlay only
     * clears it and opens no window; removeChant also resets it to "".
     */
    private String removeUri;

    private ImageView mConnect;

    /**
     * countChant1 to countChant3 hold one entry per stream error reported for mla1, mla2 or mla3.
     * The error listener retries while a list has fewer than six entries and reports on the sixth.
     * A list is cleared when that co-host is relaunched or removed.
     */
    private List<String> countChant1 = new ArrayList<>();
    private List<String> countChant2 = new ArrayList<>();
    private List<String> countChant3 = new ArrayList<>();
    private List<String> listLianmaiDialog = new ArrayList<>();
    private List<String> listLianmaiErrorDialog = new ArrayList<>();
    /**
     * Queue of names of co-hosts whose incoming request is still unanswered. Its head is the one
     * shown in the request dialog.
     */
    private List<String> listLianmaiReq = new ArrayList<>();
    /**
     * Queue of mla values waiting for the connection-failure dialog, with no duplicates. Its head
     * is the one on screen.
     */
    private List<String> listLianmaiError = new ArrayList<>();

    /**
     * mla1 to mla3 hold the mla of the first three participants in the bean. The error listener
     * uses them to pick which retry counter applies.
     */
    private String mla1;
    private String mla2;
    private String mla3;
    private boolean isRun = false;
    private String mLdid;
    /**
     * A non-empty "isErro" extra makes onCreate take the reconnect path.
     */
    private String isError;

    /**
     * Participant list from the bean. The anchor-list item tag and the ids passed to
     * showConfirmLianMaiDialog and sendMeetNotify are indexes into it.
     */
    private List<VideoMettingListItemBean> mBean = new ArrayList<>();

    /**
     * mListJoneUnMeeting and mListJoneMeeting are filled by the first and second response of the
     * two-step member query. Both are handed to the anchor list dialog.
     */
    private List<GetJonMeetBean> mListJoneUnMeeting = new ArrayList<>();
    private List<GetJonMeetBean> mListJoneMeeting = new ArrayList<>();

    private LianMaiReqWindow mDiaglog1;
    private String mNameDialog1;
    private LianMaiReqWindow mDiaglog2;
    private String mNameDialog2;
    private LianMaiReqWindow mDiaglog3;
    private String mNameDialog3;
    private LianMaiReqWindow mRemoveDialog;
    private AnchorListDialog mAnchorListDialog;
    /**
     * mla values passed to abortChat. It is cleared before each fill.
     */
    private List<String> mListAbortChant = new ArrayList<>();
    private LianMaiReqWindow mConfirmDialog;

    private LianMaiReqWindow mLianMaiErrorDialog;

    /**
     * Tells which step of the two-request member chain a response belongs to: 0 means idle, 1 is
     * the ijm "0" list and 2 is the ijm "1" list. Every end or error of the chain sets it back to
     * 0.
     */
    int selectCount = 0;
    /**
     * Counts accessMeet resends. It is reset to 0 just before each fresh acceptance.
     */
    int accessMeetRetries = 0;

    /**
     * Sender URIs already shown through an nt 27 message. Three entries block new incoming
     * requests, and a repeated sender is turned away with a toast.
     */
    private List<String> mListFromUri = new ArrayList<>();

    /**
     * mla of the slot picked in showRemoveListDialog. The dialog's confirm handler reads it later.
     */
    String removemla;
    private boolean isPlayingRemove =false;
    private ProgressDialog mProgressDialog;
    /**
     * The mla currently being handled, shared by the receiver, getJoinMeetMemeber, the error
     * dialog and showChantPlay. showChantPlay keys the slot by this field, so callers set it right
     * before calling.
     */
    private String mla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException. That is why the content view is set only after the window flags
        // and the no-title feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_metting_play);
        mRecorders.setAudioSource(MediaRecorder.AudioSource.MIC);

        // Listens for the chat SDK's new-message broadcast at priority 50 for as long as the
        // activity lives. onDestroy unregisters it.
        numReceiver = new NewNumReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        intentFilter.setPriority(50);
        registerReceiver(numReceiver, intentFilter);

        if (getIntent() != null) {
            // Precondition: the intent carries extras holding a serializable VideoMeetingListBean
            // under "bean". Almost every later method reads videoBean.
            videoBean = (VideoMeetingListBean)getIntent().getExtras().getSerializable("bean");
            URL = videoBean.getRa();
            mLdid = videoBean.getLmid();
            mBean = videoBean.getMp();
            senderUri = getIntent().getExtras().getString("do");
            isError = getIntent().getExtras().getString("isErro");

            // Copies the mla of the first three participants into mla1 to mla3. Participants past
            // the third get no error counter. With two participants, mla3 stays null.
            for (int i = 0; i < videoBean.getMp().size(); i++) {
               if (i == 0) {
                   mla1 = videoBean.getMp().get(0).getMla();
                   mNameDialog1 = videoBean.getMp().get(0).getPn();

               }
               if (i ==1) {
                   mla2 = videoBean.getMp().get(1).getMla();
                   mNameDialog2 = videoBean.getMp().get(0).getPn();

               }
               if (i ==2 ) {
                   mla3 = videoBean.getMp().get(2).getMla();
                   mNameDialog3 = videoBean.getMp().get(0).getPn();
               }
            }
            Log.e("Tag","mla1:" + mla1);
            Log.e("Tag","mla2:" + mla2);
            Log.e("Tag","mla3:" + mla3);
        }


        initView();

        // Registered after initView so that surfaceView is already assigned. Recorder set-up and
        // preview wait for surfaceCreated.
        surfaceView.getHolder().addCallback(mPreviewCallback);

        // Reconnect path. The label becomes 关闭 so that tapping it or pressing back ends the
        // meeting. A status-2 update restarts publishing if the answer is "1000", and the member
        // query reattaches the co-hosts who are still in the meeting.
        if (null != isError && !"".equals(isError)) {

            mBackOff.setText("关闭");
            ToastUtils.makeText(getApplicationContext(),"3秒后自动重连");
            getLiveStatus(2);
            getJoinMeetMemeber();
        }
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.videoMetting_play_suvBg);
        mSufacechant1 = (SurfaceView) findViewById(R.id.videoMeetingPlay_chant1);
        mSufacechant2 = (SurfaceView) findViewById(R.id.videoMeetingPlay_chant2);
        mSufacechant3 = (SurfaceView) findViewById(R.id.videoMeetingPlay_chant3);

        mCamOrientation = (ImageView) findViewById(R.id.videoMeetingPlay_oritation);
        mChronometer = (Chronometer) findViewById(R.id.videoMeeting_chronoTime);


        mLeftBack = (ImageView) findViewById(R.id.transeparent_title_left);
        mTitle = (TextView) findViewById(R.id.transeparent_title_text);
        mBackOff = (TextView) findViewById(R.id.videoMeeting_backoff);

        mBeauty = (ImageView) findViewById(R.id.videoMeetingPlay_beauty);

        close1 = (ImageView) findViewById(R.id.videoMeetingPlay_chant1Delete);
        close2 = (ImageView) findViewById(R.id.videoMeetingPlay_chant2Delete);
        close3 = (ImageView) findViewById(R.id.videoMeetingPlay_chant3Delete);

        mLinear1 = (LinearLayout) findViewById(R.id.videoMeetingPlay_chant1Linear);
        mLinear2 = (LinearLayout) findViewById(R.id.videoMeetingPlay_chant2Linear);
        mLinear3 = (LinearLayout) findViewById(R.id.videoMeetingPlay_chant3Linear);

        mName1 = (TextView) findViewById(R.id.videoMeetingPlay_chant1Name);
        mName2 = (TextView) findViewById(R.id.videoMeetingPlay_chant2Name);
        mName3 = (TextView) findViewById(R.id.videoMeetingPlay_chant3Name);

        mStatus1 = (TextView) findViewById(R.id.videoMeetingPlay_chant1Status);
        mStatus2 = (TextView) findViewById(R.id.videoMeetingPlay_chant2Status);
        mStatus3 = (TextView) findViewById(R.id.videoMeetingPlay_chant3Status);

        mConnect = (ImageView) findViewById(R.id.videoMeetingPlay_connect);

        // Draws the three slot surfaces above the main preview SurfaceView. Without this, the
        // z-order of overlapping SurfaceViews is undefined and a slot can vanish behind the
        // preview.
        mSufacechant1.setZOrderMediaOverlay(true);
        mSufacechant2.setZOrderMediaOverlay(true);
        mSufacechant3.setZOrderMediaOverlay(true);

        // The order in which slots are added to these lists is the order they are handed out: slot
        // 1, then 2, then 3.
        mChantViewList.add(mSufacechant1);
        mChantViewList.add(mSufacechant2);
        mChantViewList.add(mSufacechant3);

        mNameViewList.add(mName1);
        mNameViewList.add(mName2);
        mNameViewList.add(mName3);

        mLinearViewList.add(mLinear1);
        mLinearViewList.add(mLinear2);
        mLinearViewList.add(mLinear3);

        mStatusViewList.add(mStatus1);
        mStatusViewList.add(mStatus2);
        mStatusViewList.add(mStatus3);

        mCloseViewList.add(close1);
        mCloseViewList.add(close2);
        mCloseViewList.add(close3);

        mConnect.setOnClickListener(this);

        mCamOrientation.setOnClickListener(this);
        mBackOff.setOnClickListener(this);
        mBeauty.setOnClickListener(this);
        mLeftBack.setOnClickListener(this);

        // The dialog cannot be cancelled by back or by an outside touch. It stays on screen until
        // a sendMeetNotify callback dismisses it.
        mProgressDialog = new ProgressDialog(this, 2003);
        mProgressDialog.setMessage("正在链接，请稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Resuming before the first surfaceCreated would reach a recorder that initRecorder has
        // not set up yet.
        if (mPreviewSurfaceStatus != SurfaceStatus.UNINITED) {
            mSDKHelper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSDKHelper.pause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoMeetingPlay_chant1Delete:
                // Each close button stays disabled while its remove dialog is open. Refusing the
                // dialog, or any LeaveMeetNotify response, enables all three again.
                close1.setClickable(false);
                showRemoveListDialog(close1);
                break;
            case R.id.videoMeetingPlay_chant2Delete:
                close2.setClickable(false);
                showRemoveListDialog(close2);
                break;

            case R.id.videoMeetingPlay_chant3Delete:
                close3.setClickable(false);
                showRemoveListDialog(close3);
                break;
            case R.id.videoMeetingPlay_beauty:
                mSDKHelper.switchBeauty();
                break;
            case R.id.videoMeetingPlay_connect:

                // An invite is refused until publishing has started, and also once three mla
                // values count as connected. For example, with [A, B, C] in mListIsPlayingUrl the
                // limit toast appears.
                if (!isPLaying) {
                    ToastUtils.makeText(getApplicationContext(),"请先开始直播");
                    return;
                }
                if (mListIsPlayingUrl.size() >= 3) {
                    ToastUtils.makeText(getApplicationContext(), "连麦人数已达上限");
                    return;
                }
                // The button stays disabled until the two-step query ends or fails, so a second
                // tap cannot start a parallel chain that would confuse selectCount.
                mConnect.setClickable(false);
                getJoinMeetMemeber("1","0");

                break;
            case R.id.videoMeetingPlay_oritation:
                mSDKHelper.switchCamera();
                break;
            case R.id.videoMeeting_backoff:
                // The label is the state. 开启 asks the server for status 2, and publishing starts
                // on success. 关闭 disables the button and opens the end-meeting confirmation. The
                // label only becomes 关闭 on the reconnect path and on info type -505.
                if ("开启".equals(mBackOff.getText().toString().trim())) {
                    getLiveStatus(2);
                } else if ("关闭".equals(mBackOff.getText().toString().trim())) {
                    mBackOff.setClickable(false);
                    onBackoffClick();
                }
                break;
            case R.id.transeparent_title_left:
                // While the label is 关闭, the title back arrow asks before ending the meeting.
                // Otherwise it just closes the screen and sends no leave notification.
                if (mBackOff.getText().toString().trim().equals("关闭")) {
                    onBackoffClick();
                } else {
                    finish();
                }
                break;
        }


    }


    /**
     * Loads the invitation list with two chained GETs. The first response, sent with ijm "0",
     * fills mListJoneUnMeeting and at once requests ijm "1". The second fills mListJoneMeeting,
     * enables connect again, resets selectCount and opens the anchor list. A code other than
     * "1000", a JSON error or a failure sets the counter to 0 and enables the button, so the next
     * tap starts again from step one.
     */
    private void getJoinMeetMemeber(String iol,String ijm) {
        String url = "http://meeting.example/exp/GetJoinMeetMemeber.do?v=1.0.0&lmid="
                + videoBean.getLmid() + "&iol="+ iol +"&ijm=" + ijm ;

        HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "json--->" + json.toString());
                try {
                    String c = json.getString("c");
                    if ("1000".equals(c)) {

                        // Example: the first "1000" response moves the counter from 0 to 1 and
                        // takes the first branch. The reply to the follow-up request moves it to 2
                        // and takes the second branch.
                        selectCount ++;

                        if (selectCount == 1) {
                            mListJoneUnMeeting.clear();
                            JSONArray array = json.optJSONArray("jmm");
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.optJSONObject(i);
                                GetJonMeetBean bean = new GetJonMeetBean();
                                bean.setLmcid(object.optString("Lmcid"));
                                bean.setStreamName(object.optString("streamName"));
                                bean.setMla(object.optString("mla"));
                                bean.setAppName(object.optString("appName"));
                                bean.setMra(object.optString("mra"));
                                bean.setPn(object.optString("pn"));
                                bean.setPp(object.optString("pp"));
                                bean.setpUri(object.optString("pUri"));
                                mListJoneUnMeeting.add(bean);
                            }

                            getJoinMeetMemeber("1","1");

                        }else if (selectCount == 2) {
                            mListJoneMeeting.clear();
                            JSONArray array = json.optJSONArray("jmm");
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject object = array.optJSONObject(i);
                                GetJonMeetBean bean = new GetJonMeetBean();
                                bean.setLmcid(object.optString("Lmcid"));
                                bean.setStreamName(object.optString("streamName"));
                                bean.setMla(object.optString("mla"));
                                bean.setAppName(object.optString("appName"));
                                bean.setMra(object.optString("mra"));
                                bean.setPn(object.optString("pn"));
                                bean.setPp(object.optString("pp"));
                                bean.setpUri(object.optString("pUri"));
                                mListJoneMeeting.add(bean);
                            }

                            mConnect.setClickable(true);
                            selectCount = 0;

                            showAnchorListDialog(mListJoneUnMeeting,mListJoneMeeting);

                        }
                    } else {
                        selectCount = 0;
                        mConnect.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    selectCount = 0;
                    mConnect.setClickable(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                        selectCount = 0;
                        mConnect.setClickable(true);
            }
        });

    }

    /**
     * Asks before ending the meeting. Confirming sends LeaveMeetNotify for the current user, and
     * only a "1000" answer stops publishing and closes the screen. Cancelling only closes the
     * dialog, so mBackOff, disabled by onClick, stays disabled.
     */
    private void onBackoffClick() {
        new AlertDialog.Builder(this).setCancelable(true).setTitle("会议一旦结束将不能再开启")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确认结束", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        LeaveMeetNotify(AppContext.getCurrentUser().getUri());

                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the co-host chats, then publishing, then the recorder. abortChat gets null here
        // and in LeaveMeetNotify, while removeChant passes a list of mla values.
        if (mSDKHelper != null) {
            mSDKHelper.abortChat(null);
            mSDKHelper.stopPublish();
            mSDKHelper.releaseRecorder();
        }
        if (numReceiver != null)
            unregisterReceiver(numReceiver);
    }

    /**
     * Posts the meeting id with status s. Only status 2 with a "1000" answer has any effect: it
     * restarts the chronometer from zero, publishes to URL and sets isPLaying. Any other status,
     * answer or failure is ignored apart from logging.
     */
    private void getLiveStatus(final int status) {
        String url = "http://meeting.example/exp/UpdateLiveMeetStatus.do?v=1.0.0";
        try {
            JSONObject params = new JSONObject();
            params.put("lmid", mLdid);
            params.put("s", status);
            HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("Tag","LIVE_STATUS" +json.toString());
                    try {
                        String c = json.getString("c");
                        if ("1000".equals(c) && status == 2) {
                            mChronometer.setBase(SystemClock.elapsedRealtime());
                            mChronometer.start();
                            mSDKHelper.startPublishStream(URL);
                            isPLaying = true;
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds mla to the error queue unless it is already there. The dialog opens only if the queue
     * holds exactly one entry afterwards and that mla still counts as playing. Example: A fails
     * six times, giving [A] and a dialog for A. B then fails, giving [A, B] and no new dialog. B's
     * dialog comes when A's is answered.
     */
    private void setErrorLianMai(String mla) {

        boolean is = false;
        if (listLianmaiError.size() < 1) {
            listLianmaiError.add(mla);
        } else {
            for (int i = 0; i < listLianmaiError.size(); i++) {
                if (mla.equals(listLianmaiError.get(i))) {
                    is = true;
                }
            }
            if (!is) {
                listLianmaiError.add(mla);
            }
        }

        if (listLianmaiError.size() < 2) {
            Log.e("Tag","--->" + mListIsPlayingUrl.toString());
            Log.e("Tag","--->" + mla);
            is = false;
            for (int i = 0; i < mListIsPlayingUrl.size(); i++) {
                if (mla.equals(mListIsPlayingUrl.get(i))) {
                    is = true;
                }
            }
            if (is) {
                showLianMaiErrorDialog(mla, listLianmaiError);
            }
        }


    }


    /************************************
     * 预览回调
     **********************************/
    private SurfaceHolder.Callback mPreviewCallback = new SurfaceHolder.Callback() {

        // Only the first creation runs initRecorder with the error and info listeners and starts
        // the preview. A creation after a destroy just records RECREATED, and the SDK is not
        // initialised again.
        public void surfaceCreated(SurfaceHolder holder) {
            Log.e("Tag", "LiveActivity-->Preview surface created");
            if (mPreviewSurfaceStatus == SurfaceStatus.UNINITED) {
                mPreviewSurfaceStatus = SurfaceStatus.CREATED;
                mSDKHelper.initRecorder(VideoMettingPlayActivity.this, onErrorVideo, onInfoVideo);
                mSDKHelper.startPreView(surfaceView);
            } else if (mPreviewSurfaceStatus == SurfaceStatus.DESTROYED) {
                mPreviewSurfaceStatus = SurfaceStatus.RECREATED;
            }

        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.e("Tag", "LiveActivity-->Preview surface changed");
            // Every size or format change replaces the status with CHANGED. After the first
            // change, onResume therefore always resumes the SDK.
            mPreviewSurfaceStatus = SurfaceStatus.CHANGED;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.e("Tag", "LiveActivity-->Preview surface destroyed");
            mPreviewSurfaceStatus = SurfaceStatus.DESTROYED;
        }
    };


    /**
     * Shows a message through VideoMeetingError for every SDK error. For types 400 and -1003, m is
     * compared with mla1 to mla3 to find the failing co-host. Each such error adds one entry to
     * that co-host's counter. Below six entries, only that stream is relaunched after ten seconds.
     * The sixth entry goes to setErrorLianMai. A seventh entry does neither until the counter is
     * cleared. Returns false.
     */
    private IVideoChatHost.OnErrorListener onErrorVideo = new IVideoChatHost.OnErrorListener() {
        @Override
        public boolean onError(IVideoChatHost iVideoChatHost, int errorType, String m) {
            Log.e("Tag", "onError:" + errorType + "======" + m);

            VideoMeetingError.getErrorMsg(getApplicationContext(), errorType);
            if (errorType == 400 || errorType == -1003) {

                if (m.equals(mla1)) {
                    countChant1.add(mla1);
                    Log.e("Tag","countChant1:" + countChant1.size());
                    if (countChant1.size() < 6) {
                        new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                Log.e("Tag","mmmmm--->" +mapPlayChant.toString() );
                                // Builds a map holding only the failing co-host's surface. If that
                                // co-host was removed during the ten-second wait, the map is empty
                                // when it reaches launchChats.
                                Map<String,SurfaceView> map = new HashMap<String, SurfaceView>();
                                for (String in: mapPlayChant.keySet()) {
                                    Log.e("Tag","in:" + in);
                                    if (in.equals(mla1)) {
                                        map.put(mla1,mapPlayChant.get(in));
                                    }
                                }
                                mSDKHelper.launchChats(map);
                            }
                        }.start();
                    } else if (countChant1.size() == 6) {
                        setErrorLianMai(mla1);
                    }

                } else if (m.equals(mla2)) {
                    countChant2.add(mla2);
                    Log.e("Tag","countChant2:" + countChant2.size());
                    if (countChant2.size() < 6) {
                        new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                Log.e("Tag","mmmmm--->" +mapPlayChant.toString() );
                                Map<String,SurfaceView> map = new HashMap<String, SurfaceView>();
                                for (String in: mapPlayChant.keySet()) {
                                    Log.e("Tag","in:" + in);
                                    if (in.equals(mla2)) {
                                        map.put(mla2,mapPlayChant.get(in));
                                    }
                                }
                                mSDKHelper.launchChats(map);
                            }
                        }.start();
                    } else if (countChant2.size() == 6) {
                        setErrorLianMai(mla2);
                    }

                } else if (m.equals(mla3)) {
                    countChant3.add(mla3);
                    Log.e("Tag","countChant3:" + countChant3.size() );
                    if (countChant3.size() < 6) {
                        new CountDownTimer(10000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                Log.e("Tag","mmmmm--->" +mapPlayChant.toString() );
                                Map<String,SurfaceView> map = new HashMap<String, SurfaceView>();
                                for (String in: mapPlayChant.keySet()) {
                                    Log.e("Tag","in:" + in);
                                    if (in.equals(mla3)) {
                                        map.put(mla3,mapPlayChant.get(in));
                                    }
                                }
                                mSDKHelper.launchChats(map);
                            }

                        }.start();
                    } else if (countChant3.size() == 6) {
                        setErrorLianMai(mla3);
                    }
                }

            }


            return false;
        }
    };

    private IVideoChatHost.OnInfoListener onInfoVideo = new IVideoChatHost.OnInfoListener() {
        @Override
        public boolean onInfo(IVideoChatHost iVideoChatHost, int infoType, String m) {
            Log.e("Tag", "onInfo:" + infoType + "======" + m);
            VideoMeetingInfor.getVideoMeetingInfo("Tag", infoType);
            // Info type -505 switches the label to 关闭, so from then on mBackOff and the back key
            // end the meeting instead of starting it.
            if (infoType == -505) {
                mBackOff.setText("关闭");
            }
            return false;
        }
    };

    private class NewNumReceiver extends BroadcastReceiver {
        /**
         * Holds the latest five-second relaunch timer. A new nt 27 message replaces the reference
         * without cancelling a timer that is still running.
         */
        CountDownTimer timer;
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("from");
            String msgid=intent.getStringExtra("msgid");
            String toUri = "";
            // The broadcast carries only the message id, so the full message is loaded from
            // EMChatManager. A message that cannot be found is only logged.
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
                Log.e("Tag","onReceive msgid:" + msgid);
                if (message == null) {
                    Log.e("Tag", " onReceive msgid is null:" + msgid );
                } else {
                    // nt picks the action and ijm is read only for nt 26. Both default to 0 when
                    // the attribute is missing, and 0 matches no branch.
                    int num = message.getIntAttribute("nt", 0);
                    int numId = message.getIntAttribute("ijm", 0);
                    Log.e("Tag", "play message:" + message.toString());
                    try {
                       fromUri = message.getStringAttribute("fromUri");
                        toUri = message.getStringAttribute("toUri");
                        // Copies the app name, stream name and display name of the participant
                        // whose pUri matches the sender. If no participant matches, the fields
                        // keep the previous sender's values.
                        for (int i = 0; i < videoBean.getMp().size(); i++) {
                           if (fromUri.equals(videoBean.getMp().get(i).getpUri())) {
                               mixAppName = videoBean.getMp().get(i).getAppName();
                               mixStreamName = videoBean.getMp().get(i).getStreamName();
                               fromName = videoBean.getMp().get(i).getPn();
                           }

                        }
                       Log.e("Tag", "play fromUri:" + fromUri + "mixAppName" + mixAppName+ "mixStreamName" + mixStreamName);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                    Log.e("Tag", "play  num" + numId);
                    Log.e("Tag", "play  numId   " + num);
                    Log.e("Tag", "fromUri  " + fromUri);
                    Log.e("Tag", "toUri  " + toUri);
                    Log.e("Tag", "fromName  " + fromName);
                    Log.e("Tag", "mixStreamName  " + mixStreamName);
                    Log.e("Tag", "mixAppName  " + mixAppName);

                    // nt 27 shows the sender's stream. The sender's mla goes into the shared mla
                    // field. A sender already in mListFromUri is turned away with a toast;
                    // otherwise the sender is recorded, the mla is put in mListIsPlayingUrl once,
                    // and a slot is taken. Five seconds later all chats in mapPlayChant are
                    // relaunched.
                    if (num == 27) {

                            //判断是否已经连麦
                            for (int i = 0; i < videoBean.getMp().size(); i++) {
                                if (fromUri.equals(videoBean.getMp().get(i).getpUri())) {
                                    mla = videoBean.getMp().get(i).getMla();
                                }
                            }
                            Log.e("Tag", "mla--->" + mla);
                            boolean isExited = false;
                            for (int i = 0; i< mListFromUri.size(); i++) {

                                if (fromUri.equals(mListFromUri.get(i))) {

                                    ToastUtils.makeText(getApplicationContext(),"连麦已经存在了");
                                    return;
                                }

                            }
                                if (!isExited) {
                                    mListFromUri.add(fromUri);
                                }

                            // Together with the loop below, this adds mla exactly once. Example:
                            // with [] it becomes [A], and the loop then finds A and adds nothing.
                            // With [B] the loop adds A, giving [B, A].
                            if (mListIsPlayingUrl.size() < 1) {
                                mListIsPlayingUrl.add(mla);
                            }
                            boolean isExitedurl = false;
                            for (int i = 0; i< mListIsPlayingUrl.size(); i++) {

                                if (TextUtils.equals(mla, mListIsPlayingUrl.get(i))) {
                                    isExitedurl = true;
                                }

                            }
                            if (!isExitedurl) {
                                mListIsPlayingUrl.add(mla);
                            }

                                showChantPlay(fromName);

                            timer = new CountDownTimer(5000,1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    Log.e("Tag","millisUntilFinished / 1000:" + millisUntilFinished / 1000);
                                }

                                @Override
                                public void onFinish() {
                                    // Clears the sender's error counter before the relaunch, so
                                    // its retries start again from zero.
                                    if (TextUtils.equals(mla, mla1)) {
                                        countChant1.clear();
                                    } else if(TextUtils.equals(mla, mla2)) {
                                        countChant2.clear();
                                    }else if (TextUtils.equals(mla, mla3)) {
                                        countChant3.clear();
                                    }

                                    mSDKHelper.launchChats(mapPlayChant);
                                }
                            }.start();

                    } else if (num == 26) {
                        //num == 26   初始化连麦请求
                        if (numId == 1) {
                            // With three senders already connected, the request is only answered
                            // with a toast. Otherwise fromName is queued once, and the dialog
                            // opens only when it is the only entry. Example: A gives [A] and a
                            // dialog. B gives [A, B] and no dialog. Answering A leaves [B], and
                            // dismissLianMaiListDialog then shows B.
                            if (mListFromUri.size() >= 3) {
                                ToastUtils.makeText(getApplicationContext(),"已达到连麦上限");
                            } else {

                                if (listLianmaiReq.size() < 1) {
                                    listLianmaiReq.add(fromName);
                                } else {
                                    boolean isEx = false;
                                    for (int i = 0; i < listLianmaiReq.size(); i++) {

                                        if (fromName.equals(listLianmaiReq.get(i))) {
                                            isEx = true;
                                        }

                                    }
                                    if (!isEx) {
                                        listLianmaiReq.add(fromName);
                                    }
                                }

                                if (listLianmaiReq.size() < 2) {

                                     showLianMaiListDialog(fromName, listLianmaiReq);

                                }

                                Log.e("Tag", "listLianmaiReq--》" + listLianmaiReq.toString());

                            }

                        }
                    } else if (num == 28) {

                        try {
                            // nt 28 comes from a co-host. Unless the sender is the current user,
                            // removeChant type "1" frees the slot of the sender found through
                            // fromUri and clears removeUri again.
                            removeUri = message.getStringAttribute("fromUri");
                            Log.e("Tag","yq---removeUri>" +removeUri);
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                        if (!removeUri.equals(AppContext.getCurrentUser().getUri())) {
                            removeChant("1","");
                        }

                    }
                }

        }
    }
    /**
     * Hides a slot by pushing its top margin down 300 dp rather than by changing its visibility.
     * showSurfaceView sets the margin back to 0. The layout params have to be MarginLayoutParams
     * or the cast fails.
     */
    private void hideSurfaceView(SurfaceView surfaceView) {
        Log.e("Tag","hide SurfaceView :" + surfaceView.toString());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)surfaceView.getLayoutParams();
        layoutParams.topMargin = LvshiViewUtils.dip2px(this, 300);
        surfaceView.requestLayout();
    }
    private void showSurfaceView(SurfaceView surfaceView) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)surfaceView.getLayoutParams();
        layoutParams.topMargin = LvshiViewUtils.dip2px(this, 0);
        surfaceView.requestLayout();
    }

    /**
     * Invites the participant at index i of mBean, sending senderUri as sender, getMou() as cmUri
     * and the given ijm. Any response closes the anchor list and the progress dialog. A "1000"
     * answer shows an invitation-sent toast, and any other code shows the server's "d" text.
     */
    private void sendMeetNotify(int i, int ijm) {
        Log.e("Tag","iii>" +i);
        String url = "http://meeting.example/exp/SendMeetNotify.do?v=1.0.0";
        JSONObject object = new JSONObject();
        try {
            object.put("lmid", videoBean.getLmid());
            object.put("fromUri", senderUri);
            object.put("toUri", mBean.get(i).getpUri());
            object.put("cmUri", videoBean.getMou());
            object.put("ijm",ijm);

            HttpManager.getInstance().post(getApplicationContext(), url, object, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    dismissAnchorListDialog();
                    mProgressDialog.dismiss();
                    try {
                        String c = json.getString("c");
                        if ("1000".equals(c)) {

                            ToastUtils.makeText(getApplicationContext(), "连麦邀请已发送");
                        } else {
                            ToastUtils.makeText(getApplicationContext(), json.getString("d"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    mProgressDialog.dismiss();
                    ToastUtils.makeText(getApplicationContext(),desc);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the shared mla field, so callers assign it first. A pending removeUri is used up here
     * and no window opens. Otherwise the first free slot is moved into the maps under mla, shown
     * with the name and 已连接, added to mapPlayChant, and the mla is added to mListIsPlayingUrl
     * once. Example: free slots [2, 3] leave [3]. With none free, only a toast appears.
     */
    private synchronized void  showChantPlay(String name) {

        Log.e("Tag","removeUri:" +removeUri);
        if (null != removeUri && !"".equals(removeUri)) {

            removeUri = "";
            ToastUtils.makeText(getApplicationContext(),"不再显示窗口");

        }else {

                if (mChantViewList.size() < 1) {
                    ToastUtils.makeText(getApplicationContext(), "无可用窗口");
                } else {



                    SurfaceView chantSurface = mChantViewList.get(0);
                    TextView tvName = mNameViewList.get(0);
                    LinearLayout mLinear = mLinearViewList.get(0);
                    TextView tvStatus = mStatusViewList.get(0);
                    ImageView imClose = mCloseViewList.get(0);

                    mChantViewList.remove(0);
                    mNameViewList.remove(0);
                    mLinearViewList.remove(0);
                    mStatusViewList.remove(0);
                    mCloseViewList.remove(0);

                    mChantViewListUable.put(mla,chantSurface);
                    mNameViewListUable.put(mla,tvName);
                    mLinearViewListUable.put(mla,mLinear);
                    mStatusViewListUable.put(mla,tvStatus);
                    mCloseViewListUable.put(mla,imClose);

                    chantSurface.setVisibility(View.VISIBLE);
                    imClose.setVisibility(View.VISIBLE);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)chantSurface.getLayoutParams();
                    layoutParams.topMargin = LvshiViewUtils.dip2px(this, 0);
                    showSurfaceView(chantSurface);

                    mLinear.setVisibility(View.VISIBLE);
                    tvName.setText(name);
                    tvStatus.setText("已连接");

                    mapPlayChant.put(mla,chantSurface);
                    if (TextUtil.isEmpty(mla)) {
                        ToastUtils.makeText(getApplicationContext(), "播放地址为空");
                    } else {
                        boolean isExited = false;
                        for (int i = 0; i < mListIsPlayingUrl.size(); i++) {
                            if (mla.equals(mListIsPlayingUrl.get(i))) {
                                isExited = true;
                            }
                        }
                        if(!isExited){
                            mListIsPlayingUrl.add(mla);
                        }
                    }
                }

        }

    }

     /**
      * Type "1" is a remote leave, where the mla is found from the current fromUri. Type "0"
      * removes the mla it is given, from the error dialog. Both send the mix "remove", drop the
      * mla from the connected lists, abort its chat and clear its error counter. If the mla holds
      * a slot, the slot is hidden and returned to the end of the free lists. Only type "1" shows a
      * leave toast.
      */
     private void removeChant(String type,String removeMla) {

        reqInvit("remove");

        mListAbortChant.clear();

        if (type.equals("1")) {
            for (int i = 0; i < videoBean.getMp().size(); i++) {
                if (fromUri.equals(videoBean.getMp().get(i).getpUri())) {
                    removeMla = videoBean.getMp().get(i).getMla();
                }

            }
            mListIsPlayingUrl.remove(removeMla);
            mListAbortChant.add(removeMla);

            mListFromUri.remove(fromUri);

        } else if (type.equals("0")) {
            mListAbortChant.add(removeMla);
           for (int i = 0; i < videoBean.getMp().size(); i++) {
               if (removeMla.equals(videoBean.getMp().get(i).getMla())) {
                   removeMla = videoBean.getMp().get(i).getMla();
                   mListFromUri.remove(videoBean.getMp().get(i).getpUri());
               }

           }
            mListIsPlayingUrl.remove(removeMla);
        }

        if (removeMla.equals(mla1)) {
            countChant1.clear();
        } else if (removeMla.equals(mla2)) {
            countChant2.clear();
        }else if (removeMla.equals(mla3)) {
            countChant3.clear();
        }
        removeUri = "";

        Log.e("Tag","mListAbortChant---removw>" +mListAbortChant.toString());
        int i = mSDKHelper.abortChat(mListAbortChant);
        Log.e("Tag","abort-->" + i);

        // Returns early when no slot is in use or the mla has no surface. The list updates and the
        // abortChat call above have already happened, and the views stay as they were.
        if (mChantViewListUable.size() < 1 || null == mapPlayChant.get(removeMla) || "".equals(mapPlayChant.get(removeMla))) {
            return;
        }else  {

            hideSurfaceView(mapPlayChant.get(removeMla));
            mapPlayChant.remove(removeMla);

            mLinearViewListUable.get(removeMla).setVisibility(View.GONE);
            mCloseViewListUable.get(removeMla).setVisibility(View.GONE);

            mListFromUri.remove(fromUri);

            // A freed slot goes to the end of the free lists. Example: slots 1 and 2 in use with
            // free [3]; removing slot 1 leaves [3, 1], so slot 3 is handed out next.
            mChantViewList.add(mChantViewListUable.get(removeMla));
            mNameViewList.add(mNameViewListUable.get(removeMla));
            mLinearViewList.add(mLinearViewListUable.get(removeMla));
            mStatusViewList.add(mStatusViewListUable.get(removeMla));
            mCloseViewList.add(mCloseViewListUable.get(removeMla));

            mChantViewListUable.remove(removeMla);
            mNameViewListUable.remove(removeMla);
            mLinearViewListUable.remove(removeMla);
            mStatusViewListUable.remove(removeMla);
            mCloseViewListUable.remove(removeMla);

            listLianmaiDialog.remove(fromName);

            if (!type.equals("0")) {

                ToastUtils.makeText(getApplicationContext(),fromName +"退出连麦");

            }
        }

    }
    /**
     * Accepts an incoming request on the server, sending getMou() as both sender and cmUri and the
     * requester as toUri. The caller runs it three seconds after acceptance, once
     * accessMeetRetries is reset. The parameter hides the fromUri field.
     */
    private void accessMeet(final String fromUri) {
        String url = "http://meeting.example/exp/AccessMeetNotify.do?v=1.0.0";
        JSONObject object = new JSONObject();
        try {
            object.put("lmid", videoBean.getLmid());
            object.put("fromUri", videoBean.getMou());
            object.put("toUri", fromUri);
            object.put("cmUri", videoBean.getMou());
            HttpManager.getInstance().post(this, url, object, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("Tag","accessMeet:" +json.toString());
                    try {
                        String c = json.getString("c");
                        if (!"1000".equals(c)) {

                            // The request is sent again, at most twice more and only while the
                            // screen is open, whenever the server code is not "1000" or the
                            // request fails.
                            if (!isFinishing() && accessMeetRetries++ < 2) {
                                accessMeet(fromUri);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {

                    // Failures and non-"1000" answers share one counter. Counter values 0 and 1
                    // allow a resend and 2 stops it, so at most three requests go out for one
                    // acceptance.
                    if (!isFinishing() && accessMeetRetries++ < 2) {
                        accessMeet(fromUri);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the mix operation opt ("start", "add" or "remove"). It sends mixAppName as both app
     * names, this meeting's stream name, and the mix stream name the receiver stored last. The
     * answer is only logged.
     */
    private void reqInvit(final String opt) {
        String url = "http://meeting.example/exp/LiveMultipleStreamMix.do?v=1.0.0";
        JSONObject object = new JSONObject();
        try {
            object.put("opt", opt);
            object.put("appName", mixAppName);
            object.put("streamName",videoBean.getStreamName());
            object.put("mixAppName", mixAppName);
            object.put("mixStreamName", mixStreamName);

            HttpManager.getInstance().post(this, url, object, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("Tag",opt + "--->" +json.toString());
                    try {
                        String c = json.getString("c");
                        if ("1000".equals(c)) {

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String desc) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the server that fromUri1 leaves: the current user when ending the meeting, or a
     * co-host picked through a close button. On "1000" for the current user, it stops the
     * chronometer, publishing, chats and recorder, then closes the screen. A co-host's "1000"
     * answer changes no slot here. Every response and failure enables the three close buttons
     * again.
     */
    private void LeaveMeetNotify(final String fromUri1) {

        String url = "http://meeting.example/exp/LeaveMeetNotify.do?v=1.0.0";
        JSONObject object = new JSONObject();
        try {
            object.put("lmid", videoBean.getLmid());
            object.put("fromUri", fromUri1);
            object.put("toUri", videoBean.getMou());
            object.put("cmUri", videoBean.getMou());

            HttpManager.getInstance().post(getApplicationContext(), url, object, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {

                    Log.e("Tag","LeaveMeetNotify:" + json.toString());
                    String c = json.optString("c");
                    json.optString("d");

                    if (!"1000".equals(c)) {
                        if (fromUri1.equals(AppContext.getCurrentUser().getUri())) {
                            mBackOff.setClickable(true);
                            ToastUtils.makeText(getApplicationContext(),"退出会议失败，请稍后重试");
                        } else {
                            ToastUtils.makeText(getApplicationContext(),"移除副麦失败，请稍后重试");
                        }
                    } else {

                        if (fromUri1.equals(AppContext.getCurrentUser().getUri())) {


                            mChronometer.stop();
                            mSDKHelper.stopPublish();
                            mSDKHelper.abortChat(null);
                            mSDKHelper.releaseRecorder();
                            // The status-3 update is sent only while the label is 关闭. finish()
                            // runs right after it without waiting for the answer.
                            if (TextUtils.equals("关闭", mBackOff.getText().toString())) {
                                getLiveStatus(3);
                            }
                            finish();
                        }
                    }
                    close1.setClickable(true);
                    close2.setClickable(true);
                    close3.setClickable(true);
                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    mBackOff.setClickable(true);
                    close1.setClickable(true);
                    close2.setClickable(true);
                    close3.setClickable(true);
                    ToastUtils.makeText(getApplicationContext(),desc);

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Used on the reconnect path. It asks directly for the ijm "1" list, and lmid has to be
     * numeric or Integer.parseInt throws NumberFormatException. Each member other than the current
     * user sets mla and takes a slot. Members beyond the free slots only get the no-window toast.
     * All chats then start with a single launchChats call.
     */
    private void getJoinMeetMemeber() {
        String url = "http://meeting.example/exp/GetJoinMeetMemeber.do?v=1.0.0&lmid="
                + Integer.parseInt(videoBean.getLmid()) + "&iol=1&ijm=1" ;

        HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "json--->" + json.toString());
                try {
                    String c = json.getString("c");
                    if ("1000".equals(c)) {

                        JSONArray array = json.optJSONArray("jmm");
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.optJSONObject(i);
                            GetJonMeetBean bean = new GetJonMeetBean();
                            bean.setLmcid(object.optString("Lmcid"));
                            bean.setStreamName(object.optString("streamName"));
                            bean.setMla(object.optString("mla"));
                            bean.setAppName(object.optString("appName"));
                            bean.setMra(object.optString("mra"));
                            bean.setPn(object.optString("pn"));
                            bean.setPp(object.optString("pp"));
                            bean.setpUri(object.optString("pUri"));
                            mListJone.add(bean);
                        }
                        Log.e("Tag", "mListJone--->" +mListJone.toString());
                        for (int i = 0; i < mListJone.size(); i++) {
                            if (!mListJone.get(i).getpUri().equals(AppContext.getCurrentUser().getUri())) {
                                mla = mListJone.get(i).getMla();
                                showChantPlay(mListJone.get(i).getPn());
                            }
                        }
                        Log.e("Tag", "getjonecant--->" + mapPlayChant.toString());
                        mSDKHelper.launchChats(mapPlayChant);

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


    private void showAnchorListDialog(List<GetJonMeetBean> beanUnMeeting,List<GetJonMeetBean> beanMeeting) {

        // The dialog and its item listener are created on first use and reused afterwards. It is
        // shown only when it is not already visible.
        if (mAnchorListDialog == null) {
            mAnchorListDialog = AnchorListDialog.newInstance(mBean,beanUnMeeting,beanMeeting);
            mAnchorListDialog.setOnItemClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The item tag is an index into mBean. Only items whose status text reads 连麦
                    // go on to the confirm dialog.
                    int i = (int) v.getTag();
                    TextView textView = (TextView) v.findViewById(R.id.videoMeetingPlay_addStatus);
                    if (textView.getText().toString().trim().equals("连麦")) {

                        dismissAnchorListDialog();

                        showConfirmLianMaiDialog(i);
                    }
                }
            });
        }
        if (!mAnchorListDialog.isVisible()) {
            mAnchorListDialog.show(getFragmentManager(), AnchorListDialog.class.getName());
        }
    }

    private void dismissAnchorListDialog() {
        if (null != mAnchorListDialog) {
            mAnchorListDialog.dismiss();
        }
    }


    /**
     * Shows the head of the request queue. Both buttons remove entry 0 and then move on to the
     * next name. On accept, the mix "start" is sent if nobody is connected, then "add". The
     * requester's pUri is looked up by name; uri stays "" if nothing matches. Three seconds later
     * accessMeet runs with a fresh retry counter.
     */
    private void showLianMaiListDialog(final String name, final List<String> list) {

        mDiaglog1 = LianMaiReqWindow.newInstance(name + "请求连麦", "接受", "拒绝", "");

        mDiaglog1.setOnAgreeClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  发起连麦请求
                list.remove(0);

                if (listLianmaiDialog.size() < 1) {
                    listLianmaiDialog.add(name);
                }
                // Example: for the first co-host, mListIsPlayingUrl is empty, so "start" and then
                // "add" go out. For later co-hosts only "add" goes out.
                if (mListIsPlayingUrl.size() == 0) {
                    reqInvit("start");
                }

                reqInvit("add");
                String uri="";
                for (int i = 0; i < videoBean.getMp().size(); i++) {
                    if (name.equals(videoBean.getMp().get(i).getPn())) {

                        uri = videoBean.getMp().get(i).getpUri();
                    }
                }

                final String finalUri = uri;
                new CountDownTimer(3000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Log.e("Tag","millisUntilFinished / 1000:" + millisUntilFinished / 1000);
                            }

                            @Override
                            public void onFinish() {
                                accessMeetRetries = 0;
                                accessMeet(finalUri);

                            }
                        }.start();
                dismissLianMaiListDialog(list);

            }
        });
        mDiaglog1.setOnRefuseClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发起拒绝连麦

                list.remove(0);
                dismissLianMaiListDialog(list);
            }
        });
        if (!mDiaglog1.isVisible()) {
            mDiaglog1.show(getFragmentManager(), LianMaiReqWindow.class.getName());
        }
    }


    /**
     * Chains the queue: after closing the dialog, the next queued name is shown. An empty list
     * ends the chain.
     */
    private void dismissLianMaiListDialog(List<String> list) {
        if (null != mDiaglog1) {
            mDiaglog1.dismiss();
        }
        if (list.size() > 0) {
            showLianMaiListDialog(list.get(0),list);
        }
    }

    /**
     * Finds the mla whose slot owns the tapped close button by scanning the occupied-slot map. It
     * then names that participant in the confirmation. Confirming sends LeaveMeetNotify for the
     * participant's pUri. Refusing enables all three close buttons again.
     */
    private void showRemoveListDialog(final ImageView close) {

     String name = "";

        mListAbortChant.clear();
        if (close.equals(close1)) {
            for (Map.Entry<String, ImageView> vo: mCloseViewListUable.entrySet()) {
                if (close1.equals(vo.getValue())) {
                    mListAbortChant.add(vo.getKey());
                    removemla = vo.getKey();
                }
            }

        } else if (close.equals(close3)) {
            for (Map.Entry<String, ImageView> vo: mCloseViewListUable.entrySet()) {
                if (close3.equals(vo.getValue())) {
                    mListAbortChant.add(vo.getKey());
                    removemla = vo.getKey();
                }
            }
        } else if (close.equals(close2)) {
            for (Map.Entry<String, ImageView> vo: mCloseViewListUable.entrySet()) {
                if (close2.equals(vo.getValue())) {
                    mListAbortChant.add(vo.getKey());
                    removemla = vo.getKey();
                }
            }
        }

        for (int i = 0; i < videoBean.getMp().size(); i++) {
            if (removemla.equals(videoBean.getMp().get(i).getMla())) {
                name = videoBean.getMp().get(i).getPn();
            }
        }

        mRemoveDialog = LianMaiReqWindow.newInstance("确定停止与" + name + "连麦吗？", "确定", "取消", "");

        mRemoveDialog.setOnAgreeClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                for (int i = 0; i < videoBean.getMp().size(); i++) {
                    if (removemla.equals(videoBean.getMp().get(i).getMla())) {
                        LeaveMeetNotify(videoBean.getMp().get(i).getpUri());
                        dismissRemoveListDialog();
                    }
                }


            }
        });
        mRemoveDialog.setOnRefuseClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismissRemoveListDialog();
                close1.setClickable(true);
                close2.setClickable(true);
                close3.setClickable(true);
            }
        });
        if (!mRemoveDialog.isVisible()) {
            mRemoveDialog.show(getFragmentManager(), LianMaiReqWindow.class.getName());
        }
    }

    private void dismissRemoveListDialog() {
        if (null != mRemoveDialog) {
            mRemoveDialog.dismiss();
        }
    }

    /**
     * id is an index into mBean. Confirming shows the progress dialog, which stays up until
     * sendMeetNotify answers, and sends the invitation with ijm 1.
     */
    private void showConfirmLianMaiDialog(final int id) {

        mConfirmDialog = LianMaiReqWindow.newInstance("确定与" + mBean.get(id).getPn() + "连麦吗？","确定","取消","");
        mConfirmDialog.setOnAgreeClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProgressDialog.show();
                sendMeetNotify(id,1);
                dismissConfirmLianMaiDialog();

            }
        });
        mConfirmDialog.setOnRefuseClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmLianMaiDialog();
            }
        });

        if (!mConfirmDialog.isVisible()) {
            mConfirmDialog.show(getFragmentManager(), LianMaiReqWindow.class.getName());
        }
    }
    private void dismissConfirmLianMaiDialog() {
        if (null != mConfirmDialog) {
            mConfirmDialog.dismiss();
        }
    }

    /**
     * Offers a reconnect for a co-host whose stream reported its sixth error, named by matching
     * mla among the participants. Both buttons remove queue entry 0 and then show the next one.
     */
    private void showLianMaiErrorDialog(final String mlaError, final List<String> list) {
        String name = null;
        boolean isPlaying = false;
        for (int i = 0; i < mListIsPlayingUrl.size(); i++) {
            if (mlaError.equals(mListIsPlayingUrl.get(i))) {

            }
            Log.e("Tag","show-->" + mlaError);
            isPlaying = true;
        }

        if (isPlaying) {

        for (int i = 0; i < videoBean.getMp().size(); i++) {
            if (mlaError.equals(videoBean.getMp().get(i).getMla())) {
                name = videoBean.getMp().get(i).getPn();
            }
        }

        mLianMaiErrorDialog = LianMaiReqWindow.newInstance(name + "连接失败，是否重新连接，如已正常，请忽略", "确定", "忽略", "");

        final String finalName = name;
        mLianMaiErrorDialog.setOnAgreeClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reconnect removes the stream with type "0", takes a slot again under mlaError,
                // and relaunches only that stream's chat.
                list.remove(0);
                removeChant("0",mlaError);
                // Must come before showChantPlay, which keys the new slot by the shared mla field.
                mla = mlaError;
                showChantPlay(finalName);

                Map<String,SurfaceView> map = new HashMap<String, SurfaceView>();
                for (String in: mapPlayChant.keySet()) {
                    Log.e("Tag","in:" + in);
                    if (in.equals(mlaError)) {
                        map.put(mlaError,mapPlayChant.get(in));
                    }
                }
                mSDKHelper.launchChats(map);
                dismissLianMaiErrorDialog(list);
            }
        });
        mLianMaiErrorDialog.setOnRefuseClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                list.remove(0);
                dismissLianMaiErrorDialog(list);
            }
        });
        if (!mLianMaiErrorDialog.isVisible()) {
            mLianMaiErrorDialog.show(getFragmentManager(), LianMaiReqWindow.class.getName());
        }
    }

    }

    /**
     * Like dismissLianMaiListDialog: it closes the current dialog and shows the next queued mla,
     * so the example queue [A, B] moves on to B once A is answered.
     */
    private void dismissLianMaiErrorDialog(List<String> list) {
        if (mLianMaiErrorDialog.isShow()) {
            mLianMaiErrorDialog.dismiss();
        }
        if (list.size() > 0) {
            showLianMaiErrorDialog(list.get(0),list);
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back event is consumed once the confirm dialog is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBackOff.getText().toString().trim().equals("关闭")) {
            onBackoffClick();
            return true;
        }

        // For any other key, or when the label is not 关闭, default handling applies. For back, that
        // closes the screen without a leave notification.
        return super.onKeyDown(keyCode, event);
    }
}
