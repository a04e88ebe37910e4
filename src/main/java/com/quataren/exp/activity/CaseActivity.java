/*
 * Shows an expert's profile header and their representative cases, loaded from the server for the
 * expert id in the intent, which falls back to the current user's uid. When the current user is
 * that expert the page is editable: a tap opens AddCaseActivity in edit mode, the action bar
 * button opens it in add mode, and a long press opens a popup whose delete button uploads the
 * remaining cases and then reloads. getLawyerUserData is the single loader. It runs on every
 * resume and whenever a chat broadcast with notification type 11 arrives, and each run rebuilds
 * caseList, ctimeList and cdescriptionList together so that one row index points to the same case
 * in all three.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.CaseAdapter;
import com.quataren.exp.data.CaseData;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.common.config.ErrorCode;
import com.quataren.exp.widget.DeletePop;
import com.quataren.exp.widget.TipsDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用: 查看专家代表性案例的活动页面
 */
public class CaseActivity extends Activity {
    private TextView tv_CompanyName;
    private TextView tv_LawyerName;
    private TextView tv_LawyerGrade;
    private SimpleDraweeView avatar;
    private ListView lv_caseList;
    private String mHeadPath;
    /**
     * Recreated on each editable long press; itemsOnClick dismisses it before acting.
     */
    private DeletePop menuWindow; // 删除菜单
    private TipsDialog tip_dialog;//提示对话框
    private TextView add_case; // 添加专案
    /**
     * Non-null only while registered, which happens only if the chat session was logged in when
     * the activity was created.
     */
    private NewMessageBroadcastReceiver receiver; // 刷新专家信息
    private TextView tv_case_tips;
    private CaseActivity mActivity = CaseActivity.this;
    /**
     * Row index of the last long-pressed case. save() removes this index from caseList, so it must
     * still match the list when the popup button is tapped.
     */
    private int pt;
    /**
     * Times and descriptions in the same sorted order as caseList. They are rebuilt on each load
     * and handed to AddCaseActivity as the CT and CD extras, where a row position indexes both.
     */
    private ArrayList<String> ctimeList = new ArrayList<String>();
    private ArrayList<String> cdescriptionList = new ArrayList<String>();
    /**
     * True only when the logged-in uid equals eid. It gates tap-to-edit, long-press delete and the
     * visibility of the add button.
     */
    private boolean editable;// 可编辑状态
    /**
     * Expert whose cases are shown; appended to the info request as the ei query parameter.
     */
    private int eid;
    /**
     * The adapter is built on this exact instance, so it is only ever cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<CaseData> caseList = new ArrayList<CaseData>();
    private CaseAdapter adapter;
    // 是否已认证
    private boolean mIsCertified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case);
        // initView must run before initActionBar because it sets editable, which decides whether
        // the add button is shown.
        initView();
        initActionBar();
        setListener();
        // Registered here and unregistered in onDestroy, so refresh broadcasts are handled for the
        // whole lifetime of the activity, not only while it is visible.
        registerRefreshNewInfoReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up cases added or edited in AddCaseActivity. It passes
        // false so that no dialog is shown on each return.
        if (AndroidUtil.isNetworkAvailable(mActivity)) {
            getLawyerUserData(false);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 专家id
        eid = getIntent().getIntExtra("ei", AppContext.getCurrentUser().getUid()); //自己的uid
        // The avatar path and certification flag come only from the caller; the server response
        // updates only the name, grade and company.
        mHeadPath = getIntent().getStringExtra("head_path");
        mIsCertified = getIntent().getBooleanExtra("is_certified",
                false);
        // 处于可编辑状态
        AppUser user = AppContext.getCurrentUser();
        if (user != null) {
            // Editing is allowed when the page shows the viewer's own cases, either because ei was
            // omitted or because it equals their uid.
            editable = user.getUid() == eid;
        }

        avatar = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
        tv_LawyerName = (TextView) findViewById(R.id.intro_name_tv);
        tv_LawyerGrade = (TextView) findViewById(R.id.intro_grade_tv);
        tv_CompanyName = (TextView) findViewById(R.id.intro_company_tv);
        add_case = (TextView) findViewById(R.id.add_case);
        tv_case_tips = (TextView) findViewById(R.id.tv_case_tips);

        // 根据编辑状态判断显示的提示语
        if (editable) {
            tv_case_tips.setText("您还未上传代表性案例");
        } else {
            tv_case_tips.setText("该专家还未上传代表性案例");
        }
        lv_caseList = (ListView) findViewById(R.id.lv_caseList);

        avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPath));

        // 已认证
        if (mIsCertified) {
            findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
        }

        // Because the adapter shares caseList, the clear and add calls in getLawyerUserData,
        // followed by notifyDataSetChanged, are what update the rows.
        adapter = new CaseAdapter(getApplicationContext(), caseList);
        lv_caseList.setAdapter(adapter);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        lv_caseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing for other viewers. The position is sent along with the full CT
                // and CD lists, so it relies on those lists being in the same order as the
                // displayed rows.
                if (editable) {
                    Intent it = new Intent(getApplicationContext(), AddCaseActivity.class);
                    it.putExtra("what", "edit");
                    it.putExtra("position", position);
                    it.putStringArrayListExtra("CT", ctimeList);
                    it.putStringArrayListExtra("CD", cdescriptionList);
                    startActivity(it);
                }
            }

        });
        lv_caseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (editable) {
                    // The row must be remembered here, because the popup's click listener receives
                    // only the clicked button and not the list position.
                    pt = position;
                    menuWindow = new DeletePop(CaseActivity.this,
                            itemsOnClick);
                    menuWindow.tv_delete.setVisibility(View.GONE);
                    menuWindow.showAtLocation(v, Gravity.CENTER_HORIZONTAL
                            | Gravity.BOTTOM, 0, 0);
                    // Returning true consumes the long press so the normal item click does not
                    // also fire. For non-editors, false lets the event fall through.
                    return true;
                }
                return false;
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The default icon and title are hidden so only the inflated custom layout appears in
            // the bar.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, layout);

            actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            TextView tvTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
            tvTitle.setText("代表性案例");

            TextView add = (TextView) findViewById(R.id.actionbar_custom_right_tv);
            // Only an expert viewing their own cases gets the add button.
            if (editable) {
                add.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.GONE);
            }
            add.setText("添加");
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add and edit both pass the current lists; the what extra tells
                    // AddCaseActivity which mode it is in.
                    Intent intent = new Intent(getApplicationContext(), AddCaseActivity.class);
                    intent.putExtra("what", "add");
                    intent.putStringArrayListExtra("CT", ctimeList);
                    intent.putStringArrayListExtra("CD", cdescriptionList);
                    startActivity(intent);
                }
            });
        }
    }

    /*
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is dismissed before any action, so it closes even when the network check
            // below fails and nothing is deleted.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_delete:
                    // Without a connection the case stays in the list and the user gets no
                    // message.
                    if (AndroidUtil.isNetworkAvailable(mActivity)) {
                        save();
                    }
                    break;
            }
        }
    };

    /*
     * 点击确定保存时候的监听类
     */
    private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tip_cancle:
                    tip_dialog.dismiss();
                    break;
                case R.id.btn_tip_ok:
                    // Confirming runs save(), which deletes the case at pt, before the dialog
                    // closes.
                    save();
                    tip_dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * 删除选中案例并上传修改
     */
    private void save() {
        final String url = "https://api.example/exp/ModifyInfo.do?v=1.0.0";

        JSONObject params = new JSONObject();

        try {
            // 代表性案例
            JSONArray jsonArray = new JSONArray();

            // The row is removed locally first, and the body is built from what remains, so the
            // server receives the complete replacement list rather than a delete instruction.
            // Example: with three cases and pt = 1, cs carries the entries that were at indices 0
            // and 2.
            caseList.remove(pt);
            adapter.notifyDataSetChanged();
            JSONObject jsonobject;
            for (int i = 0; i < caseList.size(); i++) {
                jsonobject = new JSONObject();
                // The keys t and cd match the fields that getLawyerUserData reads back.
                jsonobject.put("t",
                        caseList.get(i).getTime());
                jsonobject.put("cd",
                        caseList.get(i).getDescription());
                jsonArray.put(jsonobject);
            }
            params.put("cs", jsonArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            HttpManager.getInstance().post(this, url, params,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            ToastUtils.makeText(
                                    getApplicationContext(),
                                    "删除成功!",
                                    Toast.LENGTH_LONG);
                            // On success the list is reloaded from the server, which also rebuilds
                            // ctimeList and cdescriptionList; on failure the list is reloaded too,
                            // which restores the local removal.
                            getLawyerUserData(false);
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseString) {
                            getLawyerUserData(false);
                        }
                    }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得专家信息
     */
    private void getLawyerUserData() {
        // The no-argument form shows the dialog; the broadcast refresh path uses it.
        getLawyerUserData(true);
    }

    /**
     * 取得专家信息
     *
     * @param showDialog 是否展示弹出框
     */
    private void getLawyerUserData(boolean showDialog) {
        // 网络判断
        if (!AndroidUtil.isNetworkAvailable(mActivity)) {
            // With no connection the user is told and no request is made, so the list keeps its
            // current contents.
            ToastUtils
                    .makeText(mActivity, getResources().getString(
                            R.string.network_unavailable));
            return;
        }

        final String url = "https://api.example/exp/ExpertInfo.do?v=1.0.0&ei="
                + eid; // eid专家id
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Log.v("response", response.toString());
                        // optString yields an empty string for a missing key, so an absent name,
                        // grade or company simply blanks that label.
                        tv_LawyerName.setText(response.optString("n", ""));
                        tv_LawyerGrade.setText(response.optString("g"));
                        tv_CompanyName
                                .setText(response.optString("cn", ""));
                        // If cs is absent, the list, its visibility and the two parallel lists
                        // keep their previous state.
                        if (response.has("cs")) {

                            // 代表性案例
                            JSONArray jsonArray_case = response
                                    .optJSONArray("cs");

                            System.out.println("jsonArray_case=" + jsonArray_case);
                            // An empty array shows the tips text in place of the list.
                            if (jsonArray_case.length() > 0) {
                                lv_caseList.setVisibility(View.VISIBLE);
                                tv_case_tips.setVisibility(View.GONE);
                            } else {
                                lv_caseList.setVisibility(View.GONE);
                                tv_case_tips.setVisibility(View.VISIBLE);
                            }

                            ArrayList<JSONObject> csList = new ArrayList<JSONObject>();
                            int len = Math.max(response.optJSONArray("cs").length(), jsonArray_case.length());

                            for (int i = 0; i < len; i++) {
                                csList.add(jsonArray_case.getJSONObject(i));
                            }

                            // 按时间倒序排列
                            Collections.sort(csList, new Comparator<JSONObject>() {

                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    int result = 0;
                                    try {
                                        long tsLeft = lhs.getLong("t");
                                        long tsRight = rhs.getLong("t");
                                        if (tsLeft > tsRight) {
                                            result = -1;
                                        } else {
                                            result = 1;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return result;
                                }
                            });

                            //清理数据
                            caseList.clear();
                            ctimeList.clear();
                            cdescriptionList.clear();
                            JSONObject obj;
                            for (int i = 0; i < csList.size(); i++) {
                                CaseData caseData = new CaseData();
                                obj = csList.get(i);
                                // t is stored as a string here even though it was sorted as a
                                // long.
                                ctimeList.add(obj.getString("t"));
                                cdescriptionList.add(obj
                                        .getString("cd"));
                                caseData.setTime(obj.getString("t"));
                                caseData.setDescription(obj
                                        .getString("cd"));
                                caseList.add(caseData);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    ToastUtils
                            .makeText(
                                    getApplicationContext(),
                                    ErrorCode.getErrorCodeDescription(statusCode),
                                    Toast.LENGTH_LONG);
                }
            }, showDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册刷新专家信息的广播接收者
     */
    private void registerRefreshNewInfoReceiver() {
        try {
            // If the chat session is not logged in, receiver stays null and no refresh broadcasts
            // are handled.
            if (GStoneChatLib.getIsLogined()) {
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager
                        .getInstance().getNewMessageBroadcastAction());
                // Priority 11 places this receiver ahead of lower-priority receivers for the
                // ordered new-message broadcast, which matters because onReceive aborts it.
                intentFilter.setPriority(11);
                registerReceiver(receiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消注册刷新专家信息的广播接收者
     */
    private void unregisterRefreshNewInfoReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
                // Nulling the field makes a second call do nothing; any exception from
                // unregistering is swallowed.
                receiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 刷新用户
     *
     * @param message 收到的消息
     */
    private void refreshInfo(EMMessage message) {
        // A message without the nt attribute reads as 0 and triggers no refresh.
        int notificationType = message.getIntAttribute(
                "nt", 0);
        switch (notificationType) {
            // 通知类型11: 刷新专家信息
            case 11:
                // This path shows the loading dialog, unlike the quiet reload in onResume.
                getLawyerUserData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshNewInfoReceiver();
    }

    /**
     * 新消息广播接收者
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 拦截广播，不再向下传递
            abortBroadcast();

            // The broadcast carries only the message id, so the full message is fetched from the
            // chat SDK; an id it does not know ends handling here.
            String msgid = intent.getStringExtra("msgid");
            // 从SDK获取此消息
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (message == null) {
                return;
            }

            // 处理广播消息
            MessageUtil.handlerNewMessage(mActivity, message);
            // The shared MessageUtil handler processes the message first; after that it is checked
            // for the refresh notification type.
            refreshInfo(message);
        }
    }
}
