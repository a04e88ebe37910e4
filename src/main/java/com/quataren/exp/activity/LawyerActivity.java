/*
 * Shows an expert's profile page, fetched from the server by expert id. The logged-in owner can
 * edit the avatar, the free-ask switch, work languages and service fees from it, and other users
 * can chat, call, review, share or delete the contact. initView reads the "id" extra and derives
 * eid, uri ("e" + eid) and the editable flag, then wires the views. Each onResume re-fetches the
 * profile and the latest review and registers a chat broadcast receiver, which onPause
 * unregisters. Edits are written back through saveExpertInfo, and friend add or delete goes
 * through contactsOperation; both update local tables through LocalDataManager.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.DialogStyle;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.content.PhotoPicker;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.net.NetCallback;
import com.quataren.common.storage.AvatarLoader;
import com.quataren.common.storage.LocalFile;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.UMShare;
import com.quataren.common.utils.Util;
import com.quataren.common.widget.CustomProgressDialog;
import com.quataren.common.widget.MessageDialog;
import com.quataren.exp.R;
import com.quataren.exp.adapter.LawyerServiceAdapter;
import com.quataren.exp.adapter.ReviewsAdapter;
import com.quataren.exp.config.Constant;
import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.controller.LawyerController;
import com.quataren.exp.data.ActionItem;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.data.Fee;
import com.quataren.exp.data.ReviewInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.hx.HXNotifierManager;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utils;
import com.quataren.exp.widget.PayStyleDialog;
import com.quataren.exp.widget.SelectPicPopupWindow;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.exp.widget.TitlePopup;
import com.quataren.gstonechat.util.ChatMessageUtils;
import com.quataren.imagepicker.PickOrTakeImageActivity;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 专家主页
 */
public class LawyerActivity extends GStoneBaseActivity implements ConsultationFragment.SavePraminfoListener, View.OnClickListener {
    /**
     * Request code for SelfInfoActivity. onActivityResult has no switch case for it; it is handled
     * after the switch by parsing the returned "data" JSON into updateBasicInfo.
     */
    private static final int EDIT_BASIC_INFO_REQUEST = 1;
    /**
     * Request code for IntroductionActivity; on RESULT_OK the returned "text" extra replaces the
     * overview text.
     */
    private static final int EIDT_OVERVIEW_REQUEST = 2;
    private static final int EIDT_HORNOR_REQUEST = 3;
    private static final int EXP = 3;
    /**
     * Request code for LoginWebActivity, started after a scan is finished; onActivityResult only
     * breaks on it.
     */
    private static final int LOGIN_WEB_REQUEST = 5;
    
    /**
     * Request code for PickOrTakeImageActivity; its result carries "upload_path", which
     * saveMyPhoto(String) uploads as the new avatar.
     */
    public static final int LAWYER_ACTIVITY_UPLOAD_HEAD_GOTO_PICK_REQUEST_CODE = 201;
    /**
     * Sent as the "fromWhere" extra to MyGreenStoneCircleActivity, not used as a request code
     * here.
     */
    public static final int TO_GSTONECIRCLE_REQUEST = 5;//请求到同事圈
    
    private SimpleDraweeView avator;
    private TextView nameTv;
    private TextView timeTv;
    private TextView comment_contentTv;
    private TextView goToCommentTv;
    private TextView watchAllComment;
    private TextView noComment;
    private LinearLayout rl_comment;
    private Button btn_comment;

    /**
     * This activity as a field, so anonymous listeners and callbacks can pass it where a Context
     * or Activity is needed.
     */
    private LawyerActivity mActivity = LawyerActivity.this;
    private SelectPicPopupWindow menuWindow; // 自定义弹出框类
    private CustomProgressDialog dlgLoading;
    /**
     * True only when the logged-in user's uid equals eid. It gates every edit path: avatar upload,
     * the free-ask toggle, the language picker and the basic-info editor.
     */
    private boolean editable;
    /**
     * Expert id shown on this page, taken from the "id" extra; uri is always "e" + eid.
     */
    private int eid;
    private String expName;
    private EditText tvCompany;
    private EditText tvCertNO;
    private TextView tvLanguage;
    private TextView tvMood;
    private View vBasicInfo;
    private TextView tvOverview;
    private TextView tvWinning;
    private ViewGroup listQulification;
    private TextView tvPhoneNum;
    private LinearLayout llCall;
    private TextView tvAsk;
    private TextView tvTitle;
    private TextView tv;
    private SimpleDraweeView mHeadIv;
    private TextView tvName;
    private TextView tvLevel;
    private TextView itemAsk;
    private TextView itemDocument;
    private TextView itemAgency;
    private TextView itemPrivate;
    private ImageView iv_dialog;
    private RelativeLayout mGStoneCircleRl;
    private TextView mGStoneCircleTv;
    /**
     * Display names of the languages in LanguageList, in the same order; displayLawyerHonor joins
     * them with "、" into languageListStr.
     */
    private ArrayList<String> languageStrList = new ArrayList<String>();
    /**
     * Language codes: a picker item at position i is stored as i + 1, except the last item, which
     * is stored as 99.
     */
    private ArrayList<Integer> LanguageList = new ArrayList<Integer>();
    /**
     * Joined language names for the visitor dialog; showDialog sizes its colour span from this
     * string's length.
     */
    private String languageListStr = null;
    private ViewPager pagerService;
    private LawyerServiceAdapter pagerAdapter;
    private InputMethodManager imm;
    /**
     * Width of one service tab, set once by initializeService to a quarter of the screen width;
     * the tab strip moves in steps of this.
     */
    private int itemWidth;
    private View tabStrip;
    private ArrayList<Fee> feeList;
    /**
     * Guards initializeService so the pager, its listener and its adapter are created only on the
     * first successful profile load.
     */
    private boolean serviceInit = false;
    /**
     * Expert type from the profile's "t" key; value 2 relabels two service tabs, and getExpType
     * exposes it to the fragment.
     */
    private int expertType;
    private String phoneNumber;
    /**
     * True only until the first onResume, so only the first profile load shows a loading indicator
     * and later reloads run quietly.
     */
    private boolean isShowing = true;
    private String mHeadPath;
    private TipsDialog tip_dialog;
    private ViewGroup vgReviewContainer;
    private TextView tvEmptyReview;
    /**
     * Set by displayReviews; the tvReviews click opens EvaluationActivity only when it is true.
     */
    private boolean hasReviews;
    TipsDialog tip;
    /**
     * Contact record for the shown expert, used for chat, the local buddy table and notices. It is
     * filled in by displayBasicInfo, or replaced by the "ContactInfo" extra when opened from page
     * 2.
     */
    private ContactInfo contactInfo = new ContactInfo();
    private TextView tvOperation;
    /**
     * Source page from the "fromWhere" extra, compared with the three constants below.
     * displayBasicInfo resets it to 0 after it handles the QR case, so reloads do not repeat it.
     */
    private int fromWhichPage; // fromNotify 1
                               // fromNewFriendActivity 2
                               // fromMipca 3
    private int fromNotify = 1;
    private int fromNewFriendActivity = 2;
    private int fromMipca = 3;
    /**
     * Chat and contact id of the expert, "e" + eid; for example, eid 57 gives "e57".
     */
    private String uri;
    private NewMessageBroadcastReceiver receiver;
    private LocalDataManager mLocalDataManager;
    private boolean mIsSendMsg = false;
    /**
     * True when the viewer is not the owner and Utils.checkIsFriend reports the uri as a friend.
     * It decides between the share button and the more menu that holds "delete friend".
     */
    private boolean showDeleteActionBtn = false;
    
    private TitlePopup mTitlePopup;
    
    /**
     * company, level and introduction are filled by displayBasicInfo and read by makeShareContent;
     * the empty defaults keep trim() working before the profile loads.
     */
    private String company = "";
    private String level = "";
    private String introduction = "";
    private UMShare umShare;
    /**
     * Set when the profile's "sts" is 2; passed to IntroductionActivity and the circle page.
     */
    private boolean mIsCertified = false;
    /**
     * Error code from the "error_code" extra; the value 1012 stops displayBasicInfo from inserting
     * the added-buddy notice on a QR arrival.
     */
    private int mErrorCode = 0;
    /**
     * Set on the first successful profile load. After that, failed reloads leave the shown data in
     * place instead of switching to the network-error view.
     */
    private boolean mIsFirst = false;
    /**
     * Handles the avatar popup shown to the owner. It dismisses the popup first, then either opens
     * the image picker (check_type 0) for a result with request code 201, or opens the full-size
     * avatar viewer.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.btn_take_photo:
                Intent pickIntent=new Intent(mActivity,PickOrTakeImageActivity.class);
                pickIntent.putExtra("check_type", 0);
                startActivityForResult(pickIntent,LAWYER_ACTIVITY_UPLOAD_HEAD_GOTO_PICK_REQUEST_CODE);
                break;
            case R.id.btn_pick_photo:
                IntentUtils.goAvatarPhotoViewerActivity(mActivity, 0, mHeadPath);
                break;
            }
        }
    };
    private Toast toast;
    /**
     * Handles the "delete friend" confirmation. OK dismisses the dialog and, only when the network
     * is up, sends operation 2, which contactsOperation's success branch treats as a removal.
     */
    private View.OnClickListener deleteItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_tip_cancle:
                tip_dialog.dismiss();
                break;
            case R.id.btn_tip_ok:
                tip_dialog.dismiss();
                if (AndroidUtil.isNetworkAvailable(mActivity))
                {
                    contactsOperation(2, expertType, uri, "");
                }
                break;
            }
        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState)
    {
        // The layout is inflated without a parent and returned for the base activity to use as its
        // content view.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_lawyer, null);
        return v;
    }
    @Override
    protected void initView()
    {
        // Content starts invisible and the title is fixed before any data arrives.
        setContentViewVisiable(View.INVISIBLE);
        setLeftDrawable(R.drawable.back);
        setRightTitleColor(this.getResources().getColor(R.color.gstone_gray_blue));
        setTitle("工作室");
        mLocalDataManager = LocalDataManager.getInstance(this.getApplicationContext());
        
        // With no "id" extra the page shows the current user's own profile.
        eid = getIntent().getIntExtra("id", AppContext.getCurrentUser().getUid());
        mErrorCode = getIntent().getIntExtra("error_code", 0);
        uri = "e" + eid;
        AppUser user = AppContext.getCurrentUser();
        if (user != null) {
            // Owner check: the profile is editable only when the ids match.
            editable = (user.getUid() == eid);
            if (editable)
            {
                // On the owner's own page, pending notifications of notice type 18 are cleared.
                HXNotifierManager.cancelNotiflerByNoticeType(mActivity,18);
            }
        }

        // Order matters: initialize reads editable and uri and sets showDeleteActionBtn, and
        // initTitlePopup reads showDeleteActionBtn to decide whether to add the delete item.
        initialize();
        initContactOperationBtn();
        initTitlePopup();
    }
    @Override
    protected void initData()
    {
        super.initData();
    }
    @Override
    protected void onLeftCLick()
    {
        finish();
    }

    @Override
    protected void onRightClick()
    {
        // Owner and strangers get a direct share; friends get the popup with share and delete.
        if (!showDeleteActionBtn) {
            share();
        }else {
            mTitlePopup.show(getRightView());
        }
    }

    @Override
    protected void onReloadClick()
    {
        // Retry from the error view reloads the profile, showing the loader only if no resume has
        // happened yet.
        loadLawyerInfo(isShowing);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The profile is reloaded on every resume, so edits made in child screens show on return.
        // Only the first call passes true for the loading indicator.
        loadLawyerInfo(isShowing);
        if (isShowing)
        {
            isShowing = false;
        }
        // Registered on each resume and unregistered in onPause, so chat refreshes are only
        // received while the page is in front.
        registerRefreshNewInfoReceiver();
        getCommentList();
    }
    private void initTitlePopup() {
        // Popup items keep their order: position 0 is share, and position 1 exists only for
        // friends and deletes them.
        mTitlePopup = new TitlePopup(this, -2, -2);
        mTitlePopup.addAction(new ActionItem(this, "分    享", R.drawable.icon_share));
        if (!editable && showDeleteActionBtn) {
            mTitlePopup.addAction(new ActionItem(this, "删除好友", R.drawable.icon_delete));
        }
        mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Position 0 repeats share(); position 1 also checks showDeleteActionBtn before
                // asking to delete.
                switch (position) {
                case 0://分享
                    umShare = new UMShare(LawyerActivity.this, 1);
                    // The image URL ends with mHeadPath, which displayBasicInfo or an avatar
                    // upload sets.
                    String imgUrl="http://images.example/"+mHeadPath;
                    String targetUrl=Config.getShareUrl(2, String.valueOf(eid));
                    String shareContent=makeShareContent();
                    String title=expName+"的ECLA名片";
                    umShare.setShareContent(shareContent,title, targetUrl, umShare.makeUmImage(getApplicationContext(), imgUrl, "", "", "", 100));
                    umShare.share();
                    break;
                case 1://删除好友
                    if (showDeleteActionBtn) {
                        deleteThisFriend();
                    }
                    break;
                }
            }
        });
    }
    /**
     * Builds the share text from the loaded profile. For example, company " A Co ", level
     * "Partner" and an empty introduction give "单位：A Co\n职位：Partner\n", with no intro line.
     */
    private String makeShareContent() {
        return new StringBuilder()
                    .append("单位：" + company.trim() + "\n")
                    .append("职位：" + level.trim() + "\n")
                    .append(Tools.isEmpty(introduction) ? "" : "简介：" + introduction.trim())
                    .toString();
    }
    
    /**
     * Only shows a confirmation; the delete request is sent from deleteItemsOnClick.
     */
    private void deleteThisFriend() {
        String mStr = "确定删除该好友?";
        tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, mStr, true, deleteItemsOnClick);
        tip_dialog.show();
    }

    /**
     * Builds a custom action bar layout. The title becomes "my working room" for the owner. The
     * right side shows the share text for the owner and for strangers, and the more icon for
     * friends, which opens mTitlePopup.
     */
    private void initializeActionBar() {
        Log.e("DEBUG", "uri = " + uri);
        Log.e("eid", "eid = " + eid);
        ActionBar bar = this.getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_lawyer);

        View customView = bar.getCustomView();
        tvTitle = (TextView) customView.findViewById(R.id.action_title);
        if (editable) {
            tvTitle.setText(R.string.my_workingroom);
        }
        View actionLeft = customView.findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView actionRight = (ImageView) customView.findViewById(R.id.action_right);
        actionRight.setImageResource(R.drawable.icon_action_more);
        tv = (TextView) customView.findViewById(R.id.action_right2);
        actionRight.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        tv.setText("分享");
        tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
		            share();
			}
        });
        // Three cases: owner shows the share text, friend shows only the more icon, stranger shows
        // only the share text.
        if (editable) {
            actionRight.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        } else if(showDeleteActionBtn) {
            actionRight.setVisibility(View.VISIBLE);
        }
        else{
            tv.setVisibility(View.VISIBLE);
        }
        actionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {   
                mTitlePopup.show(arg0);
            }
        });
    }

    /**
     * Binds the views and chooses visibility by owner versus visitor. It also decides
     * showDeleteActionBtn, then starts the avatar load and the reviews request. It needs eid, uri
     * and editable to be set first.
     */
    private void initialize() {
        View basicView = this.findViewById(R.id.container_basic_info);
        if (editable) {
            // The basic-info edit entry exists only for the owner; visitors never get a listener
            // on it.
            vBasicInfo = basicView.findViewById(R.id.tvBasicInfo);
            vBasicInfo.setVisibility(View.VISIBLE);
            vBasicInfo.setOnClickListener(this);
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mHeadIv = (SimpleDraweeView) basicView.findViewById(R.id.ivPhoto);
        mHeadIv.setOnClickListener(this);
        tvName = (TextView) basicView.findViewById(R.id.tvName);
        tvLevel = (TextView) basicView.findViewById(R.id.tvLevel);
        tvCompany = (EditText) basicView.findViewById(R.id.tvCompany);
        tvCertNO = (EditText) basicView.findViewById(R.id.tvCertNO);
        tvMood = (TextView) basicView.findViewById(R.id.tvMood);
        tvOverview = (TextView) basicView.findViewById(R.id.tvOverview);
        tvOverview.setOnClickListener(this);

        // 去评论
        goToCommentTv = (TextView) this.findViewById(R.id.tv_goto_comment);
        goToCommentTv.setOnClickListener(this);
        // 评论
        rl_comment = (LinearLayout) this.findViewById(R.id.rl_comment);
        btn_comment = (Button) this.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);
        avator = (SimpleDraweeView) this.findViewById(R.id.head_iv);
        nameTv = (TextView) this.findViewById(R.id.name_tv);
        timeTv = (TextView) this.findViewById(R.id.time_tv);
        comment_contentTv = (TextView) this.findViewById(R.id.tv_comment_content);
        watchAllComment = (TextView) this.findViewById(R.id.tv_watch_all_comment);
        watchAllComment.setOnClickListener(this);
        noComment = (TextView) this.findViewById(R.id.no_comment);
        
        this.findViewById(R.id.jump).setOnClickListener(this);

        // 差别
        String currentUserUri = AppContext.getCurrentUser().getUri();
        // Same owner test as editable, made by comparing uri strings. The owner cannot review
        // themselves, so the review buttons are hidden.
        if (currentUserUri.equals("e" + eid))
        { // 如果是自己
            goToCommentTv.setVisibility(View.GONE);
            btn_comment.setVisibility(View.GONE);
            noComment.setVisibility(View.VISIBLE);
        } else
        {
            goToCommentTv.setVisibility(View.VISIBLE);
            btn_comment.setVisibility(View.VISIBLE);
            noComment.setVisibility(View.GONE);
        }

        listQulification = (ViewGroup) basicView.findViewById(R.id.container_qualification);

        tvAsk = (TextView) this.findViewById(R.id.tvAsk);
        tvAsk.setOnClickListener(this);
        tvWinning = (TextView) this.findViewById(R.id.tvWinning);
        tvWinning.setOnClickListener(this);
        tvLanguage = (TextView) this.findViewById(R.id.tvLanguage);
        tvLanguage.setOnClickListener(this);

        tvName.setOnClickListener(this);
        tvLevel.setOnClickListener(this);

        iv_dialog = (ImageView) this.findViewById(R.id.iv_dialog);
        // The pay-info dialog icon is hidden for visitors and clickable only for the owner.
        if (editable == false)
        {
            iv_dialog.setVisibility(View.INVISIBLE);
        } else
        {
            iv_dialog.setOnClickListener(this);
        }
        itemAsk = (TextView) this.findViewById(R.id.itemAsk);
        itemAsk.setOnClickListener(this);
        itemDocument = (TextView) this.findViewById(R.id.itemDocument);
        itemDocument.setOnClickListener(this);
        itemAgency = (TextView) this.findViewById(R.id.itemAgency);
        itemAgency.setOnClickListener(this);
        itemPrivate = (TextView) this.findViewById(R.id.itemPrivate);
        itemPrivate.setOnClickListener(this);
        this.findViewById(R.id.tvReviews).setOnClickListener(this);

        pagerService = (ViewPager) this.findViewById(R.id.pagerService);
        vgReviewContainer = (ViewGroup) this.findViewById(R.id.item_review_container);
        tvEmptyReview = (TextView) this.findViewById(R.id.tvEmptyReview);
        tabStrip = this.findViewById(R.id.indicator);

        // Created before any profile load, so displayService and saveServiceFee always have a list
        // to work on.
        feeList = new ArrayList<Fee>();

        tvOperation = (TextView) this.findViewById(R.id.contact_operation_tv);
        llCall = (LinearLayout) this.findViewById(R.id.contact_operation_phone_call_ll);
        tvPhoneNum = (TextView) this.findViewById(R.id.contact_operation_phone_call_tv);
        // The chat and call row is for visitors only; for the owner showDeleteActionBtn is forced
        // to false.
        if (editable)
        { // 如果是自己
            tvOperation.setVisibility(View.GONE);
            llCall.setVisibility(View.GONE);
            showDeleteActionBtn = false;
        } else
        {
            tvOperation.setVisibility(View.VISIBLE);
            // Friend status is read from local data, so the more menu appears without a network
            // call.
            if (Utils.checkIsFriend(this, uri))
            {
                showDeleteActionBtn = true;
            }
        }
        tvOperation.setOnClickListener(this);
        llCall.setOnClickListener(this);

        // Uses whatever mHeadPath holds now; displayBasicInfo calls loadAvatar again once the
        // profile's "p" path is known.
        loadAvatar();
        loadReviews();
        
        mGStoneCircleRl = (RelativeLayout)this.findViewById(R.id.activity_contacts_operation_gstone_circle_rl);
        mGStoneCircleTv = (TextView)this.findViewById(R.id.activity_lawyer_gstone_circle_title_tv);
        if (editable)
        {
            mGStoneCircleTv.setText("我的同事圈");
        }
        mGStoneCircleRl.setOnClickListener(this);
        // Must run after showDeleteActionBtn is decided above, because it chooses between the
        // share title and the more icon.
        setActionBarRightView();
    }
    /**
     * Chooses the right action: owner gets the "share" title, friend gets the more icon, stranger
     * gets the "share" title. It runs again after each successful load so the view is visible.
     */
    private void setActionBarRightView() {
        this.getRightView().setVisibility(View.VISIBLE);
        if (editable) {//自己
            setRightTitle("分享");
        }else {
            if (showDeleteActionBtn) {//朋友
                setRightDrawable(R.drawable.icon_action_more);
            }else {//陌生人
                setRightTitle("分享");
            }
        }
    }
    /**
     * Reads the "fromWhere" extra. Only when it equals fromNewFriendActivity (2) is contactInfo
     * replaced by the serialized "ContactInfo" extra.
     */
    private void initContactOperationBtn()
    {
        fromWhichPage = getIntent().getIntExtra("fromWhere", 0);
        if (fromWhichPage == fromNewFriendActivity)
        {
            contactInfo = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
        }
    }

    // 专家在手机通讯录中时显示拨号按钮
    private void showCallingBtn(String phoneNumber, String name)
    {
        if (eid != AppContext.getCurrentUser().getUid())
        {
            ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
            PhonebookMgr.getPhonebookMobile(this, contacts);
            boolean is_phone_contact = false;
            for (ContactInfo ci : contacts)// 判断是否保存到手机通讯录
            {
                // The loop does not stop at the first match; any match sets the flag.
                if (ci.getPhoneNumber().equals(phoneNumber))
                {
                    is_phone_contact = true;
                }
            }
            if (is_phone_contact)
            {
                tvPhoneNum.setText(phoneNumber);
                llCall.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the reviews for this uri. It uses the length of the "rl" array as the count and its
     * first element as the newest review. For example, 3 entries set the link text to
     * "查看所有点评(3份)".
     */
    private void getCommentList()// 获取最新一条评论
    {
        if (AndroidUtil.isNetworkAvailable(mActivity))
        {
            String uri = "e" + eid;
            String url = Config.getEachotherReviewsUrl() + "&uri=" + uri;
            try
            {
                HttpManager.getInstance().get(LawyerActivity.this, url, new IJSONCallback() {
                    // Json解析
                    @Override
                    public void onSuccess(JSONObject json) {
                        int count;
                        JSONObject obj;
                        try
                        {
                            obj = json.getJSONObject("r");
                            count = obj.getJSONArray("rl").length();
                            // With no reviews, the "no comment" text shows only to the owner, and
                            // the write-review button only to visitors.
                            if (count <= 0)
                            { // 没有评论
                                if (editable)
                                {
                                    noComment.setVisibility(View.VISIBLE);
                                }
                                rl_comment.setVisibility(View.GONE);
                                // Owner test by uri, as in initialize.
                                if (!AppContext.getCurrentUser().getUri().equals("e" + eid))
                                {
                                    btn_comment.setVisibility(View.VISIBLE);
                                } else
                                {
                                    btn_comment.setVisibility(View.GONE);
                                }
                            } else
                            { // 有评论
                                noComment.setVisibility(View.GONE);
                                rl_comment.setVisibility(View.VISIBLE);
                                btn_comment.setVisibility(View.GONE);
                                JSONObject jsonObj = (JSONObject) obj.getJSONArray("rl").get(0);
                                long timestap = jsonObj.getLong("ts");
                                String name = jsonObj.optString("nm");
                                String comment_content = jsonObj.getString("c");
                                // The reviewer's certified badge is reset first and shown only
                                // when the entry's "sts" is 2, so a stale badge never carries
                                // over.
                                findViewById(R.id.add_certify2_fl).setVisibility(View.GONE);
                                if (jsonObj.has("sts")) {
                                    if (jsonObj.optInt("sts") == 2) {
                                        findViewById(R.id.add_certify2_fl).setVisibility(View.VISIBLE);
                                    }else {
                                        findViewById(R.id.add_certify2_fl).setVisibility(View.GONE);
                                    }
                                }
                                avator.setImageURI(GstoneUtil.getHeadUri(jsonObj.optString("p")));
                                nameTv.setText(name);
                                // The millisecond "ts" value is passed as a string to
                                // Util.getStandardDate for display.
                                String time = Util.getStandardDate(String.valueOf(timestap));
                                timeTv.setText(time);
                                comment_contentTv.setText(comment_content);
                                watchAllComment.setText("查看所有点评(" + count + "份)");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String description) {

                    }
                }, true);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once; later calls return at once. For example, a 1080 px wide screen gives itemWidth
     * 270, and scrolling from page 1 halfway to page 2 (arg0 = 1, arg1 = 0.5) moves the strip to
     * (1 + 0.5) * 270 = 405 px.
     */
    private void initializeService() {
        if (serviceInit == false)
        { // 首次初始化
            serviceInit = true;
        } else
        {
            return;
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        itemWidth = width / 4;

        // An offscreen limit of 3 keeps all four service pages alive on either side of the current
        // one.
        pagerService.setOffscreenPageLimit(3);
        pagerService.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                float tranX = (arg0 + arg1) * itemWidth;
                tabStrip.setTranslationX(tranX);
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
        // pagerAdapter is created only here, so displayService must not run before this method.
        pagerAdapter = new LawyerServiceAdapter(getSupportFragmentManager());
        pagerService.setAdapter(pagerAdapter);

        // The indicator is sized to one tab; its position comes from setTranslationX.
        tabStrip.getLayoutParams().width = itemWidth;
    }

    /**
     * Jumps to a service page and moves the strip there directly. For example, index 2 with
     * itemWidth 270 gives 540 px.
     */
    private void chagePager(int index) {
        int tranX = itemWidth * index;
        pagerService.setCurrentItem(index);
        tabStrip.setTranslationX(tranX);
    }

    /**
     * Builds the avatar URL by appending mHeadPath to the image host.
     */
    private void loadAvatar() {
        mHeadIv.setImageURI(Uri.parse("http://images.example/"+mHeadPath));
    }

    /**
     * GETs the profile for eid. A reply without "t" is taken to mean the expert does not exist:
     * the share text is hidden and a toast is shown.
     */
    private void loadLawyerInfo(boolean showLoading) {
        try {
            String url = Config.getExpertInfoUrl(eid);
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    // Any success marks the page as loaded and hides the error view before the
                    // data is shown.
                    mIsFirst = true;
                    setLoadEmptyViewVisiable(View.GONE);
                    setActionBarRightView();
                    if (json.has("t")) {
                        displayLawyerInfo(json);
                        // "sts" equal to 2 marks the expert as certified and shows the badge; any
                        // other value hides it but keeps its space (INVISIBLE).
                        if (json.has("sts") && (json.optInt("sts")==2)) {//已认证
                            mIsCertified=true;
                            findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
                        }else {
                            findViewById(R.id.add_certify_fl).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (null!=tv) {
                            tv.setVisibility(View.GONE);
                        }
                        ToastUtils.makeText(LawyerActivity.this, "该专家不存在", Toast.LENGTH_SHORT);
                    }
                }
                
                @Override
                public void onFailure(int code, String description)
                {
                    // Failures only take over the page while nothing has loaded yet.
                    if (!mIsFirst) {
                        setLoadEmptyViewVisiable(View.VISIBLE);
                        setLoadEmptyNetErr();
                        // When ErrorCode has no description for the failure code, the right action
                        // view is hidden as well.
                        if (TextUtils.isEmpty(ErrorCode.getErrorCodeDescription(code))) {
                            getRightView().setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }, showLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the reviews through LawyerController. The list returned directly and the list given
     * to the callback both go through displayReviews, which clears the container first, so
     * repeated calls do not stack views.
     */
    private void loadReviews() {
        try {
            if (AndroidUtil.isNetworkAvailable(mActivity))
            {
                LawyerController biz = new LawyerController();
                List<ReviewInfo> reviews = biz.getReviews(this, eid, new NetCallback<List<ReviewInfo>>() {
                    @Override
                    public void onSuccess(List<ReviewInfo> reviews) {
                        System.out.println("reviews=" + reviews);
                        displayReviews(reviews);
                    }

                    @Override
                    public void onFailure(int code, String description) {
                        ToastUtils.makeText(LawyerActivity.this, description, Toast.LENGTH_SHORT);
                    }
                });
                System.out.println("reviews=" + reviews);
                displayReviews(reviews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. The type is read first so the tab labels change before display.
     * displayBasicInfo sets mHeadPath, which updateBuddyInfoInDB stores. initializeService creates
     * pagerAdapter, which displayService needs.
     */
    private void displayLawyerInfo(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("t"))
                {
                    expertType = json.optInt("t");
                    if (contactInfo != null)
                    {
                        contactInfo.setType(expertType);
                    }
                    // 判断专家的工作界面是法务的还是顾问的
                    if (expertType == 2)
                    { // 工作室的类型为顾问，则改变工作室的界面
                        itemDocument.setText("业务委托");
                        itemPrivate.setText("财税顾问");
                    }
                }
                displayBasicInfo(json);
                displayLawyerHonor(json);

                JSONArray feeArr = null;
                // A profile without "f" passes null, and displayService then leaves the fee list
                // untouched.
                if (json.has("f"))
                {
                    feeArr = json.getJSONArray("f");
                }
                initializeService();
                displayService(feeArr);
                
                // Mirrors the fresh profile into the local buddy row for this uri.
                this.updateBuddyInfoInDB(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Builds a row from the profile, including a sort letter. Pinyin "zhang" gives "Z"; a first
     * character outside A–Z gives "#"; empty pinyin leaves "". The write runs on the
     * Constant.poolDB executor, not the UI thread, which is why contentValues is final.
     */
    private void updateBuddyInfoInDB(JSONObject json) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("current_uid", AppContext.getCurrentUser().getUid());
        contentValues.put("name", json.optString("n"));
        contentValues.put("head_path", mHeadPath);
        contentValues.put("certify", json.optInt("sts"));
        contentValues.put("relation", 1);
        contentValues.put("type", json.optInt("t", 0));
        
        String pinyin = CharacterParser.getInstance().converterToPinYin(json.optString("n"));
        String sortString = "";
        if (!TextUtils.isEmpty(pinyin)) {
            sortString = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase(Locale.getDefault());
            } else {
                sortString = "#";
            }
        }
        contentValues.put("sort_Letter", sortString);
        
        Constant.poolDB.execute(new Runnable() {
            @Override
            public void run() {
                LocalDataManager.getInstance(LawyerActivity.this).upadeContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri, contentValues);
            }
        });
    }
    
    /**
     * Copies the profile fields into fields, views and contactInfo. The "phoneNum" intent extra
     * overrides the profile's "m" number; for example, an empty extra and "m" "13800000000" give
     * that number.
     */
    private void displayBasicInfo(JSONObject json) {
        try {
            String name = json.optString("n", "");
            expName = name;
            int type = json.optInt("t");
            level = json.optString("g", "");
            company = json.optString("cn", "");
            String certNO = json.optString("ln");
            String mood = json.optString("s");
            String overview = json.optString("ed", ""); // expertDescription
            mHeadPath = json.optString("p");
            introduction = overview;
            
            phoneNumber = getIntent().getStringExtra("phoneNum");
            if(TextUtils.isEmpty(phoneNumber)){
                phoneNumber = json.optString("m", "");
            }
            // The call row is only considered when some number is known.
            if (!"".equals(phoneNumber))
            {
                showCallingBtn(phoneNumber, name);
            }

            contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
            contactInfo.setUsr_uri(uri);
            // 显示在手机通讯录的名字
            contactInfo.setName(name);
            contactInfo.setType(type);
            contactInfo.setHeadPath(mHeadPath);
            // A QR arrival inserts the added-buddy notice once, unless the error code is 1012.
            // Resetting fromWhichPage to 0 keeps later reloads from inserting it again.
            if (fromWhichPage == fromMipca && mErrorCode!=1012) {//从二维码过来
                addBuddyNotice();
                fromWhichPage = 0;
            }
            // The title is the expert's name followed by the working-room string; the owner sees
            // "我的" instead of the name.
            if (!editable)
            {
                setTitle(String.format("%1$s%2$s", name, getString(R.string.workingroom)));
            } else
            {
                setTitle(String.format("%1$s%2$s", "我的", getString(R.string.workingroom)));
            }
            tvName.setText(name);
            tvLevel.setText(level);
            tvCompany.setText(company);
            // The licence number is formatted through the certificate_format string resource.
            tvCertNO.setText(getString(R.string.certificate_format, certNO));
            tvMood.setText(mood);
            tvOverview.setText(overview);
            JSONArray ql = null;
            if (json.has("ql")) {// 判断证书FLAG
                ql = json.getJSONArray("ql");
            }

            // Called now that mHeadPath holds the profile's "p" value.
            loadAvatar();

            displayQualification(ql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the qualification list and adds one row per string in the array; null leaves the list
     * empty.
     */
    private void displayQualification(JSONArray arr) {
        listQulification.removeAllViews();
        if (arr == null) {
            listQulification.removeAllViews();
        } else {
            try {
                for (int i = 0; i < arr.length(); i++) {
                    String text = arr.getString(i);
                    loadQualificationItem(i, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the child view at index when it exists, and otherwise inflates and appends a new row.
     * Because displayQualification clears the list first, each call here appends.
     */
    private void loadQualificationItem(int index, String text) {
        View v;
        if (index > -1 && listQulification.getChildCount() > index) {
            v = listQulification.getChildAt(index);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            v = inflater.inflate(R.layout.list_item_qualification_front, listQulification, false);
            listQulification.addView(v);
        }

        TextView tvName = (TextView) v.findViewById(R.id.item_name);
        tvName.setText(text);
    }

    /**
     * Applies the JSON returned by the basic-info editor. It also renames the stored current user
     * and saves it, since this page is the owner's.
     */
    private void updateBasicInfo(JSONObject json) {
        String name = json.optString("n");
        String level = json.optString("g");
        String company = json.optString("cn");
        String certNO = json.optString("ln");
        String mood = json.optString("s");

        AppContext.getCurrentUser().setName(name);
        AppContext.saveCurrentUser(this);

        tvName.setText(name);
        tvLevel.setText(level);
        tvCompany.setText(company);
        tvCertNO.setText(getString(R.string.certificate_format, certNO));
        tvMood.setText(mood);
        JSONArray ql = null;
        if (json.has("ql"))
        {
            try
            {
                ql = json.getJSONArray("ql");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        displayQualification(ql);
    }

    /**
     * Sets the three honour indicators. "ft" equal to 1 selects free ask; a non-empty "h" array
     * selects winning. "ll" codes become display names; for example, codes [1, 3] become the names
     * of items 1 and 3 joined by "、".
     */
    private void displayLawyerHonor(JSONObject json) {
        try {
            int greenAsk = json.optInt("ft");
            boolean hasHonor = json.has("h") && json.optJSONArray("h").length() > 0;
            boolean hasLanguage = json.has("ll");

            tvAsk.setSelected(1 == greenAsk);
            tvWinning.setSelected(hasHonor);
            // 先清空一下集合
            LanguageList.clear();
            languageStrList.clear();
            // With no "ll" key, or an empty array, the method returns early and languageListStr
            // keeps its earlier value.
            if (!hasLanguage)
            { // 未设置外语
                tvLanguage.setSelected(false);
                return;
            }
            JSONArray ja = json.getJSONArray("ll");
            if (ja.length() == 0) // 未设置外语
            {
                tvLanguage.setSelected(false);
                return;
            }
            // 显示外语
            tvLanguage.setSelected(true);
            // 因为属性里的language字段是int类型,所以前两位得转化成相应的String类型~;
            for (int i = 0; i < ja.length(); i++)
            {
                LanguageList.add(ja.getInt(i));
                languageStrList.add(Util.getLanguageString(ja.getInt(i)));
            }
            if (languageStrList.size() > 0)
            {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < languageStrList.size(); i++)
                {
                    builder.append(languageStrList.get(i));
                    if (i < languageStrList.size() - 1)
                        builder.append("、");
                }
                languageListStr = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds feeList from "fn" and "p" and pushes it to the adapter. "p" is parsed from its
     * string form, so numbers and numeric strings both work; for example, 200 gives "200" and then
     * 200.0f. An empty array clears the list and pushes the empty list.
     */
    private void displayService(JSONArray feeArr) {
        if (feeArr != null) {
            try {
                feeList.clear();
                if (feeArr.length() > 0) {
                    for (int i = 0; i < feeArr.length(); i++) {
                        JSONObject object = feeArr.getJSONObject(i);
                        Fee fee = new Fee();
                        fee.setFee_name(object.optString("fn"));
                        fee.setPrice(Float.parseFloat(object.opt("p").toString()));

                        feeList.add(fee);
                    }
                }
                pagerAdapter.updateDate(feeList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows only the first review, built through ReviewsAdapter.getView; null or empty shows the
     * empty text and clears hasReviews.
     */
    private void displayReviews(List<ReviewInfo> reviews) {
        vgReviewContainer.removeAllViews();
        if (reviews == null || reviews.size() == 0) {
            hasReviews = false;
            tvEmptyReview.setVisibility(View.VISIBLE);
            return;
        }

        hasReviews = true;
        tvEmptyReview.setVisibility(View.GONE);

        ReviewsAdapter adapter = new ReviewsAdapter(this, reviews);
        // 只加载一个评论
        View v = adapter.getView(0, null, vgReviewContainer);
        vgReviewContainer.addView(v);
    }

    /**
     * Starts target with eid under the "ei" extra.
     */
    private void goActivity(Class<?> target) {
        Intent intent = new Intent(this, target);
        intent.putExtra("ei", eid);
        startActivity(intent);
    }

    /**
     * Opens the basic-info editor for a result; only the owner path in onClick reaches it.
     */
    private void goSelfInfoActivity() {
        Intent intent = new Intent(this, SelfInfoActivity.class);
        intent.putExtra("eid", eid);
        startActivityForResult(intent, EDIT_BASIC_INFO_REQUEST);
    }

    private void goHonorActivity() {
        Intent intent = new Intent(this, MyAwardsActivity.class);
        intent.putExtra("ei", eid);
        startActivity(intent);
    }

    /**
     * Passes the avatar path and certification so the introduction page can show them; its "text"
     * result updates tvOverview.
     */
    private void goIntroduceActivity() {
        Intent intent = new Intent(this, IntroductionActivity.class);
        intent.putExtra("ei", eid);
        intent.putExtra("head_path", mHeadPath);
        intent.putExtra("is_certified", mIsCertified);
        startActivityForResult(intent, EIDT_OVERVIEW_REQUEST);
    }

    private void saveMyPhoto() {
        Uri imgUri = PhotoPicker.getCacheRectPhotoUri(this);
        AvatarLoader avatarLoader = new AvatarLoader();
        try {
            String filename = LocalFile.getFileMD5(this, imgUri) + ".png";
            avatarLoader.uploadAvatar(this, imgUri, filename, new IBitmapCallback() {
                @Override
                public void OnSuccess(final String objectKey, Bitmap bmp) {
                    LawyerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json;
                            try {
                                json = new JSONObject();
                                json.put("p", objectKey);
                                saveExpertInfo(json, false);
                                mHeadIv.setImageURI(Uri.parse("http://images.example/"+objectKey));
                                
                                AppContext.getCurrentUser().setAvatarPath(objectKey);
                                AppContext.saveCurrentUser(getApplicationContext());
                                // Sets the "user_update_info" app setting to true after the avatar
                                // change.
                                AppConfig.setAppSettingBoolean(LawyerActivity.this, "user_update_info", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                            
                        }
                    });
                }

                @Override
                public void OnFailure(String objectKey)
                {
                    
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uploads the picked file the same way, behind a progress dialog. Success, upload failure and
     * a thrown exception each dismiss the dialog on the UI thread.
     */
    private void saveMyPhoto(String path) {
        if (dlgLoading == null)
        {
            dlgLoading = new CustomProgressDialog(mActivity, "");
        }
        if (!dlgLoading.isShowing()) {
            dlgLoading.show();
        }
        Uri imgUri = Uri.fromFile(new File(path));
        AvatarLoader avatarLoader = new AvatarLoader();
        try {
            String filename = LocalFile.getFileMD5(this, imgUri) + ".png";
            avatarLoader.uploadAvatar(this, imgUri, filename, new IBitmapCallback() {
                @Override
                public void OnSuccess(final String objectKey, Bitmap bmp) {
                    LawyerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != dlgLoading) {
                                dlgLoading.dismiss();
                            }
                            JSONObject json;
                            try {
                                json = new JSONObject();
                                json.put("p", objectKey);
                                saveExpertInfo(json, false);
                                mHeadIv.setImageURI(Uri.parse("http://images.example/"+objectKey));
                                
                                // mHeadPath is updated too, so share and the avatar viewer use the
                                // new key.
                                mHeadPath = objectKey;
                                AppContext.getCurrentUser().setAvatarPath(objectKey);
                                AppContext.saveCurrentUser(getApplicationContext());
                                AppConfig.setAppSettingBoolean(LawyerActivity.this, "user_update_info", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }                            
                        }
                    });
                }

                @Override
                public void OnFailure(String objectKey)
                {
                    LawyerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != dlgLoading) {
                                dlgLoading.dismiss();
                            }
                        }
                    });
                }
            });
        }catch (Exception e) {
            LawyerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != dlgLoading) {
                        dlgLoading.dismiss();
                    }
                }
            });
            e.printStackTrace();
        }
    }
    /**
     * Inserts a local "已添加" chat notice for this contact, with a random message id and "nt" 16,
     * already marked read. Notices of types 1000, 1001 and 1002 for the uri are deleted first, so
     * only the new one remains.
     */
    private void addBuddyNotice()  {
        EMMessage notice = ChatMessageUtils.makeTextMessage("已添加");
        String msgId=UUID.randomUUID().toString();
        notice.setAttribute("mi", msgId);
        notice.setAttribute("nt", 16);
        notice.setAttribute("u", contactInfo.getUsr_uri());
        notice.setAttribute("p", contactInfo.getHeadPath());
        notice.setAttribute("nm", contactInfo.getName());
        notice.setAttribute("sts", contactInfo.getCertifiStatus());
        notice.setUnread(false);

        mLocalDataManager.deleteNoticeMessage(1000, uri);
        mLocalDataManager.deleteNoticeMessage(1001, uri);
        mLocalDataManager.deleteNoticeMessage(1002, uri);

        mLocalDataManager.insertChatMessage(notice);
    }

    /**
     * POSTs only the keys being changed, such as {"p": key}, {"f": [...]} or {"ll": [...]}. Both
     * callbacks are empty, so the UI keeps whatever the caller already changed, whatever the
     * outcome.
     */
    private void saveExpertInfo(JSONObject json, boolean showLoading) {
        try {
            String url = Config.getEditExpertInfoUrl();
            HttpManager.getInstance().post(this, url, json, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                }

                @Override
                public void onFailure(int code, String description) {
                    
                }
            }, showLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges one fee into feeList by name, then sends the whole list. For example, with [A:100],
     * A:0 removes A and sends "f": []. A:150 updates the price in place, B:50 is appended, and B:0
     * with no match changes nothing.
     */
    private void saveServiceFee(Fee fee) {
        try {
            JSONObject json = new JSONObject();
            int index = -1;
            for (int i = 0; i < feeList.size(); i++) {
                Fee feeItem = feeList.get(i);
                if (feeItem.getFee_name().equals(fee.getFee_name())) {
                    index = i;
                    break;
                }
            }

            if (index > -1) {
                // A price of -1 or 0 on an existing name deletes that item.
                if (-1 == fee.getPrice() || 0 == fee.getPrice()) { // 删除项
                    feeList.remove(index);
                } else {
                    feeList.get(index).setPrice(fee.getPrice());
                }
            } else {
                if (fee.getPrice() > 0) {
                    feeList.add(fee);
                }
            }

            JSONArray arr = new JSONArray();
            for (Fee feeItem : feeList) {
                JSONObject feeObj = new JSONObject();
                feeObj.put("fn", feeItem.getFee_name());
                feeObj.put("p", feeItem.getPrice());
                arr.put(feeObj);
            }
            json.put("f", arr);

            saveExpertInfo(json, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visitors get an info dialog: with free ask on, OK opens a chat with the expert; with it off,
     * the dialog is OK-only and does nothing. The owner gets a confirmation whose OK sends the
     * opposite of the current state.
     */
    private void switchFreeAsk() {
        int isOpen = (tvAsk.isSelected() ? 1 : 0);
        if (!editable) { // 不是自己
            String message;
            if (tvAsk.isSelected()) {
                message = "提供初步咨询";
            } else {
                message = "未开通初步问询";
            }
            final String s = message;
            final MessageDialog dialog = new MessageDialog(DialogStyle.OK_CANCEL);
            dialog.setDialogStyle(tvAsk.isSelected() ? DialogStyle.OK_CANCEL : DialogStyle.OK);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setOnOKClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The chat starts only when the message is the "on" text, i.e. free ask was
                    // selected when the dialog opened.
                    if (!s.contains("未开通")) {
                        HttpUtility.getGroupDataAndChat(LawyerActivity.this,
                                AppContext.getCurrentUser().getUri(),
                                contactInfo.getUsr_uri(), null, contactInfo);
                    }
                }
            });
            dialog.show(getFragmentManager(), null);
        } else {
            MessageDialog dialog = new MessageDialog();
            dialog.setTitle((1 == isOpen ? R.string.ask_off : R.string.ask_on));
            dialog.setMessage((1 == isOpen ? R.string.ask_off_alert : R.string.ask_on_alert));
            dialog.setOnOKClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IsTelephone(tvAsk.isSelected() ? 0 : 1);
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    // 开启、关闭免费咨询
    private void IsTelephone(final int open) {
        String url = Config.getExpertSetUrl();
        try {
            JSONObject params = new JSONObject();
            params.put("ft", open);
            HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    boolean z = (1 == open);
                    tvAsk.setSelected(z);
                    
                    if (null != toast) {
                        toast.cancel();
                    }
                }

                @Override
                public void onFailure(int code, String description) {
                   
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info dialog with part of the text coloured. The span runs from 5 to 5 +
     * languageListStr length, because the prefix "能熟练使用" is five characters. For example,
     * languages "英语、法语" (length 5) give the span 5..10.
     */
    private void showDialog(final int src, final String text) {

        android.app.AlertDialog.Builder builder;
        final android.app.AlertDialog dialog;
        builder = new android.app.AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.lawyer_homepage_dialog, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        Button button = (Button) view.findViewById(R.id.lawyer_homepage_dialog_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.lawyer_homepage_dialog_imageview);
        imageView.setBackgroundResource(src);
        TextView textView = (TextView) view.findViewById(R.id.lawyer_homepage_dialog_tv);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gstone_text_2_color)), 5,
                languageListStr.length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    /**
     * Same dialog as showDialog, with plain uncoloured text.
     */
    private void showDialog1(final int src, final String text) {

        android.app.AlertDialog.Builder builder;
        final android.app.AlertDialog dialog;
        builder = new android.app.AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.lawyer_homepage_dialog, null);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        Button button = (Button) view.findViewById(R.id.lawyer_homepage_dialog_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView imageView = (ImageView) view.findViewById(R.id.lawyer_homepage_dialog_imageview);
        imageView.setBackgroundResource(src);
        TextView textView = (TextView) view.findViewById(R.id.lawyer_homepage_dialog_tv);
        textView.setText(text);
    }

    /**
     * Visitors see the languages, or a not-set message. The owner gets a multi-choice list: item i
     * is pre-checked when code i + 1 is in LanguageList, and the last item when 99 is. For
     * example, 5 items with codes [2, 99] check items 1 and 4.
     */
    private void showLanguageDialog() {
        if (!editable) {
            if (tvLanguage.isSelected()) {
                showDialog(R.drawable.lhp_free_call_yes, "能熟练使用" + languageListStr + "工作");
            } else {
                showDialog1(R.drawable.lhp_free_call_no, "尚未设置其它语言！");
            }
        } else {
        	final String[] mLanguage = getResources().getStringArray(R.array.language);
        	
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("请选择您可工作的外语");
            final boolean[] checkedItem = new boolean[mLanguage.length];
            for (int i = 0; i < checkedItem.length; i++) {
                checkedItem[i] = false;
                for (int j = 0; j < LanguageList.size(); j++) {
                    if (i == checkedItem.length - 1&&LanguageList.get(j)==99) {
                        checkedItem[i] = true;
                    }
                    if (i == LanguageList.get(j) - 1) {
                        checkedItem[i] = true;
                        break;
                    }
                }
            }

            builder.setMultiChoiceItems(mLanguage, checkedItem, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                	// Clicks change LanguageList at once; Cancel does not undo them in memory,
                	// only the OK button sends them.
                	int whichChecked = which + 1;
                	if (isChecked) {
                		if (whichChecked == mLanguage.length) {
                			LanguageList.add(99);
                        } else {
                        	LanguageList.add(whichChecked);
                        }
                    } else {
                    	// remove is given the index from indexOf, because passing the int code
                    	// itself would remove by position instead of by value.
                    	if (whichChecked == mLanguage.length && LanguageList.contains(99)) {
                    		LanguageList.remove(LanguageList.indexOf(99));
                        } else if (LanguageList.contains(whichChecked)) {
                        	LanguageList.remove(LanguageList.indexOf(whichChecked));
                        }
                    }
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.v("您所选择的语言", LanguageList.toString());
                    if (LanguageList.size() != 0) {
                        tvLanguage.setSelected(true);
                    } else {
                        tvLanguage.setSelected(false);
                    }

                    // Sorting puts 99 last, so the sent array lists codes in ascending order.
                    Collections.sort(LanguageList);

                    try {
                        JSONObject json = new JSONObject();
                        JSONArray arr = new JSONArray();
                        if (LanguageList.size() > 0) {
                            for (int i = 0; i < LanguageList.size(); i++) {
                                arr.put(LanguageList.get(i));
                            }
                        }
                        json.put("ll", arr);
                        saveExpertInfo(json, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton("取消", null);
            final android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // getButton returns the buttons only after show(), so they are restyled here.
            Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btpositiv.setTextColor(0xFF43B0E2);
            btpositiv.setTextSize(18);
            Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnegative.setTextColor(0xFF43B0E2);
            btnegative.setTextSize(18);
        }
    }

    /**
     * Lets ConsultationFragment know whether fee editing is allowed.
     */
    @Override
    public boolean getIsEditable() {
        return this.editable;
    }

    @Override
    public void OnEditPranminfo() {

    }

    /**
     * Fee edits from the fragment are merged and saved through saveServiceFee.
     */
    @Override
    public void onFeeChanged(Fee fee) {
        saveServiceFee(fee);
    }

    @Override
    public int getExpType() {
        return expertType;
    }

    /**
     * Dispatches all page clicks after the base class handles its own.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.activity_contacts_operation_gstone_circle_rl:
            Intent circleIntent = new Intent(this, MyGreenStoneCircleActivity.class);
            circleIntent.putExtra("fromWhere",TO_GSTONECIRCLE_REQUEST);
            circleIntent.putExtra("uri", uri);
            circleIntent.putExtra("head_path", mHeadPath);
            circleIntent.putExtra("is_certified", mIsCertified);
            circleIntent.putExtra("name", expName);
            this.startActivity(circleIntent);
        break;
        // tv_goto_comment has no break and falls through to btn_comment; both open the review
        // editor.
        case R.id.tv_goto_comment:
            // 去点评
        case R.id.btn_comment:
            Intent it = new Intent(this, ReviewsPageActivity.class);
            it.putExtra("name", expName);
            it.putExtra("uri", "e" + eid);
            startActivity(it);
            break;
        case R.id.tv_watch_all_comment:
            Intent intent = new Intent(this, ReviewsListActivity.class);
            intent.putExtra("name", expName);
            intent.putExtra("uri", "e" + eid);
            startActivity(intent);
            break;
        case R.id.contact_operation_tv:
            // Chat needs a network connection; the contact is also written to the local tables.
            if (Tools.isConnection(getApplicationContext())) {
                HttpUtility.getGroupDataAndChat(this, AppContext.getCurrentUser()
                        .getUri(), contactInfo.getUsr_uri(), null, contactInfo);
                insertFriendToDB();
            } else {
                ToastUtils.makeText(getApplicationContext(), getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG);
            }
            break;
        case R.id.contact_operation_phone_call_ll:
            gotoCallPhtone(phoneNumber);
            break;
        case R.id.tvName:
        case R.id.tvLevel:
        case R.id.tvBasicInfo:
        case R.id.jump://头像右边的箭头
            // Name, level, basic info and the arrow open the editor only on the user's own page.
            if (eid == AppContext.getCurrentUser().getUid()) {
                goSelfInfoActivity();
            }
            break;
        // The owner gets the change-photo popup; visitors open the avatar viewer.
        case R.id.ivPhoto:
            if (editable) {
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }else{
                IntentUtils.goAvatarPhotoViewerActivity(this, 0, mHeadPath);
            }
            break;
        case R.id.tvAsk:
            switchFreeAsk();
            break;
        case R.id.tvWinning:
            goHonorActivity();
            break;
        case R.id.tvLanguage:
            showLanguageDialog();
            break;
        case R.id.tvOverview:
            goIntroduceActivity();
            break;
        case R.id.iv_dialog:
            String str = "客户点击您所设置的服务和价格可完成支付，随后打开与您的对话框。在咨询对话页面中，您也可以随时开具收费窗口，请客户完成线上支付或签订有关业务委托协议。";
            PayStyleDialog dialog = new PayStyleDialog(this, R.style.PayStyleDialog, str, false);
            dialog.show();
            break;
        case R.id.itemAsk:
            chagePager(0);
            break;
        case R.id.itemDocument:
            chagePager(1);
            break;
        case R.id.itemAgency:
            chagePager(2);
            break;
        case R.id.itemPrivate:
            chagePager(3);
            break;
        // Opens the full review page only when displayReviews found at least one review.
        case R.id.tvReviews:
            if (hasReviews) {
                goActivity(EvaluationActivity.class);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Updates the local tables for this uri. If no notice of type 9 exists, one is set with 1002;
     * any type-1000 notice is deleted; the buddy is inserted only when no row exists yet.
     */
    private void insertFriendToDB()
    {
        int userid = AppContext.getCurrentUser().getUid();
        LocalDataManager localDataManager = LocalDataManager.getInstance(this);
        if (localDataManager.queryContactInfoNotice(userid, uri, 9).size() == 0)
        {
            localDataManager.updateContactInfoNotice(userid, uri, 9,
                    1002);
        }
        if (localDataManager.queryContactInfoNotice(userid, uri, 1000).size() != 0)
        {
            localDataManager.deleteContactInfoNotice(userid, uri, 1000);
        }
        if (localDataManager.queryContactBuddyByUri(userid, uri) == null)
        {
            localDataManager.insertContactBuddy(contactInfo);
        }
    }

    /**
     * Calling needs a SIM card; the number is shown in a confirmation dialog first.
     */
    private void gotoCallPhtone(String phoneNumber)
    {
        boolean isInstallSimCard = SysUtils.getSIMStateCheck(this);
        if (isInstallSimCard)
        {
            tip = new TipsDialog(this, R.style.PayStyleDialog, phoneNumber, true, new IonClickListener(
                    phoneNumber));
            tip.show();
        } else
        {
            ToastUtils.makeText(this, "请装上sim卡!");
        }
    }

    /**
     * Keeps the number for the confirmation dialog. OK starts ACTION_CALL, which dials directly
     * instead of opening the dialer.
     */
    private class IonClickListener implements View.OnClickListener
    {
        String phoneNum;

        public IonClickListener(String phoneNum)
        {
            this.phoneNum = phoneNum;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_tip_cancle:
                tip.dismiss();
                break;
            case R.id.btn_tip_ok:
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                startActivity(intent);
                tip.dismiss();
                break;
            }
        }
    }

    /**
     * POSTs a buddy operation ("o") for uri. On success, 1 adds, 2 deletes and 4 accepts the buddy
     * in the local tables and the address-book id set, and the page then always finishes. On
     * failure, code 1032 for an add stores a "等待验证" notice, and 1012 reports "已经是好友".
     */
    private void contactsOperation(final int operation, int type, final String uri, String msg) {
        String url = com.quataren.common.config.Config.getBuddyUrl();
        try {
            JSONObject params = new JSONObject();
            params.put("o", operation);
            params.put("u", uri);
            params.put("t", type);
            params.put("m", msg);
            HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (operation == 1) {
                        ToastUtils.makeText(getApplicationContext(), "添加成功");
                        contactInfo.setTradeType(1001);
                        mLocalDataManager.insertContactBuddy(contactInfo);
                        MainActivity.ADDRESS_BOOK_IDS_SET.add(uri);
                    } else if (operation == 2) {
                        mLocalDataManager.deleteFriendNoticeMessageByNoticeUri(uri);
                        mLocalDataManager.deleteContactBuddyByUri(uri);
                        MainActivity.ADDRESS_BOOK_IDS_SET.remove(uri);
                        ChildGroupMembersActivity.IS_CHANGE_GROUP_MEMEBER=1;
                        ToastUtils.makeText(getApplicationContext(), "已删除");
                    } else if (operation == 4) {
                        contactInfo.setRelation(1);
                        contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
                        // Sort letter as in updateBuddyInfoInDB: the first pinyin letter in upper
                        // case, or "#" when it is not A–Z.
                        String sortString = CharacterParser.getInstance().converterToPinYin(contactInfo.getName())
                                .substring(0, 1).toUpperCase(Locale.getDefault());
                        if (sortString.matches("[A-Z]")) {
                            contactInfo.setSortLetters(sortString.toUpperCase(Locale
                                    .getDefault()));
                        } else {
                            contactInfo.setSortLetters("#");
                        }
                        mLocalDataManager.insertContactBuddy(contactInfo);
                        mLocalDataManager.deleteFriendNoticeMessageByNoticeUriNoFriendApply(uri);
                        mLocalDataManager.updateNoticeMessageNoticeType(9, uri,
                                10);
                        MainActivity.ADDRESS_BOOK_IDS_SET.add(uri);
                        Intent intent = new Intent();
                        intent.putExtra("uri", uri);
                        intent.putExtra("operation", 4);
                        // Operation 4 returns the uri and operation to the caller as RESULT_OK
                        // before finishing.
                        setResult(RESULT_OK, intent);
                    }

                    finish();
                }

                @Override
                public void onFailure(int code, String description) {
                    if (code == 1032 && operation == 1) {
                        ToastUtils.makeText(getApplicationContext(), "请求已发送",
                                Toast.LENGTH_SHORT);
                        contactInfo.setTradeType(1000);
                        int currentUsrID = AppContext.getCurrentUser().getUid();
                        contactInfo.setCurrentUsrUid(currentUsrID);
                        EMMessage notice = ChatMessageUtils.makeTextMessage("等待验证");
                        String msgId=UUID.randomUUID().toString();
                        notice.setAttribute("mi", msgId);
                        notice.setAttribute("nt", 1000);
                        notice.setAttribute("u", uri);
                        notice.setAttribute("p", contactInfo.getHeadPath());
                        notice.setAttribute("nm", contactInfo.getName());
                        notice.setUnread(false);

                        // Notices of types 1000, 1001 and 1002 for the uri are cleared so only the
                        // new pending notice remains.
                        mLocalDataManager.deleteNoticeMessage(1000, uri);
                        mLocalDataManager.deleteNoticeMessage(1001, uri);
                        mLocalDataManager.deleteNoticeMessage(1002, uri);

                        mLocalDataManager.insertChatMessage(notice);
                    }
                    if (code == 1012) {
                        ToastUtils.makeText(getApplicationContext(), "已经是好友",
                                Toast.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the scanned string as "si" and opens the web login page only after the server accepts
     * it.
     */
    private void finishScan(final String QRString) {
        try {
            String url = com.quataren.common.config.Config.getScanFinishUrl();

            JSONObject params = new JSONObject();
            params.put("si", QRString);

            HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    goWebLoginActivity(QRString);
                }

                @Override
                public void onFailure(int code, String description) {
                    
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens LoginWebActivity with the QR string, type 4 and the current uid as text.
     */
    private void goWebLoginActivity(String QRString) {
        Intent intent = new Intent(this, LoginWebActivity.class); // 跳转到登录页面
        intent.putExtra("qr", QRString);
        intent.putExtra("type", 4);
        String uid = Integer.toString(AppContext.getCurrentUser().getUid());
        intent.putExtra("value", uid);
        startActivityForResult(intent, LOGIN_WEB_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any non-OK result returns here, before the switch, the basic-info update and the share
        // SSO forwarding.
        if (RESULT_OK != resultCode)
        {
            return;
        }
        try {
            switch (requestCode) {
            case LAWYER_ACTIVITY_UPLOAD_HEAD_GOTO_PICK_REQUEST_CODE:
                if (data!=null) {
                    String uploadPath=data.getStringExtra("upload_path");
                    saveMyPhoto(uploadPath);
                }
                break;
            case PhotoPicker.REQUEST_CAPTURE:
                Uri imgUri1 = PhotoPicker.getCachePhotoUri(this);
                PhotoPicker.startZoom(this, imgUri1);
                break;
            // Request 1001 carries a picked image URI, which is sent to cropping.
            case 1001:
                if (data!=null ) {
                    Uri imgUri = data.getData();
                    PhotoPicker.startZoom(this, imgUri);
                }
                break;
            // After cropping, the cached crop is uploaded only when the network is available.
            case PhotoPicker.REQUEST_ZOOM:
                if (AndroidUtil.isNetworkAvailable(mActivity))
                {
                    saveMyPhoto();
                }
                break;
            case EIDT_OVERVIEW_REQUEST:
                tvOverview.setText(data.getStringExtra("text"));
                break;
            case LOGIN_WEB_REQUEST:
                break;
            // A result with request code 3 carries the scanned "result" string, which finishScan
            // sends.
            case 3:
                if (AndroidUtil.isNetworkAvailable(mActivity))
                {
                    finishScan(data.getStringExtra("result"));
                }
                break;
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }

        // Handled outside the switch: the editor's "data" extra is parsed as JSON; a missing or
        // bad value is caught and logged.
        if (requestCode == EDIT_BASIC_INFO_REQUEST)
        {
            try {
                JSONObject basicInfo = new JSONObject(data.getStringExtra("data"));
                updateBasicInfo(basicInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Forwards the result to the share SDK's SSO handler for requestCode, if one is
        // registered.
        if (umShare!=null) {
            UMSsoHandler ssoHandler = umShare.getmController().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
    /**
     * Receives new-chat-message broadcasts at priority 9. abortBroadcast stops this ordered
     * broadcast from reaching lower-priority receivers, so messages that arrive while this page is
     * in front are handled here.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 记得把广播给终结掉
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            // 收到这个广播的时候，message已经在db和内存里了，可以通过id获取mesage对象
            EMMessage msg = EMChatManager.getInstance().getMessage(msgid);
            if (msg != null) {
                MessageUtil.handlerNewMessage(mActivity, msg);
                refreshInfo(msg);
            }
        }
    }
    
    private void registerRefreshNewInfoReceiver() {
        try {
            if (GStoneChatLib.getIsLogined()) {
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
                intentFilter.setPriority(9);
                this.registerReceiver(receiver, intentFilter);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterRefreshNewInfoReceiver() {
        try {
            if (receiver != null) {
                this.unregisterReceiver(receiver);
                receiver = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Notice type 11 reloads the profile and type 13 reloads the avatar; other types only get
     * MessageUtil's handling.
     */
    private void refreshInfo(EMMessage msg) {
        int notify_type = msg.getIntAttribute("nt", 0);
        if (notify_type==11) {
            loadLawyerInfo(isShowing);
        }
        if (notify_type==13) {
            loadAvatar();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterRefreshNewInfoReceiver();
    }

    /**
     * Shares a card with the avatar image, the share URL for eid and makeShareContent's text; the
     * title is the expert name plus a fixed suffix.
     */
    public void share() {
        umShare = new UMShare(this, 1);
        String imgUrl="http://images.example/"+mHeadPath;
        String targetUrl=Config.getShareUrl(2, String.valueOf(eid));
        String shareContent=makeShareContent();
        String title=expName+"的ECLA名片";
        umShare.setShareContent(shareContent,title, targetUrl, umShare.makeUmImage(getApplicationContext(), imgUrl, "", "", "", 100));
        umShare.share();
    }

    /**
     * Hides the soft keyboard before closing, since the profile has EditText fields.
     */
    @Override
    public void finish() {
        AndroidUtil.setHideSoftKeyboard(mActivity);
        super.finish();
    }

}
