/*
 * Lets a lawyer or accountant open a paid service offer in a group chat. The user enters a case
 * name and a prepaid amount and passes validation; a confirmation dialog then posts the group id
 * and case name to the case-agent endpoint. On success a chat message is built carrying the text,
 * the amount as a float and a service label for the user type, and it is handed to the group chat
 * screen before this activity finishes. User types 1 and 2 each choose their own title, agency
 * label, name suffix and message strings. Other types keep the layout defaults and get no message
 * on success.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.MoneyFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.common.config.Config;
import com.quataren.exp.listener.GstoneWatcher;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.PayStyleDialog;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.util.LawyerServiceUtils;

import org.json.JSONObject;

/**
 * 案件项目代理界面
 */
public class CaseProjectActivity extends Activity implements
        View.OnClickListener {

    /**
     * Chat group the offer is for, read from the groupId extra. It is sent as gi and used to
     * reopen that chat afterwards.
     */
    private String groupId;
    private TextView tvAgency;
    // 控件
    private TextView titleName, tv_finances, tv_direct_pay, tv_layerName;
    private EditText et_caseName, et_prepaymentMoney;
    private CheckBox cb_case_pro_pay, cb_direct_pay;
    private Button btn_ok;
    /**
     * Direct payment is set to true in initView, so the payment-method check passes by default.
     */
    private boolean isCheck_finances = false;
    private boolean isCheck_direct = false;
    /**
     * Captured from the inputs when OK is pressed. The dialog and the success callback read these
     * fields rather than the EditTexts, so edits made after pressing OK do not change what is
     * sent.
     */
    private String str_caseName, str_prepaymentMoney;
    TipsDialog tip_dialog;

    private String tipMessage = "收费窗口将出现在您与客户的对话中，客户可点击购买并完成在线支付。您确定要开出收费窗口?";

    // 对话框
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Any dialog button closes it; only btn_tip_ok submits.
            tip_dialog.dismiss();
            switch (v.getId()) {
                case R.id.btn_tip_ok:
                    commitCaseAgent(groupId, str_caseName, str_prepaymentMoney);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case__project);
        initializeActionBar();
        // groupId must be set before the user can confirm, because the dialog listener passes it
        // to commitCaseAgent.
        groupId = getIntent().getStringExtra(
                "groupId");
        initView();
        getExpName();
    }

    private void getExpName() {
        AppUser user = AppContext.getCurrentUser();
        String text = user.getName();
        // A type other than 1 or 2 keeps the layout's default title and agency text and shows the
        // bare user name.
        switch (user.getUserType()) {
            // 律师
            case 1:
                text = text + getString(R.string.lawyer);
                titleName.setText("案件项目代理");
                tvAgency.setText("代理");
                break;
            // 会计师
            case 2:
                text = text + getString(R.string.accountant);
                titleName.setText("业务委托");
                tvAgency.setText("业务委托");
                break;
            default:
                break;
        }
        tv_layerName.setText(text);
    }

    private void initView() {
        btn_ok = (Button) findViewById(R.id.btn_cp_ok);
        titleName = (TextView) findViewById(R.id.titleName);
        tvAgency = (TextView) findViewById(R.id.tv_agency);
        tv_layerName = (TextView) findViewById(R.id.tv_layer_name);
        tv_finances = (TextView) findViewById(R.id.tv_finances);
        tv_direct_pay = (TextView) findViewById(R.id.tv_direct_pay);
        cb_case_pro_pay = (CheckBox) findViewById(R.id.cb_case_pro_pay);
        cb_direct_pay = (CheckBox) findViewById(R.id.cb_direct_pay);
        et_caseName = (EditText) findViewById(R.id.et_case_name);
        et_caseName.addTextChangedListener(new GstoneWatcher(this, 20,
                et_caseName));
        et_prepaymentMoney = (EditText) findViewById(R.id.et_prepayment_money);
        // MoneyFilter limits what can be typed into the amount field, which Float.parseFloat reads
        // later.
        et_prepaymentMoney.setFilters(new InputFilter[]{new MoneyFilter()});

        btn_ok.setOnClickListener(this);
        tv_finances.setOnClickListener(this);
        tv_direct_pay.setOnClickListener(this);

        // Direct payment is preselected so the flag and the checkbox agree from the start.
        isCheck_direct = true;
        cb_direct_pay.setChecked(true);
    }

    @SuppressLint("NewApi")
    private void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        // DISPLAY_SHOW_CUSTOM on its own hides the home icon and title, leaving only the
        // actionbar_gstone layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_gstone);
        View actionBarView = actionBar.getCustomView();
        TextView actionBarTitle = (TextView) actionBarView
                .findViewById(R.id.action_title);
        actionBarTitle.setText("开具收费窗口");
        View actionBarLeft = actionBarView.findViewById(R.id.action_left);
        actionBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View actionBarRight = actionBarView.findViewById(R.id.action_right);
        actionBarRight.setVisibility(View.GONE);
    }

    /**
     * 提交案件项目代理
     */
    private void commitCaseAgent(String groupId, String caseName, String fee) {
        try {
            JSONObject params = new JSONObject();
            params.put("gi", groupId);
            // The amount is not part of this request; it reaches the chat as part of the message
            // built on success.
            params.put("pn", caseName);
            String url = Config.getCaseAgentUrl();

            HttpManager.getInstance().post(this, url, params,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            // The user type is read again when the response arrives to pick the
                            // message strings; a type other than 1 or 2 leaves the screen open.
                            int lawyerOrAccountant = AppContext
                                    .getCurrentUser().getUserType();
                            EMMessage msg = null;
                            if (lawyerOrAccountant == 1) {
                                String content = getString(R.string.case_agent_format,
                                        str_caseName);
                                // The amount string, already checked to be positive, is parsed
                                // again, so an input of 150.5 becomes 150.5f in the message.
                                msg = LawyerServiceUtils.makeRepresentMessage(
                                        content,
                                        Float.parseFloat(str_prepaymentMoney),
                                        2,
                                        getResources().getString(
                                                R.string.service_represent));
                                // The built message is handed to the group chat screen, and then
                                // this screen closes.
                                IntentUtils.goGroupChatActivity(CaseProjectActivity.this,
                                        groupId, msg);
                                finish();
                            } else if (lawyerOrAccountant == 2) {
                                String content = getString(R.string.business_delegate_format,
                                        str_caseName);
                                msg = LawyerServiceUtils.makeRepresentMessage(
                                        content,
                                        Float.parseFloat(str_prepaymentMoney),
                                        2,
                                        getResources().getString(
                                                R.string.service_represent_accountant));
                                IntentUtils.goGroupChatActivity(CaseProjectActivity.this,
                                        groupId, msg);
                                finish();
                            }

                        }

                        // On failure the screen stays open with its inputs intact, and the user
                        // sees no message.
                        @Override
                        public void onFailure(int statusCode,
                                              String responseString) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        PayStyleDialog payStyleDialog;
        switch (id) {
            // Both payment labels only show an information dialog; they do not change the
            // checkboxes or the flags.
            case R.id.tv_finances:
                payStyleDialog = new PayStyleDialog(CaseProjectActivity.this,
                        R.style.PayStyleDialog, getResources().getString(
                        R.string.drawer_finances), true);
                payStyleDialog.show();

                break;
            case R.id.tv_direct_pay:
                payStyleDialog = new PayStyleDialog(CaseProjectActivity.this,
                        R.style.PayStyleDialog, getResources().getString(
                        R.string.drawer_direct_pay), true);
                payStyleDialog.show();

                break;
            case R.id.btn_cp_ok:
                // Both inputs are trimmed, so whitespace alone counts as empty.
                str_caseName = et_caseName.getText().toString().trim();
                str_prepaymentMoney = et_prepaymentMoney.getText().toString()
                        .trim();
                // Checks run in this order: empty input, then a non-positive amount, then no
                // payment method. For example, name x with amount 0 stops at the second check.
                // Only when all pass is the confirmation dialog shown, and the request itself is
                // sent from that dialog's OK button.
                if ((str_caseName.equals("") || str_prepaymentMoney.equals(""))) {
                    ToastUtils
                            .makeText(getApplicationContext(), "输入不能为空", 0);

                } else if (Float.parseFloat(str_prepaymentMoney) <= 0) {
                    ToastUtils.makeText(getApplicationContext(), "金额不能为0", 0);

                } else if (!isCheck_finances && !isCheck_direct) {
                    ToastUtils.makeText(getApplicationContext(), "请选择支付方式", 0);
                } else {
                    // A new dialog is created on each press; tip_dialog keeps the latest one so
                    // onDestroy can dismiss it.
                    tip_dialog = new TipsDialog(CaseProjectActivity.this,
                            R.style.PayStyleDialog, tipMessage, itemsOnClick);
                    tip_dialog.show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing when the activity is destroyed keeps its
        // window from leaking.
        if (tip_dialog != null) {
            tip_dialog.dismiss();
        }
    }
}
