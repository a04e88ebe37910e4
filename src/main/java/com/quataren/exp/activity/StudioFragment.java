/*
 * Shows an expert's workbench screen: a header with avatar, name and company, an embedded
 * statistics fragment, a live-broadcast card and a grid of tools. After the views are bound,
 * several independent HTTP requests through HttpManager fill shared fields, and onResume and
 * pull-to-refresh repeat most of them. initAvtor has to run before initExpMerchant because the uid
 * it copies is sent as that request's ei parameter. initExpMerchant then resolves doo and
 * mainStudio, which the live card, the dynamic buttons and the tool clicks all read. A broadcast
 * receiver registered in onCreateView and unregistered in onDestroy updates the title bar count,
 * and the static fields keep the last server values across instances.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ToolsAdpater;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.OrganizationMengBean;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.data.DynamicComment;
import com.quataren.exp.data.DynamicLikeClicke;
import com.quataren.exp.data.ExpMechanism;
import com.quataren.exp.data.QueryTools;
import com.quataren.exp.utils.DateUtils;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.exp.utils.GsonUtils;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.exp.widget.MyGridView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudioFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Public and static, so one value is shared by the whole process and other classes can set or
     * read it without holding a reference to this fragment.
     */
    public static boolean IS_SEND_FEED_SUCCESS = false;
    /**
     * 列表数据
     */
    private List<ExpMechanism> list_exp = new ArrayList<>();
    private TextView mLsCompanyNameTv;
    private TextView mLsNameTv;// 律师名称
    private RelativeLayout mMyStudioTv;// 我的加盟机构
    /**
     * Copied from the logged-in user by initAvtor and stays 0 until then; initExpMerchant sends it
     * as the ei query parameter, which is why initAvtor is called before it.
     */
    private int uid;// 获取自己的用户id
    private String uri;// 获取自己的用户uri
    /**
     * These static fields are filled from server responses in setHeadImage, requestExpertAuthInfo
     * and getVideoDetail, and being static they keep the last values across fragment instances
     * until a later response overwrites them.
     */
    private static String expName;
    private static String companyName;
    private static String companyAddress;
    private static String companyPhoneNo;
    private static String companyStudioHeadPath;
    private static String lid;
    /**
     * Set from the "ida" value of requestExpertAuthInfo and forwarded as an extra to the live and
     * tools screens; it is null until that response has arrived.
     */
    private static String ida;

    // 视频直播
    private ImageView mVideoIcon;
    private TextView mVideoTime;
    private TextView mVideoTitle;
    private TextView mVideoStart;
    private RelativeLayout mVideoRelative, mVideoRelativeBg;
    private ImageView mVideoBg;
    /**
     * Built by getVideoDetail only when the server returns a non-empty live entry; onClick checks
     * for null, so tapping the start button before then does nothing.
     */
    private VideoLiveBean liveBean;
    private ImageView imageView;
    private Bitmap bitmap1;
    /**
     * Several callbacks call setRefreshing(false), so the spinner stops as soon as the first of
     * those responses arrives, not when all of them have finished.
     */
    private SwipeRefreshLayout mRefreshV;
    private SimpleDraweeView mAvatarSdv;//头像
    private String avatarPath;
    private TextView myDynamic;
    private TextView myDynamicMore;
    private TitleBar mTitleBar;
    /**
     * Set by initExpMerchant when a department's "do" equals the fixed literal. When it is set, it
     * takes precedence over doo for the live card, the dynamic screens and the live and meeting
     * tools.
     */
    private String mainStudio;//工作台主页Id
    private String title;
    /**
     * 新增icon
     */
    private MyGridView gridView;
    /**
     * 工具列表数据类
     */
    private ArrayList<QueryTools> toolses;
    /**
     * Source address that runnable downloads from.
     */
    private String imageurl;
    /**
     * Written by runnable and read by handle; the message sent after the download finishes is what
     * hands the bytes over.
     */
    private byte[] picByte;
    /**
     * Holds the literal with its 'e' removed, i.e. "24931". It is sent as the di parameter of
     * getExpDept and passed to the team manager screen.
     */
    String di = "e24931".replace("e", "");
    /**
     * Reset to "" in initData and onRefresh, then chosen by initExpMerchant, and used wherever
     * mainStudio is empty.
     */
    private String doo;
    /**
     * Taken from the "g" value of requestExpertAuthInfo and passed to MyStudioActivity; it is null
     * before that response.
     */
    private String grade;
    private String session;//session操作后的key
    /**
     * Null until getExpDept first succeeds; both grid branches that read cl and cn check for null
     * first.
     */
    private OrganizationMengBean mMengBean;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, here the main thread, so handleMessage may touch views.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 is handled; it is the code runnable sends after a completed download.
            if (msg.what == 1) {
                if (picByte != null) {
                    bitmap1 = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);

                    // Second layer: the tools_select drawable drawn on top of the downloaded
                    // picture.
                    Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.tools_select)).getBitmap();
                    final Drawable[] array = {
                            new BitmapDrawable(bitmap1),
                            new BitmapDrawable(bitmap2)
                    };
                    // Layer 0 fills the whole bounds and layer 1 is inset 20 px on every side. For
                    // a 100x100 drawable, the overlay is drawn in the central 60x60 area.
                    LayerDrawable la = new LayerDrawable(array);
                    la.setLayerInset(0, 0, 0, 0, 0);
                    la.setLayerInset(1, 20, 20, 20, 20);

                    imageView.setImageDrawable(la);
                }
            }
        }
    };
    private StudioStatisticFragment ssfFragment;
    /**
     * Listens for "sample.broadcast.action" and shows the "data" extra as the count in slot 0 on
     * the right of the title bar.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String data = bundle.getString("data");
            mTitleBar.setCountRight(0, data);
        }
    };
    /**
     * 下载imageurl对应的图片，完成后通知handle
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Performs blocking network I/O, so it has to be executed on a worker thread; Android
            // rejects network access on the main thread.
            try {
                URL url = new URL(imageurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Only the read timeout is set to 10 seconds; the connect timeout keeps its
                // default.
                conn.setReadTimeout(10000);
                // Only a 200 reply is read. Any other status ends without a message, so the image
                // view keeps its current drawable.
                if (conn.getResponseCode() == 200) {
                    InputStream fis = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Copies the body in 1024-byte chunks until read returns -1. For example, a
                    // 2500-byte image arrives as 1024 + 1024 + 452 bytes.
                    byte[] bytes = new byte[1024];
                    int length;
                    while ((length = fis.read(bytes)) != -1) {
                        bos.write(bytes, 0, length);
                    }
                    picByte = bos.toByteArray();
                    bos.close();
                    fis.close();
                    // Hands decoding and view work back to the main thread through handle.
                    Message message = new Message();
                    message.what = 1;
                    handle.sendMessage(message);
                }
            } catch (IOException e) {
                // On an I/O failure the error is only printed and no message is sent.
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fresco must be initialized before a layout containing a SimpleDraweeView is inflated, so
        // this call comes before inflate.
        Fresco.initialize(getActivity());

        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_studio, null);
        IntentFilter filter = new IntentFilter("sample.broadcast.action");
        // Paired with unregisterReceiver in onDestroy; each registration here needs that matching
        // removal.
        getActivity().registerReceiver(broadcastReceiver, filter);
        mTitleBar = (TitleBar) view.findViewById(R.id.studio_title);
        // The left icon opens the settings screen and the right icon opens the chat home screen.
        mTitleBar.setTitleHome("工作台", R.mipmap.home_icon_setting, R.mipmap.home_chart_true, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChatHomeActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: getView() is only available after onCreateView has returned,
        // and the callbacks started by initData use mRefreshV and gridView.
        initView();
        initData();
    }

    private void initData() {
        // Clearing both ids makes initExpMerchant choose them again from the fresh department
        // list.
        doo = "";
        mainStudio = "";

        // initAvtor runs before initExpMerchant so that uid is set when the department query is
        // built.
        initAvtor();
        initExpMerchant();
        requestAppStartLogo();
        getLawyerUserData();
        getNewSession();
        getExpDept();
    }


    @Override
    public void onResume() {
        super.onResume();
        // These calls also run on every return to the screen. On first display this follows
        // onActivityCreated, so initExpMerchant and getExpDept are requested twice.
        requestExpertAuthInfo();
        getToolsQueryList();
        initAvtor();
        initExpMerchant();
        getExpDept();
    }

    /**
     * Both lists are emptied on pull-to-refresh.
     */
    private List<DynamicLikeClicke> clickes = new ArrayList<>();
    private List<DynamicComment> comments = new ArrayList<>();

    /**
     * 读取当前登录用户的信息
     */
    public void initAvtor() {
        // When nobody is logged in, uid and uri keep their previous values, which are 0 and null
        // for a new fragment.
        if (AppContext.isLogined()) {
            AppUser user = AppContext.getCurrentUser();
            uid = user.getUid();
            uri = user.getUri();
        }
    }

    private void initView() {
        mRefreshV = (SwipeRefreshLayout) getView().findViewById(R.id.studio_fragment_refresh_v);
        mRefreshV.setOnRefreshListener(this);
        mAvatarSdv = (SimpleDraweeView) getView().findViewById(R.id.studio_fragment_avatar_sdv);
        mLsNameTv = (TextView) getView().findViewById(R.id.studio_fragment_ls_name_tv);
        mLsCompanyNameTv = (TextView) getView().findViewById(R.id.studio_fragment_ls_company_name_tv);
        mMyStudioTv = (RelativeLayout) getView().findViewById(R.id.studio_fragment_my_studio_url_tv);
        mMyStudioTv.setOnClickListener(this);
        //视频直播
        mVideoIcon = (ImageView) getView().findViewById(R.id.studio_video_icon);
        mVideoTime = (TextView) getView().findViewById(R.id.studio_video_time);
        mVideoTitle = (TextView) getView().findViewById(R.id.studio_video_title);
        mVideoStart = (TextView) getView().findViewById(R.id.studio_video_start);

        mVideoRelative = (RelativeLayout) getView().findViewById(R.id.studio_video_relative);
        mVideoRelativeBg = (RelativeLayout) getView().findViewById(R.id.studio_video_relative_bg);
        mVideoBg = (ImageView) getView().findViewById(R.id.studio_video_bg);
        mVideoStart.setOnClickListener(this);

        myDynamic = (TextView) getView().findViewById(R.id.studio_my_dynamic_top);
        myDynamic.setOnClickListener(this);

        myDynamicMore = (TextView) getView().findViewById(R.id.studio_my_dynamic_more);
        myDynamicMore.setOnClickListener(this);
        // Embeds the statistics fragment; it needs studio_fragment_total_ll to exist in the view
        // that was just bound.
        replaceContent();
        getView().findViewById(R.id.tv_right_icon).setOnClickListener(this);

        //新增icon
        gridView = (MyGridView) getView().findViewById(R.id.studio_my_tools_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long arg3) {
                QueryTools mQueryTools = (QueryTools) parent.getItemAtPosition(positon);
                // A tool with a web address always opens as a page through initIntent; otherwise
                // its id decides the target screen.
                if (TextUtils.isEmpty(mQueryTools.getWu())) {
                    if (TextUtils.equals("2", mQueryTools.getId())) {//企查查
                        getQiQuery();
                    } else if (TextUtils.equals("24", mQueryTools.getId())) {//律客
                        getLvClass();
                    } else if (TextUtils.equals("3", mQueryTools.getId())) {
                        // Ids 3, 4 and 5 also go through initIntent, using whatever web address
                        // the entry holds.
                        initIntent(toolses, positon);
                    } else if (TextUtils.equals("4", mQueryTools.getId())) {
                        initIntent(toolses, positon);
                    } else if (TextUtils.equals("5", mQueryTools.getId())) {
                        initIntent(toolses, positon);
                    } else if (TextUtils.equals("6", mQueryTools.getId())) {//计算器
                        Intent intent = new Intent(getActivity(), CalculatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (TextUtils.equals("7", mQueryTools.getId())) {
                        Intent intent = new Intent(getActivity(), GreenStoneCircleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (TextUtils.equals("8", mQueryTools.getId())) {//通讯录
                        Intent intent = new Intent(getActivity(), ContactsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (TextUtils.equals("9", mQueryTools.getId())) {//我的直播
                        Intent intent = new Intent(getActivity(), MyLiveActivity.class);
                        // Passes mainStudio when it is set and doo otherwise, the same choice
                        // getVideoDetail gets.
                        intent.putExtra("do", TextUtils.isEmpty(mainStudio) ? doo : mainStudio);
                        intent.putExtra("ownUri", AppContext.getCurrentUser().getUri());
                        intent.putExtra("ida", ida);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (TextUtils.equals("10", mQueryTools.getId())) {//视频会议
                        Intent intent = new Intent(getActivity(), VideoMettingActivity.class);
                        // The meeting screen only opens when doo is non-empty; before
                        // initExpMerchant has chosen one, the tap does nothing.
                        if (!TextUtils.isEmpty(doo)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString("do", TextUtils.isEmpty(mainStudio) ? doo : mainStudio);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else if (TextUtils.equals("14", mQueryTools.getId())) {//团队管理
                        Intent intent = new Intent(getActivity(), TeamManagerListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("di", di);
                        // The logo and name extras are only added once getExpDept has produced
                        // mMengBean.
                        if (mMengBean != null) {
                            intent.putExtra("p", mMengBean.cl);
                            intent.putExtra("n", mMengBean.cn);
                        }
                        startActivity(intent);
                    } else if (TextUtils.equals("15", mQueryTools.getId())) {
                        Intent toMydynamic = new Intent(getActivity(), VideoLiveActivity.class);
                        Bundle bundle = new Bundle();
                        // Unlike the dynamic buttons in onClick, this branch sends the tool's own
                        // dou value and tags the request "tool" instead of "more".
                        bundle.putString("do", mQueryTools.getDou());
                        bundle.putString("tag", "tool");
                        toMydynamic.putExtras(bundle);
                        startActivity(toMydynamic);
                    } else {
                        // Any other id lands here. An entry with no web address and none of the
                        // ids above, such as the appended "选择" entry, opens the tools list with
                        // both ids, the user's uri and ida.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ToolsListActivity.class);
                        intent.putExtra("do", doo);
                        intent.putExtra("mainStudio", mainStudio);
                        intent.putExtra("ownUri", AppContext.getCurrentUser().getUri());
                        intent.putExtra("ida", ida);
                        if (mMengBean != null) {
                            intent.putExtra("p", mMengBean.cl);
                            intent.putExtra("n", mMengBean.cn);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    initIntent(toolses, positon);
                }

            }
        });
    }

    /**
     * Requests a login address for the current user's pn. On code "1000" it opens ToolsWebActivity
     * with the returned "url" and flag "2"; failures and other codes do nothing.
     */
    private void getLvClass() {
        StringBuilder  url = new StringBuilder();
        url.append("http://api.studio.example/exp/GetLvHeLoginUrl.do?v=1.0.0&mn=")
                .append(AppContext.getCurrentUser().getPn());
        HttpManager.getInstance().get(getActivity(), url.toString(), new IJSONCallback() {

            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String code = json.getString("c");
                    if (TextUtils.equals("1000", code)) {
                        String qiQueryUrl = json.getString("url");
                        Intent intent = new Intent(getActivity(), ToolsWebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "2");
                        bundle.putString("title", "律客");
                        bundle.putString("webUrl", qiQueryUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getExpDept() {
        // Queries department details for the fixed di value.
        StringBuilder stringBuilder = new StringBuilder("http://api.studio.example/exp/GetExpDeptInfo.do?v=1.0.0&di=");
        stringBuilder.append(di);
        HttpManager.getInstance().getWithNoToast(getActivity(), stringBuilder.toString(), new IJSONCallback() {

            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Maps the whole response onto OrganizationMengBean and replaces mMengBean. A
                // failed request leaves the previous value in place.
                mMengBean = GsonUtils.toObject(json.toString(), OrganizationMengBean.class);
                if (TextUtils.equals("1000", mMengBean.c)) {
                }

            }
        });
    }

    /**
     * 获取默认工具列表
     */
    private void getToolsQueryList() {
        // Builds the query with ia=1 through the %1$s placeholder. The ims list "0,1,2,3" becomes
        // "0%2C1%2C2%2C3" after URL encoding. idt is "1" only when the user's uri equals the fixed
        // literal, otherwise "0".
        String url = null;
        try {
            url = new StringBuilder()
                    .append("http://api.studio.example/exp/GetExpTools.do?v=1.0.0")
                    .append(String.format("&ia=%1$s", "1"))
                    .append("&ims=").append(URLEncoder.encode("0,1,2,3","utf-8").trim())
                    .append("&idt=").append(TextUtils.equals("e24931", AppContext.getCurrentUser().getUri()) ? "1" : "0")
                    .toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }

        HttpManager.getInstance().getWithNoToast(getActivity(), url, new IJSONCallback() {

            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // The spinner stops on any successful response, including a non-"1000" code.
                mRefreshV.setRefreshing(false);
                try {
                    String code = json.getString("c");
                    if (TextUtils.equals("1000", code)) {
                        String list = json.getString("tl");
                        ToolsAdpater toolsAdpater = new ToolsAdpater(getActivity());
                        // The list is kept in toolses because the click listener indexes it by
                        // grid position; that only works while it stays in the same order as the
                        // adapter data.
                        toolses = (ArrayList<QueryTools>) GsonUtils.toList(list, QueryTools.class);
                        // 加add事件
                        QueryTools queryTools = new QueryTools();
                        queryTools.setTn("选择");
                        queryTools.setTi("0");
                        toolses.add(queryTools);
                        toolsAdpater.setData(toolses);

                        // Sizes the grid to its rows so it can be shown fully inside a scrolling
                        // parent.
                        setListViewHeight(gridView);
                        gridView.setAdapter(toolsAdpater);
                        toolsAdpater.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置律师名称
     *
     * @param response
     */
    private void setHeadImage(JSONObject response) {
        // Reads "n", "p" and "cn" from the expert-info response into the static fields and the
        // header views, then loads the avatar through Fresco.
        expName = response.optString("n");
        avatarPath = response.optString("p");
        // Passes the resolved head image address and name to StudioStatisticFragment's static
        // method.
        StudioStatisticFragment.getHeadPath(GstoneUtil.getHeadUri(avatarPath).toString(), expName);
        companyName = response.optString("cn");
        if (expName == null) {
            if (expName.equals("")) {
                mLsNameTv.setText("");
            }
        } else {
            mLsNameTv.setText(expName);
        }
        if (companyName == null) {
            if (companyName.equals("")) {
                mLsCompanyNameTv.setText("");
            }
        } else {
            mLsCompanyNameTv.setText(companyName);
        }
        // Requesting a 100x100 resize makes Fresco decode a small bitmap for the avatar instead of
        // the full image.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(avatarPath))
                .setResizeOptions(new ResizeOptions(100, 100))
                .build();

        // Passing the old controller lets Fresco reuse the view's existing controller resources
        // when the new image is attached.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(mAvatarSdv.getController())
                .build();
        mAvatarSdv.setController(controller);
        // An aspect ratio of 1 keeps the avatar square.
        mAvatarSdv.setAspectRatio(1.0f);

        showAvatar(GstoneUtil.getHeadUri(avatarPath));
    }

    /**
     * Creates a new statistics fragment on every call. commitAllowingStateLoss does not throw if
     * the activity has already saved its state, but then the change can be lost on restore.
     */
    private void replaceContent() {
        ssfFragment = new StudioStatisticFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.studio_fragment_total_ll, ssfFragment).commitAllowingStateLoss();
    }

    /**
     * 头像处理
     *
     * @param path
     */
    @SuppressLint("NewApi")
    private void showAvatar(Uri path) {
        Postprocessor blurPostprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "blurPostprocessor";
            }

            @Override
            public void process(Bitmap bitmap) {
                // Blurs the bitmap in place: its pixels are copied into an allocation, run through
                // the intrinsic blur at radius 25 (the largest ScriptIntrinsicBlur accepts), and
                // copied back into the same bitmap. U8_4 matches four one-byte channels per pixel.
                RenderScript rs = RenderScript.create(getActivity());
                // Create an Intrinsic Blur Script using the Renderscript
                Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createTyped(rs, input.getType());
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                script.setRadius(25f);
                script.setInput(input);
                script.forEach(output);
                output.copyTo(bitmap);
            }
        };

        // Pairs the blur with the same 100x100 resize used for the avatar request.
        ImageRequestBuilder.newBuilderWithSource(path)
                .setPostprocessor(blurPostprocessor)
                .setResizeOptions(new ResizeOptions(100, 100))
                .build();

    }

    /**
     * Stores the returned "cn" and "cl" values in app settings under the app_start keys; a failure
     * leaves the stored values unchanged.
     */
    private void requestAppStartLogo() {
        HttpManager.getInstance().getWithNoToast(getActivity(), Config.getAppStartPageUrl(AppContext.getCurrentUser().getPn()), new IJSONCallback() {

            @Override
            public void onFailure(int errorCode, String desc) {

            }

            @Override
            public void onSuccess(JSONObject json) {
                String companeyName = json.optString("cn");
                String picturePath = json.optString("cl");
                AppConfig.setAppSettingString(getActivity(), "app_start_company_name", companeyName);
                AppConfig.setAppSettingString(getActivity(), "app_start_picture_path", picturePath);

            }
        });
    }

    private void getLawyerUserData() {
        StringBuilder url = new StringBuilder();
        // Queries expert info for the logged-in user's uid.
        url.append("http://api.studio.example/exp/ExpertInfo.do?v=1.0.0&ei=").append(AppContext.getCurrentUser().getUid());
        try {
            HttpManager.getInstance().get(getActivity(), url.toString(), new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Besides stopping the refresh spinner, this callback only reads "ihd".
                    mRefreshV.setRefreshing(false);
                    String ihd;
                    try {
                        ihd = response.getString("ihd");
                        if (!TextUtils.isEmpty(ihd)) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int code, String description) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestExpertAuthInfo() {
        // On success stores ida, ct, cl, ad and g, then fills the header through setHeadImage.
        // Both outcomes stop the refresh spinner.
        HttpManager.getInstance().getWithNoToast(getActivity(), "http://api.studio.example/exp/ExpertInfo.do?v=version1.0.0&ei=", new IJSONCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                mRefreshV.setRefreshing(false);
                ida = json.optString("ida");
                companyPhoneNo = json.optString("ct");
                companyStudioHeadPath = json.optString("cl");
                companyAddress = json.optString("ad");
                grade = json.optString("g");
                setHeadImage(json);
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mRefreshV.setRefreshing(false);
            }
        });
    }

    /**
     * The parameter shadows the doo field; callers pass mainStudio when it is set and doo
     * otherwise.
     */
    private void getVideoDetail(String doo) {
        // With no id, the live card is hidden and the placeholder background is shown without any
        // request.
        if (TextUtils.isEmpty(doo)) {
            mVideoRelative.setVisibility(View.GONE);
            mVideoRelativeBg.setVisibility(View.VISIBLE);
        } else {
            StringBuilder url = new StringBuilder();
            // Asks for the current live detail of that id; inls=1 is sent as a fixed flag.
            url.append("http://api.studio.example/exp/GetOnAirLiveDetail.do?v=1.0.0&do=")
                    .append(doo)
                    .append("&inls=1");
            HttpManager.getInstance().get(getActivity(), url.toString(), new IJSONCallback() {

                @Override
                public void onFailure(int errorCode, String desc) {
                }

                @Override
                public void onSuccess(JSONObject json) {
                    JSONObject object = json.optJSONObject("ll");
                    // A missing or empty "ll" object is treated like having no live broadcast and
                    // shows the placeholder.
                    if (object == null || object.length() < 1) {
                        mVideoRelative.setVisibility(View.GONE);
                        mVideoRelativeBg.setVisibility(View.VISIBLE);
                    } else {
                        mVideoRelative.setVisibility(View.VISIBLE);
                        mVideoRelativeBg.setVisibility(View.GONE);
                        GlideUtils.loadCricleImage(getActivity(), Config.getDefaultUrl(object.optString("sp")), mVideoIcon);
                        // "livetime" is parsed as a long timestamp and formatted by DateUtils.
                        mVideoTime.setText(DateUtils.TimeStamp2Date03(Long.parseLong(object.optString("livetime"))));
                        mVideoTitle.setText(object.optString("lt"));
                        mVideoStart.setBackgroundDrawable(LvshiViewUtils.shapeView(getResources().getColor(R.color.trans_parent), 5, getResources().getColor(R.color.white), 15f));

                        GlideUtils.loadImage(getActivity(), Config.getDefaultUrl(object.optString("lp")), mVideoBg);
                        lid = object.optString("lid");

                        // Copies the response field by field into liveBean, which onClick hands to
                        // LiveDetialActivity when the start button is tapped.
                        liveBean = new VideoLiveBean();
                        liveBean.setLid(object.optString("lid"));
                        liveBean.setLdid(object.optString("ldid"));
                        liveBean.setSn(object.optString("sn"));
                        liveBean.setRn(object.optString("rn"));
                        liveBean.setLs(object.optString("ls"));
                        liveBean.setSp(object.optString("sp"));
                        liveBean.setLp(object.optString("lp"));
                        liveBean.setSd(object.optString("sd"));
                        liveBean.setLt(object.optString("lt"));
                        liveBean.setDou(object.optString("dou"));
                        liveBean.setIp(object.optString("ldid"));
                        liveBean.setLd(object.optString("ld"));
                        liveBean.setLa(object.optString("la"));
                        liveBean.setLivetime(object.optString("livetime"));
                        liveBean.setVa(object.optString("va"));
                        liveBean.setBdid(object.optString("bdid"));
                        liveBean.setDn(object.optString("dn"));
                        liveBean.setBdt(object.optString("bdt"));
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.studio_fragment_my_studio_url_tv:
                Intent view = new Intent(getActivity(), MyStudioActivity.class);
                // grade may still be null if requestExpertAuthInfo has not answered yet.
                view.putExtra("g", grade);
                getActivity().startActivity(view);
                break;
            case R.id.tv_right_icon:
                Intent infoIntent = new Intent(getActivity(), ModifyLowyerInfoActivity.class);
                getActivity().startActivity(infoIntent);
                break;
            case R.id.studio_my_dynamic_top:
            // Both dynamic buttons open the same screen, with the id chosen from mainStudio and
            // doo and the tag "more".
            case R.id.studio_my_dynamic_more:
                Intent toMydynamic = new Intent(getActivity(), VideoLiveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("do", TextUtils.isEmpty(mainStudio) ? doo : mainStudio);
                bundle.putString("tag", "more");
                toMydynamic.putExtras(bundle);
                startActivity(toMydynamic);
                break;
            case R.id.studio_video_start://直播详情
                if (liveBean != null) {
                    // Only opens once getVideoDetail has built liveBean from a non-empty live
                    // entry.
                    LiveDetialActivity.toLiveDetial(getActivity(), liveBean, "1");
                }
                break;
            case R.id.studio_fragment_total_click_top_rl:
                Intent clikcIntent = new Intent(getActivity(), ClickLikeActivity.class);
                getActivity().startActivity(clikcIntent);
                break;
            default:
                break;
        }
    }


    private void getNewSession() {
        StringBuilder url = new StringBuilder();
        // Fetched over https, unlike the other requests here.
        url.append("https://dist.studio.example/exp/GetSession.do?v=1.0.0");
        HttpManager.getInstance().get(getActivity(), url.toString(), new IJSONCallback() {
            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "devlog Session data received");
                try {
                    // The field keeps whatever "s" holds, but the user's session is only replaced
                    // when the value is non-empty.
                    session = json.getString("s");
                    if (!TextUtils.isEmpty(session)) {
                        AppContext.getCurrentUser().setSession(session);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, true);
    }

    /**
     * Loads the expert's departments for uid, rebuilds list_exp and picks the ids the rest of the
     * screen uses.
     */
    private void initExpMerchant() {
        StringBuilder url = new StringBuilder();
        url.append("http://api.studio.example/exp/GetExpDepts.do?v=1.0.0")
                .append(String.format("&ei=%1$s", uid));
        HttpManager.getInstance().get(getActivity(), url.toString(), new IJSONCallback() {

            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "devlog  查询专家所属机构" + AppContext.getCurrentUser().getUid() + json.toString());
                mRefreshV.setRefreshing(false);
                try {
                    String code = json.getString("c");
                    String message = json.getString("d");
                    // Only code "1000" rebuilds the list; any other code leaves list_exp, doo and
                    // mainStudio unchanged.
                    if (code.equals("1000")) {
                        doo = "";
                        JSONArray array = json.optJSONArray("dl");
                        // Cleared before refilling so repeated calls from onResume and refresh do
                        // not duplicate entries.
                        list_exp.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            ExpMechanism exp = new ExpMechanism();
                            exp.setCl(object.optString("cl"));
                            exp.setCn(object.optString("cn"));
                            exp.setDi(object.optString("di"));
                            exp.setDo0(object.optString("do"));
                            if ("e24931".equals(object.optString("do"))) {
                                mainStudio = object.optString("do");
                            }
                            // doo takes the department whose "do" equals the user's uri; if
                            // several match, the last one wins.
                            if (AppContext.getCurrentUser().getUri().equals(object.optString("do"))) {
                                doo = object.optString("do");
                            }
                            list_exp.add(exp);
                        }
                        // Falls back to the first department. For example, with entries A and B
                        // and a uri matching neither, doo becomes A's id; if B matched, it stays
                        // B.
                        if (list_exp.size() > 0 && ("".equals(doo) || doo == null)) {
                            doo = list_exp.get(0).getDo0();
                        }
                        // Loads the live card only after the ids are settled, preferring
                        // mainStudio.
                        getVideoDetail(TextUtils.isEmpty(mainStudio) ? doo : mainStudio);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * 打开工具对应的网页
     */
    private void initIntent(List<QueryTools> toolses, int positon) {
        // Opens the tool at the given position as a page, with its tn as title, its wu as address,
        // flag "web" and an empty qi; the position must be valid in toolses.
        Intent intent = new Intent(getActivity(), ToolsWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("title", toolses.get(positon).getTn());
        bundle.putString("qi", "");
        bundle.putString("webUrl", toolses.get(positon).getWu());
        bundle.putString("flag", "web");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取企查查url
     */
    private void getQiQuery() {
        StringBuilder url = new StringBuilder();
        url.append("http://api.studio.example/exp/GetQiChaChaAuthUrl.do?v=1.0.0");
        // On code "1000" reads "aUrl" and passes it as both qi and webUrl with flag "qicha";
        // failures and other codes do nothing.
        HttpManager.getInstance().get(getActivity(), url.toString(), new IJSONCallback() {
            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("Tag", "devlog qichacha=====" + json.toString());
                try {
                    String code = json.getString("c");
                    if (TextUtils.equals("1000", code)) {
                        String qiQueryUrl = json.getString("aUrl");
                        Intent intent = new Intent(getActivity(), ToolsWebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "qicha");
                        bundle.putString("title", "企查查");
                        bundle.putString("qi", qiQueryUrl);
                        bundle.putString("webUrl", qiQueryUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }


            }
        });
    }

    /**
     * 此方法用于计算myGridView的高度，以设置其高度，保证在ScrollView中显示
     *
     * @param listView
     */
    private void setListViewHeight(GridView listView) {
        // Works on the adapter currently attached to the grid and does nothing if there is none.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int col = 4;// listView列数
            int totalHeight = 0;
            // Measures only the first item of each 4-column row. For 9 items it measures positions
            // 0, 4 and 8, i.e. three rows.
            for (int i = 0; i < listAdapter.getCount(); i += col) {
                // 获取listView的每一个item
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            // params.height设置最终高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds 100 px of slack to the summed row heights and sets 10 px margins; the cast
            // requires the grid's layout params to be MarginLayoutParams.
            params.height = totalHeight + 100;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);

            // Reassigning the params triggers a new layout with the computed height.
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onRefresh() {
        // Re-runs the screen's requests; each success that reaches mRefreshV stops the spinner.
        clickes.clear();
        comments.clear();
        getLawyerUserData();
        requestExpertAuthInfo();
        // The ids are cleared before initAvtor and initExpMerchant so they are chosen again from
        // fresh data.
        doo = "";
        mainStudio = "";
        initAvtor();
        initExpMerchant();
        getToolsQueryList();
        getExpDept();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Removes the receiver registered in onCreateView.
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

}
