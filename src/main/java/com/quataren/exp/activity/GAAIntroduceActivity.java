/*
 * Shows an expert's profile (name, grade, company, avatar and a free-text introduction) and lets
 * the signed-in user edit their own introduction. The expert id comes from the launching Intent
 * and defaults to the current user, and that id decides both which profile is fetched and whether
 * the edit button appears. One action-bar button switches between a read-only TextView and an
 * EditText that share one layout slot. Leaving edit mode uploads the text. The TextView shows a
 * placeholder message, centered, whenever the introduction is empty.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;

import org.json.JSONObject;

/**
 * 简介展示和编辑界面
 */

public class GAAIntroduceActivity extends Activity {

    /**
     * True only when a current user exists and their uid equals eid; it controls whether the
     * edit/save button is visible.
     */
    private boolean editable;

    /**
     * Tracks which of the two description views is showing: true while the EditText is visible.
     */
    private boolean IsEdit = false;

    private boolean mIsCertified = false;
    private TextView tv_LawyerName;
    private TextView tv_LawyerGrade;
    private TextView tv_CompanyName;
    private TextView tv_description;
    private EditText et_description;
    /**
     * Id of the expert whose profile is shown. It is sent as the "ei" query parameter and compared
     * with the current user's uid to pick the placeholder wording and to set editability.
     */
    private int eid;

    private SimpleDraweeView avatar;

    private String mHeadPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gaaintroduce);
        // Order matters: initView reads eid from the Intent, and both the fetch URL and the
        // editable check in initActionBar use it.
        initView();
        getLawyerUserData();
        initActionBar();

    }

    private void initView() {
        // With no "ei" extra, the current user's own profile is shown, which also makes it
        // editable.
        eid = getIntent().getIntExtra("ei", AppContext.getCurrentUser()
                .getUid());
        mHeadPath = getIntent().getStringExtra("head_path");
        mIsCertified = getIntent().getBooleanExtra("is_certified", false);
        tv_description = (TextView) findViewById(R.id.tv_gaaintroduce_description);
        tv_description.setMovementMethod(ScrollingMovementMethod.getInstance());
        et_description = (EditText) findViewById(R.id.et_gaaintroduce_description);
        // Input is passed through MyInputFilter, constructed with 400 and this activity.
        et_description.setFilters(new InputFilter[]{new MyInputFilter(
                400, this)});
        avatar = (SimpleDraweeView) findViewById(R.id.intro_civ_imageview);
        tv_LawyerName = (TextView) findViewById(R.id.intro_name_tv);
        tv_LawyerGrade = (TextView) findViewById(R.id.intro_grade_tv);
        tv_CompanyName = (TextView) findViewById(R.id.intro_company_tv);
        avatar.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
        // The certification badge container is shown only when the Intent says the expert is
        // certified; otherwise the layout's default visibility stays.
        if (mIsCertified){
            findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传简介到服务器
     *
     * @param str
     */
    private void uploadDescription(final String str) {

        String urlString = "http://app-server.example/exp/ModifyInfo.do?v=1.0.0";
        try {
            JSONObject json = new JSONObject();
            // The whole introduction goes under key "d". An empty string is still sent, which
            // uploads an empty introduction.
            json.put("d", str);
            HttpManager.getInstance().post(this, urlString, json,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            // The TextView is updated from the EditText as it reads when the reply
                            // arrives, not from the string that was sent. A failed upload shows
                            // nothing and leaves the TextView with what the save click set.
                            tv_description
                                    .setText(et_description.getText().toString());
                            ToastUtils.makeText(GAAIntroduceActivity.this,
                                    "提交成功!", 1);
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              String responseString) {

                        }
                    }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getLawyerUserData() {
        // Profile fields come from keys "n", "g", "cn" and "ed". The EditText is always filled
        // with "ed" so that editing starts from the server text.
        String urlString = "http://app-server.example/exp/ExpertInfo.do?v=1.0.0"
                + "&ei=" + eid;// ei代表专家id
        try {
            HttpManager.getInstance().get(this, urlString, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    tv_LawyerName.setText(response.optString("n", ""));
                    tv_LawyerGrade.setText(response.optString("g"));
                    tv_CompanyName.setText(response.optString("cn", ""));
                    et_description.setText(response.optString("ed"));
                    // A non-empty introduction is top-aligned. An empty one is replaced by a
                    // placeholder that depends on whether the viewer is the expert, and it is
                    // centered.
                    if (response.optString("ed") != null
                            && !response.optString("ed").equals("")) {
                        tv_description.setText(response.optString("ed"));
                        tv_description.setGravity(Gravity.TOP);

                    } else {
                        if (eid == AppContext.getCurrentUser().getUid()) {
                            tv_description.setText("您还未上传您的简介信息");
                        } else {
                            tv_description.setText("该专家还未上传他的简介信息");
                        }
                        tv_description.setGravity(Gravity.CENTER);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                }

            }, true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void initActionBar() {
        AppUser user = AppContext.getCurrentUser();
        if (user != null) {
            // If there is no current user, editable stays false and the button is hidden.
            editable = (user.getUid() == eid);
        }
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.actionbar_my_custom, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(view, layout);

            View backFl = view.findViewById(R.id.actionbar_custom_back);
            backFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAAIntroduceActivity.this.finish();
                }
            });

            TextView titleTv = (TextView) view
                    .findViewById(R.id.actionbar_custom_tv);
            titleTv.setText("简介");

            final TextView rightTv = (TextView) view
                    .findViewById(R.id.actionbar_custom_right_tv);
            if (editable) {
                rightTv.setVisibility(View.VISIBLE);
            } else {
                rightTv.setVisibility(View.GONE);
            }
            rightTv.setText("编辑");

            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // The text is read before the mode flips. On save this string is what gets
                    // uploaded.
                    String str = et_description.getText().toString();
                    IsEdit = !IsEdit;

                    if (IsEdit) {
                        // 点击（编辑）时，切换成编辑模式

                        rightTv.setText("保存");

                        et_description.setVisibility(View.VISIBLE);
                        et_description.setFocusable(true);
                        // The cursor is placed at the end of the existing text before focus and
                        // the keyboard are requested.
                        et_description.setSelection(str.length());

                        et_description.requestFocus();

                        InputMethodManager inputManager = (InputMethodManager) GAAIntroduceActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        // This toggles the soft keyboard rather than forcing it open; it is meant
                        // to show it, because edit mode has just begun.
                        inputManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        tv_description.setVisibility(View.GONE);

                        IsEdit = true;
                    } else {
                        rightTv.setText("编辑");

                        // EditText控件技术编辑后，再点击（保存）

                        et_description.setVisibility(View.GONE);
                        tv_description.setVisibility(View.VISIBLE);

                        IsEdit = false;
                        // On save, an empty EditText gets the same centered placeholder used after
                        // the fetch. Non-empty text is top-aligned, but the TextView itself is
                        // only filled in when the upload succeeds.
                        if (et_description.getText().toString() == null
                                || et_description.getText().toString()
                                .equals("")) {
                            if (eid == AppContext.getCurrentUser().getUid()) {
                                tv_description.setText("您还未上传您的简介信息");
                            } else {
                                tv_description.setText("该专家还未上传他的简介信息");
                            }
                            tv_description.setGravity(Gravity.CENTER);
                        } else {
                            tv_description.setGravity(Gravity.TOP);
                        }
                        InputMethodManager imm = (InputMethodManager) GAAIntroduceActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                        // Keeps the uploaded value non-null, so an empty introduction is sent as
                        // an empty string.
                        if (str == null || str.equals("")) {
                            str = "";
                        }
                        // 保存修改并上传到服务器
                        uploadDescription(str);
                    }
                }
            });
        }
    }
}
