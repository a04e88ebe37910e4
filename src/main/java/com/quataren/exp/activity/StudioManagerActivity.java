/*
 * Shows one organization's details and a grid of management functions, then opens the matching
 * screen for each grid choice. onCreate reads the di, do and ida extras, starts a session request
 * and wires up the views, and onResume reloads the organization details each time the screen comes
 * back. getExpDept fills mMengBean, and the edit button, the website link and the two team entries
 * wait for it before they act. getLivStatus builds the grid from five fixed entries plus any
 * entries the server adds, and drops the first two when the current user's uid differs from di.
 * Grid clicks are dispatched by comparing each entry's label text.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.util.Util;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.adapter.ManegeTypeAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.ManegeTypeBean;
import com.quataren.exp.bean.OrganizationMengBean;
import com.quataren.exp.utils.GlideUtils;
import com.quataren.exp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构管理
 *
 */
public class StudioManagerActivity extends FragmentActivity {

    /**
     * Null until the first getExpDept response is parsed, and replaced on every later response;
     * the click handlers that read it return early while it is null.
     */
    private OrganizationMengBean mMengBean;
    private TextView mName, mState, mPhone, mAddress;
    private ImageView mHeadImg;
    /**
     * ownerUri comes from the do extra, ida from the ida extra and diStr from the di extra; diStr
     * must parse as an int for the menu check in getLivStatus.
     */
    private String ownerUri, ida, diStr;
    /**
     * Parallel arrays filled in getLivStatus: the icon at index i belongs to the name at index i,
     * so both must keep the same length and order.
     */
    private int[] menuIcons;
    private String[] menuNames;
    /**
     * Set only when the session request answers with code 1000 and a non-empty s value, and stays
     * null otherwise.
     */
    private String session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_studio_managers);
        // The extras are read before initView because initView compares ownerUri with the current
        // user and getLivStatus builds its URL from ownerUri.
        Intent intent = getIntent();
        diStr = intent.getStringExtra("di");
        ownerUri = intent.getStringExtra("do");
        ida=intent.getStringExtra("ida");
        getSession();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called here rather than in onCreate so that details edited on another screen are
        // reloaded when this one comes back into view.
        getExpDept();
    }

    private void initView() {

        // The right-hand title action gets the edit label and listener only when ownerUri equals
        // the current user's uri; for anyone else it gets an empty label and a null listener. The
        // left action simply finishes the activity.
        TitleBar mTitle = (TitleBar) findViewById(R.id.organzation_tiltle);
        mHeadImg = (ImageView) findViewById(R.id.head_img);
        mName = (TextView) findViewById(R.id.company_studio_name_tv);
        mState = (TextView) findViewById(R.id.organzation_state);
        mPhone = (TextView) findViewById(R.id.company_studio_tel);
        mAddress = (TextView) findViewById(R.id.company_studio_address);

        /*为空则不是管理员*/
        mTitle.setRightStr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "机构管理", TextUtils.equals(ownerUri, AppContext.getCurrentUser().getUri()) ? "修改" : "", TextUtils.equals(ownerUri, AppContext.getCurrentUser().getUri()) ?
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMengBean == null) return;
                        // Hands the loaded cl, cn, ct and add values to the edit screen under the
                        // extra names that screen reads.
                        Intent intent = new Intent(StudioManagerActivity.this, EditCompanyStudioActivity.class);
                        intent.putExtra("companyStudioHeadPath", mMengBean.cl);
                        intent.putExtra("companyName", mMengBean.cn);
                        intent.putExtra("companyPhoneNo", mMengBean.ct);
                        intent.putExtra("companyAddress", mMengBean.add);
                        StudioManagerActivity.this.startActivity(intent);

                    }
                } : null);

        /*查看机构网站*/
        findViewById(R.id.organzation_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMengBean == null) return;
                // The address is built from ownerUri, and its ida query value is the literal 1
                // rather than the ida field; cn and cl are passed alongside the address.
                String urlStr = "http://dist.example/usr/ThirdHomePage.do?ownUri=" + ownerUri + "&ida=1";
                StudioWebActivity.toHTML(StudioManagerActivity.this, "机构网站", urlStr, mMengBean.cn, mMengBean.cl);
            }
        });

        /*管理功能列表*/
        GridView mTypeGridView = (GridView) findViewById(R.id.manage_type);
        final ManegeTypeAdapter mTypeAdapter = new ManegeTypeAdapter(this);
        // Fills the adapter asynchronously, so the grid has no adapter and no items until the menu
        // response arrives.
        getLivStatus(mTypeGridView, mTypeAdapter);

        mTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each item is a ManegeTypeBean from the adapter, and the branches below match on
                // its label text. A server-supplied label that equals one of these strings opens
                // the same screen.
                ManegeTypeBean typeBean = (ManegeTypeBean) parent.getItemAtPosition(position);
                if (typeBean != null) {

                    /*团队管理*/
                    if (TextUtils.equals("团队管理", typeBean.getTextStr())) {
                        // Team management needs the loaded cl and cn values, so a tap before the
                        // details arrive does nothing.
                        if (mMengBean == null) return;
                        Intent intent = new Intent(getApplicationContext(), TeamManagerListActivity.class);
                        intent.putExtra("di",diStr);
                        intent.putExtra("p",mMengBean.cl);
                        intent.putExtra("n",mMengBean.cn);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    /*团队排名*/
                    else if (TextUtils.equals("团队排名", typeBean.getTextStr())) {
                        if (mMengBean == null) return;
                        Intent teamRank = new Intent(StudioManagerActivity.this, StudioTeamRankActivity.class);
                        teamRank.putExtra("expName", mMengBean.cn);
                        // Sends the current user's uid under di, not the diStr extra this screen
                        // received.
                        teamRank.putExtra("di", AppContext.getCurrentUser().getUid());
                        StudioManagerActivity.this.startActivity(teamRank);
                    }

                    /*微课堂*/
                    else if (TextUtils.equals("微课堂", typeBean.getTextStr())) {
                        // The class, file and notice entries open the same activity and differ
                        // only in dt (1, 2 or 3) and the title string.
                        Intent intentclass = new Intent(getApplicationContext(), MicroClassActivity.class);
                        intentclass.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("do",ownerUri);
                        bundle.putString("ou", AppContext.getCurrentUser().getUri());
                        bundle.putString("dt",1 + "");
                        bundle.putString("title","微课堂");
                        intentclass.putExtras(bundle);
                        startActivity(intentclass);
                    }

                    /*文件*/
                    else if (TextUtils.equals("文件", typeBean.getTextStr())) {
                        Intent fileIntent = new Intent(getApplicationContext(), MicroClassActivity.class);
                        fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle fileBundle = new Bundle();
                        fileBundle.putString("do",ownerUri);
                        fileBundle.putString("ou", AppContext.getCurrentUser().getUri());
                        fileBundle.putString("dt",2 + "");
                        fileBundle.putString("title","文件");
                        fileIntent.putExtras(fileBundle);
                        startActivity(fileIntent);

                    }

                    /*通知*/
                    else if (TextUtils.equals("通知", typeBean.getTextStr())) {
                        Intent noticeIntent = new Intent(getApplicationContext(), MicroClassActivity.class);
                        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle noticeBundle = new Bundle();
                        noticeBundle.putString("do",ownerUri);
                        noticeBundle.putString("ou", AppContext.getCurrentUser().getUri());
                        noticeBundle.putString("dt",3 +"");
                        noticeBundle.putString("title","通知");
                        noticeIntent.putExtras(noticeBundle);
                        startActivity(noticeIntent);


                    }
                    /*观看直播*/
                    else if (TextUtils.equals("观看直播", typeBean.getTextStr())) {
                        // This entry and the two after it are not in the fixed menu list, so they
                        // can only be reached through entries the server adds in getLivStatus.
                        Intent intent = new Intent(StudioManagerActivity.this, VideoLiveActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle watchBundle = new Bundle();
                        watchBundle.putString("do", ownerUri);
                        intent.putExtras(watchBundle);
                        startActivity(intent);

                    }
                    /*我要直播*/
                    else if (TextUtils.equals("我要直播", typeBean.getTextStr())) {

                        // Passes the current user's uri as ownUri, together with the ida and do
                        // values this screen received.
                        Intent myLiveIntent = new Intent(getApplicationContext(), MyLiveActivity.class);
                        myLiveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle myLiveBundle = new Bundle();
                        myLiveBundle.putString("ownUri", AppContext.getCurrentUser().getUri());
                        myLiveBundle.putString("ida", ida);
                        myLiveBundle.putString("do", ownerUri);
                        myLiveIntent.putExtras(myLiveBundle);
                        startActivity(myLiveIntent);
                    }

                    /*视频会议*/
                    else if (TextUtils.equals("视频会议", typeBean.getTextStr())) {
                        Intent meetingIntent = new Intent(getApplicationContext(), VideoMettingActivity.class);
                        meetingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle meetingBundle = new Bundle();
                        meetingBundle.putString("ownUri", AppContext.getCurrentUser().getUri());
                        meetingBundle.putString("ida", ida);
                        meetingBundle.putString("do", ownerUri);
                        meetingIntent.putExtras(meetingBundle);
                        startActivity(meetingIntent);


                    }

                }
            }
        });

    }

    /*获取管理功能菜单*/
    private void getLivStatus(final GridView mGridView, final ManegeTypeAdapter manegeTypeAdapter) {
        // The menu request identifies the organization by ownerUri, and its response drives the
        // whole grid.
        String url = "http://api.example/exp/GetDeptButton.do?v=1.0.0&do=" + ownerUri;
        HttpManager.getInstance().getWithNoToast(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String code = jsonObject.getString("c");
                    // Only code 1000 builds the menu; any other code leaves the grid as it was.
                    if (TextUtils.equals("1000", code)) {
                        // getString throws JSONException when bl is missing, and the catch then
                        // drops the whole menu, fixed entries included.
                        String data = jsonObject.getString("bl").toString();
                        menuNames = new String[]{"团队管理", "团队排名","微课堂", "文件", "通知"};
                        menuIcons = new int[]{R.mipmap.jigou_tuandui, R.drawable.bg_studio_team_rank, R.mipmap.jigou_moban, R.drawable.bg_studio_change_file, R.mipmap.jigou_tongzhi};

                        List<ManegeTypeBean> objectList = new ArrayList<ManegeTypeBean>();
                        // The fixed entries take indices 0 to 4 in menuNames order, so the two
                        // team entries are always first, before any server entries are appended.
                        for (int i = 0; i < menuNames.length; i++) {
                            ManegeTypeBean objectBean = new ManegeTypeBean();
                            objectBean.setTextStr(menuNames[i]);
                            objectBean.setImg(menuIcons[i]);
                            objectList.add(objectBean);
                        }
                        if (data != null) {
                            JSONArray array = jsonObject.getJSONArray("bl");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);

                                ManegeTypeBean objectBean = new ManegeTypeBean();
                                // Server entries carry an image string and a bn value instead of a
                                // drawable resource id.
                                objectBean.setTextStr(object.optString("bname"));
                                objectBean.setImgStr(object.optString("bp"));
                                objectBean.setBn(object.optString("bn"));
                                objectList.add(objectBean);
                            }

                        }
                        //非管理员不显示团队管理和团队排名
                        if (AppContext.getCurrentUser().getUid() != Integer.parseInt(diStr)) {
                            objectList.remove(0);
                            objectList.remove(0);
                        }
                        // setAdapter follows setData, so the grid shows the full list on every
                        // successful response.
                        manegeTypeAdapter.setData(objectList);
                        mGridView.setAdapter(manegeTypeAdapter);
                        manegeTypeAdapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored, so the grid stays empty.
            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });

    }

    /*机构信息*/
    private void getExpDept() {
        // Looks the organization up by diStr, unlike the menu request, which uses ownerUri.
        String url = "http://api.example/exp/GetExpDeptInfo.do?v=1.0.0&di=" + diStr;

        HttpManager.getInstance().getWithNoToast(getApplicationContext(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The whole response is mapped onto OrganizationMengBean, replacing the previous
                // value before its code is checked.
                mMengBean = GsonUtils.toObject(json.toString(), OrganizationMengBean.class);

                // The views and the user record are updated only when the code field c is 1000.
                if (TextUtils.equals("1000", mMengBean.c)) {
                    mName.setText(mMengBean.cn);
                    mPhone.setText("电话：" + mMengBean.ct);
                    mAddress.setText("地址：" + mMengBean.add);
                    // Glide's main-thread check gates the image load; when the callback runs on
                    // another thread, the header image is skipped.
                    if (Util.isOnMainThread())
                        GlideUtils.loadCricleImage(StudioManagerActivity.this, Config.getDefaultUrl(mMengBean.cl), mHeadImg);
                    //存放自己的公司头像和名称
                    AppContext.getCurrentUser().setCompPic(mMengBean.cl);
                    // Writes cl and cn onto the shared current-user object, so other code reading
                    // that object sees this organization's values.
                    AppContext.getCurrentUser().setConmpName(mMengBean.cn);

                }
            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        });

    }

    /*获取Session*/
    private void getSession() {

        String url = "https://dist.example/exp/GetSession.do?v=1.0.0";

        // Runs alongside initView, and nothing on this screen waits for the result.
        HttpManager.getInstance().getWithNoToast(this, url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String data = json.getString("c");
                    if (TextUtils.equals("1000", data)) {
                        String sess = json.getString("s").toString();

                        // An empty s value leaves any earlier session in place.
                        if (!TextUtils.isEmpty(sess)) {
                            session = sess;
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

}
