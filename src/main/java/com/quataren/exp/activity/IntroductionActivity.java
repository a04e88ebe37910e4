/*
 * Shows an expert's profile (name, grade, company, description, and up to three representative
 * cases and publications), reloading it from the server each time the activity resumes. The expert
 * id comes from the launching intent's "ei" extra and defaults to the current user; that choice
 * decides whether the empty-state texts speak to the viewer or about someone else. Three clickable
 * rows open detail screens and forward the same id, head path and certified flag. While the chat
 * library is logged in, a receiver registered in onCreate and removed in onDestroy intercepts new
 * chat messages and reloads the profile when one carries nt 11. A scan result posts the scanned
 * string and then opens the web login screen.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.MessageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroductionActivity extends Activity implements OnClickListener {
    /**
     * Request code for the QR scan activity; onActivityResult matches it to post the scan result.
     */
    private static final int EXP = 3;
    /**
     * Outer-instance reference used as the Context inside anonymous callbacks and the inner
     * receiver class.
     */
    private IntroductionActivity mActivity = IntroductionActivity.this;
    private TextView Intro_rl_about;
    private TextView Intro_rl_case;
    private TextView Intro_rl_publisher;
    /**
     * Expert id whose profile is shown; set once in initView and sent as the ei parameter and
     * extra.
     */
    private int eid;
    /**
     * True when eid equals the logged-in user's uid; it selects first-person or third-person
     * empty-state texts.
     */
    private boolean editable;
    private LinearLayout ll_case;
    private LinearLayout ll_publish;
    private TextView tv_NoCase;
    private TextView tv_NoPublish;
    private TextView tv_LawyerName;
    private TextView tv_LawyerGrade;
    private EditText tv_CompanyName;
    private TextView tv_description;
    private TextView tv_caseList;
    private TextView tv_caseList2;
    private TextView tv_caseList3;
    /**
     * caseTime and caseDescription are overwritten for each displayed case; only the description
     * is written to a view.
     */
    private String caseTime;
    private String caseDescription;
    SimpleDraweeView avatar;
    /**
     * Holds the "cs" array from the most recent successful response.
     */
    JSONArray jsonArray_case;
    /**
     * Request code for LoginWebActivity; onActivityResult has no case for it, so that result
     * reaches the default branch.
     */
    private static final int LOGIN_WEB_REQUEST = 5;

    private TextView tvPostenTime;
    private TextView tvPostenDescription;
    private TextView tvPostenJournal;
    String mHeadPath;
    /**
     * Read from the intent; it shows the certify badge and is forwarded to every detail screen.
     */
    private boolean mIsCertified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initActionBar();
        // Must follow setContentView because it looks views up by id, and it sets eid before
        // onResume triggers the first request.
        initView();
        registerRefreshNewInfoReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the detail screens appear when the user
        // comes back.
        getLawyerUserData();
    }

    private void initView() {
        // Without an "ei" extra the profile shown is the current user's own, which makes editable
        // true later.
        eid = getIntent().getIntExtra("ei", AppContext.getCurrentUser().getUid());
        mHeadPath = getIntent().getStringExtra("head_path");
        mIsCertified = getIntent().getBooleanExtra("is_certified", false);

        Intro_rl_about = (TextView) findViewById(R.id.Intro_rl_about);
        Intro_rl_case = (TextView) findViewById(R.id.intro_rl_case);
        Intro_rl_publisher = (TextView) findViewById(R.id.intro_rl_publisher);
        ll_case = (LinearLayout) findViewById(R.id.ll_case);
        tv_NoCase = (TextView) findViewById(R.id.tv_NoCase);
        ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
        tv_NoPublish = (TextView) findViewById(R.id.tv_NoPublish);

        avatar = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
        tv_LawyerName = (TextView) findViewById(R.id.intro_name_tv); // 律师姓名
        tv_LawyerGrade = (TextView) findViewById(R.id.intro_grade_tv); // 律师执业证号
        tv_CompanyName = (EditText) findViewById(R.id.intro_company_tv); // 律师事务所
        tv_description = (TextView) findViewById(R.id.intro_tv_description);
        tv_caseList = (TextView) findViewById(R.id.intro_tv_case1); // 代表案列1
        tv_caseList2 = (TextView) findViewById(R.id.intro_tv_case2); // 代表案列2
        tv_caseList3 = (TextView) findViewById(R.id.intro_tv_case3); // 代表案列3
        tvPostenTime = (TextView) findViewById(R.id.intro_posten_time_tv);
        tvPostenDescription = (TextView) findViewById(R.id.intro_posten_description_tv);
        tvPostenJournal = (TextView) findViewById(R.id.intro_posten_journal_tv);

        Intro_rl_about.setOnClickListener(this);
        Intro_rl_case.setOnClickListener(this);
        Intro_rl_publisher.setOnClickListener(this);
        // The avatar comes from the head path extra, not from the server response, so a reload
        // does not change it.
        avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
        if (mIsCertified) {
            findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
        }
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        // With no platform action bar, the custom bar, back button and scan button are all
        // skipped.
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false); // 必须
        actionBar.setDisplayShowTitleEnabled(false); // 必须
        actionBar.setDisplayShowCustomEnabled(true); // 必须
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout params are supplied explicitly when set as the
        // custom view.
        View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actionBarLayout, layout);

        actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv); // 文本框
        tv.setText("简介"); // 显示文本框

        ImageButton rightIb = (ImageButton) actionBarLayout
                .findViewById(R.id.actionbar_custom_right_imageButton);
        rightIb.setBackgroundResource(R.drawable.icon_web);
        // 点击扫二维码
        rightIb.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), MipcaActivityCapture.class);
                startActivityForResult(intent, EXP);
            }
        });
        // The listener is attached before the button is hidden, so making it visible is enough to
        // enable the scan flow.
        rightIb.setVisibility(View.GONE);
    }

    /**
     * @Title: getLawyerUserData
     * @Description: 获取律师信息
     */
    private void getLawyerUserData() {
        // When offline it returns before touching any text, so values from an earlier load stay on
        // screen.
        if (!AndroidUtil.isNetworkAvailable(mActivity)) {
            return;
        }
        AppUser user = AppContext.getCurrentUser();
        if (user != null) {
            // With no current user, editable keeps its earlier value, which starts as false.
            editable = user.getUid() == eid ? true : false;
        }
        // Placeholders are set before the request; server values replace them only when present,
        // so an empty "ed" leaves the placeholder showing.
        if (editable) {
            tv_description.setText("您还未上传您的简介信息");
            tv_NoCase.setText("您还未上传代表性案例");
            tv_NoPublish.setText("您还未上传发表物信息");
        } else {
            tv_description.setText("该专家还未上他的传简介信息");
            tv_NoCase.setText("该专家还未上传代表性案例");
            tv_NoPublish.setText("该专家还未上传发表物信息");
        }
        // The expert id is appended directly as the ei query parameter of the expert info request.
        String url = "http://app.example/exp/ExpertInfo.do?v=1.0.0&ei=" + eid;
        try {
            HttpManager.getInstance().get(this, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    tv_LawyerName.setText(response.optString("n", ""));
                    tv_LawyerGrade.setText(response.optString("g"));
                    tv_CompanyName.setText(response.optString("cn", ""));
                    // org.json optString returns an empty string rather than null for a missing
                    // key, so in practice this checks for a non-empty "ed".
                    if (response.optString("ed") != null
                            && !response.optString("ed").equals("")) {
                        tv_description.setText(response.optString("ed"));
                    }
                    try {
                        // The case section shows only when "cs" exists and has at least one entry;
                        // otherwise the empty-state text replaces the list.
                        if (response.has("cs") && response.optJSONArray("cs").length() != 0) {
                            tv_NoCase.setVisibility(View.GONE);
                            ll_case.setVisibility(View.VISIBLE);
                            jsonArray_case = response.optJSONArray("cs");
                            ArrayList<JSONObject> csList = new ArrayList<JSONObject>();
                            int len;
                            // Worked example: length 2 gives min(2,3)=2, and length 5 gives
                            // max(5,3)=5. Both branches therefore copy every entry, and only the
                            // display below limits the list to three.
                            if (jsonArray_case.length() < 3) {
                                len = Math.min(response.optJSONArray("cs").length(), 3);
                            } else {
                                len = Math.max(response.optJSONArray("cs").length(), 3);
                            }
                            for (int i = 0; i < len; i++) {
                                csList.add(jsonArray_case.getJSONObject(i));
                            }
                            // 代表案例时间由大到小排序
                            Collections.sort(csList, new Comparator<JSONObject>() {
                                // Orders by "t" descending, so a larger t comes first. Equal
                                // timestamps return 1, and if either entry lacks a numeric t the
                                // exception is logged and 0 is returned.
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    int flag = 0;
                                    try {
                                        long tsLeft = lhs.getLong("t");
                                        long tsRight = rhs.getLong("t");
                                        flag = tsLeft > tsRight ? -1 : 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return flag;
                                }
                            });
                            // 显示代表案例
                            if (response.optJSONArray("cs").length() == 1) {
                                JSONObject object = csList.get(0);
                                caseTime = Util.ts2Date2(object.optString("t"));
                                caseDescription = object.optString("cd");
                                tv_caseList.setText("1、" + caseDescription);
                                tv_caseList.setVisibility(View.VISIBLE);
                                tv_caseList2.setVisibility(View.GONE);
                                tv_caseList3.setVisibility(View.GONE);
                            } else if (response.optJSONArray("cs").length() == 2) {
                                JSONObject object = csList.get(0);
                                caseTime = Util.ts2Date2(object.optString("t"));
                                caseDescription = object.optString("cd");
                                tv_caseList.setText("1、" + caseDescription);
                                JSONObject object1 = csList.get(1);
                                caseTime = Util.ts2Date2(object1.optString("t"));
                                caseDescription = object1.optString("cd");
                                tv_caseList2.setText("2、" + caseDescription);
                                tv_caseList.setVisibility(View.VISIBLE);
                                tv_caseList2.setVisibility(View.VISIBLE);
                                tv_caseList3.setVisibility(View.GONE);
                            } else {
                                // For three or more cases the newest three fill the numbered rows;
                                // the third row sets only the description, not caseTime.
                                JSONObject object = csList.get(0);
                                caseTime = Util.ts2Date2(object.optString("t"));
                                caseDescription = object.optString("cd");
                                tv_caseList.setText("1、" + caseDescription);
                                JSONObject object1 = csList.get(1);
                                caseTime = Util.ts2Date2(object1.optString("t"));
                                caseDescription = object1.optString("cd");
                                tv_caseList2.setText("2、" + caseDescription);
                                JSONObject object2 = csList.get(2);
                                caseDescription = object2.optString("cd");
                                tv_caseList3.setText("3、" + caseDescription);
                                tv_caseList.setVisibility(View.VISIBLE);
                                tv_caseList2.setVisibility(View.VISIBLE);
                                tv_caseList3.setVisibility(View.VISIBLE);
                            }
                        } else {
                            tv_NoCase.setVisibility(View.VISIBLE);
                            ll_case.setVisibility(View.GONE);
                        }

                        // 发表物信息
                        if (!response.has("pp") || response.optJSONArray("pp").length() == 0) {
                            tv_NoPublish.setVisibility(View.VISIBLE);
                            ll_publish.setVisibility(View.GONE);
                        } else {
                            tv_NoPublish.setVisibility(View.GONE);
                            ll_publish.setVisibility(View.VISIBLE);
                            JSONArray jsArray = response.getJSONArray("pp");
                            ArrayList<JSONObject> psList = new ArrayList<JSONObject>();
                            int len;
                            if (jsArray.length() < 3) {
                                len = Math.min(response.optJSONArray("pp").length(), 3);
                            } else {
                                len = Math.max(response.optJSONArray("pp").length(), 3);
                            }
                            for (int i = 0; i < len; i++) {
                                psList.add(jsArray.getJSONObject(i));
                            }
                            // 发表时间由大到小排序
                            Collections.sort(psList, new Comparator<JSONObject>() {
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    int flag = 0;
                                    try {
                                        long tsLeft = lhs.getLong("t");
                                        long tsRight = rhs.getLong("t");
                                        flag = tsLeft > tsRight ? -1 : 1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return flag;
                                }
                            });
                            // 显示代表发表物信息
                            if (jsArray.length() == 1) {
                                JSONObject jo = psList.get(0);
                                tvPostenTime.setText("1、" + jo.optString("pd"));
                                tvPostenTime.setVisibility(View.VISIBLE);
                                tvPostenDescription.setVisibility(View.GONE);
                                tvPostenJournal.setVisibility(View.GONE);
                            } else if (jsArray.length() == 2) {
                                JSONObject jo = psList.get(0);
                                tvPostenTime.setText("1、" + jo.optString("pd"));
                                JSONObject jo1 = psList.get(1);
                                tvPostenDescription.setText("2、" + jo1.optString("pd"));
                                tvPostenTime.setVisibility(View.VISIBLE);
                                tvPostenDescription.setVisibility(View.VISIBLE);
                                tvPostenJournal.setVisibility(View.GONE);
                            } else {
                                ll_publish.setVisibility(View.VISIBLE);
                                JSONObject jo = psList.get(0);
                                tvPostenTime.setText("1、" + jo.optString("pd"));
                                JSONObject jo1 = psList.get(1);
                                tvPostenDescription.setText("2、" + jo1.optString("pd"));
                                JSONObject jo2 = psList.get(2);
                                tvPostenJournal.setText("3、" + jo2.optString("pd"));
                                tvPostenTime.setVisibility(View.VISIBLE);
                                tvPostenDescription.setVisibility(View.VISIBLE);
                                tvPostenJournal.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errId, String errMsg) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps while offline do nothing and show no message.
        if (!AndroidUtil.isNetworkAvailable(mActivity)) {
            return;
        }
        Intent intent = new Intent();

        // All three rows forward the same eid, head path and certified flag, so each detail screen
        // shows the same expert with the same avatar and badge.
        switch (v.getId()) {
            // 律所律师信息
            case R.id.Intro_rl_about:
                intent.setClass(getApplicationContext(), GAAIntroduceActivity.class);
                intent.putExtra("ei", eid);
                intent.putExtra("head_path", mHeadPath);
                intent.putExtra("is_certified", mIsCertified);
                startActivity(intent);
                break;
            // 代表性案例
            case R.id.intro_rl_case:
                intent.setClass(getApplicationContext(), CaseActivity.class);
                intent.putExtra("ei", eid);
                intent.putExtra("head_path", mHeadPath);
                intent.putExtra("is_certified", mIsCertified);
                startActivity(intent);
                break;
            // 发表物信息
            case R.id.intro_rl_publisher:
                intent.setClass(getApplicationContext(), PostenActivity.class);
                intent.putExtra("ei", eid);
                intent.putExtra("head_path", mHeadPath);
                intent.putExtra("is_certified", mIsCertified);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the scanned string, type 4 and the current uid as a decimal string, then waits for a
     * result under LOGIN_WEB_REQUEST.
     */
    private void goWebLoginActivity(String QRString) {
        Intent i = new Intent(this, LoginWebActivity.class);
        i.putExtra("qr", QRString);
        i.putExtra("type", 4);
        String uid = Integer.toString(AppContext.getCurrentUser().getUid());
        i.putExtra("value", uid);
        startActivityForResult(i, LOGIN_WEB_REQUEST);
    }

    private void finishScan(final String QRString) {
        try {
            // Posts the scanned string under "si" to the scan-finish URL from Config and opens the
            // web login only after a successful response; failures are silently dropped.
            final String url = Config.getScanFinishUrl();
            JSONObject params = new JSONObject();
            params.put("si", QRString);
            HttpManager.getInstance().post(this,url,params,new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    goWebLoginActivity(QRString);
                }
                @Override
                public void onFailure(int errId, String errMsg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the EXP case reads the "result" extra from the
        // returned data.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case EXP:
                    if (AndroidUtil.isNetworkAvailable(mActivity)) {
                        // The scan result is posted only when the network is available at the
                        // moment the scanner returns.
                        finishScan(data.getStringExtra("result"));
                    }
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private NewMessageBroadcastReceiver receiver;

    /**
     * Registers only when the chat library reports a login; otherwise receiver stays null and the
     * later unregister does nothing.
     */
    private void registerRefreshNewInfoReceiver() {
        try {
            if (false == GStoneChatLib.getIsLogined()) {
                return;
            }
            this.receiver = new NewMessageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(EMChatManager
                    .getInstance().getNewMessageBroadcastAction());
            // Priority 10 places this receiver ahead of lower-priority ones for the ordered
            // new-message broadcast, and its abortBroadcast then keeps them from seeing it while
            // this screen exists.
            intentFilter.setPriority(10);
            registerReceiver(this.receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterRefreshNewInfoReceiver() {
        try {
            // The null check lets onDestroy run even when registration was skipped; clearing the
            // field prevents a second unregister, and any exception is swallowed.
            if (null != this.receiver) {
                unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is aborted before the message lookup, so it is consumed even when the
            // id does not resolve to a message.
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgid);
            if (null != message) {
                // The shared message handler runs first, then the profile may be refreshed for the
                // same message.
                MessageUtil.handlerNewMessage(mActivity, message);
                refreshInfo(message);
            }
        }
    }

    private void refreshInfo(final EMMessage message) {
        int nt = message.getIntAttribute("nt", 0);
        // Only messages whose nt attribute equals 11 reload the profile; a missing attribute
        // defaults to 0 and is ignored.
        if (nt != 11) {
            return;
        }
        // Uses the same loader as onResume, so a reload here is also skipped while offline.
        getLawyerUserData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterRefreshNewInfoReceiver();
    }

}
