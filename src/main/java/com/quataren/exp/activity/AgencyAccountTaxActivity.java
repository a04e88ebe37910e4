/*
 * Lets the signed-in user open a paid-service window in a group chat by entering a service name
 * and an amount and choosing one of two payment modes. onCreate sets up the action bar, binds the
 * views and selects the finances mode by default, then shows the user's name with a title suffix.
 * The OK button checks the input and stores it in fields, then opens a confirmation TipsDialog. If
 * the user confirms, itemsOnClick reads those fields to build a chat message with
 * LawyerServiceUtils.makeDrawMessage, opens the group chat with it and closes this screen.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.PayStyleDialog;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.util.LawyerServiceUtils;

/**
 * 代理记账/纳税
 */
public class AgencyAccountTaxActivity extends Activity implements OnClickListener{
    
    private TextView tv_layerName,tvTitle;
    private RelativeLayout rl_svcName;
    private TextView mFinancesTv;
    private TextView mDirectTv;
    private EditText et_svcN, money;
    private CheckBox cb_case_pro_pay, cb_direct_pay;  
    private Button btn_ok;
    /**
     * Mirrors cb_case_pro_pay. The checkbox listeners keep this flag and isCheck_direct from both
     * being true, but both can be false after the user unchecks the selected box.
     */
    private boolean isCheck_finances = false;  
    private boolean isCheck_direct = false;
    
    /**
     * Set in onClick when OK is pressed and read later in itemsOnClick, so it must be filled
     * before the confirmation dialog is shown.
     */
    private String str_money;
    
    /**
     * Comes from the "groupId" intent extra and is passed unchanged to the group chat screen. It
     * is null if the extra is missing.
     */
    private String groupId;
    private String str_svcN;
    
    /**
     * A new dialog is created on each valid OK press; itemsOnClick dismisses the current one.
     */
    TipsDialog tip_dialog;
    
    private String tipMessage ="收费窗口将出现在您与客户的对话中，客户可点击购买并完成在线支付。您确定要开出收费窗口?";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_layer);

        initializeActionBar();
        // initView must run before getExpName, because getExpName writes to tvTitle and
        // tv_layerName, which are only looked up in initView.
        initView();
        getExpName();
    }

    private void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        // Showing only the custom view hides the default title and home icon, so the custom layout
        // supplies the title and the back action.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_gstone);

        View actionBarView = actionBar.getCustomView();
        TextView titleTv = (TextView) actionBarView.findViewById(R.id.action_title);
        titleTv.setText("开具收费窗口");
        View leftView = actionBarView.findViewById(R.id.action_left);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View rightView = actionBarView.findViewById(R.id.action_right);
        rightView.setVisibility(View.GONE);
    }

    private void initView() {
        groupId = getIntent().getStringExtra("groupId");
        
        rl_svcName = (RelativeLayout) findViewById(R.id.rl_svcName);
        // The service name row is shown because its text is required when OK is pressed.
        rl_svcName.setVisibility(View.VISIBLE);
        
        tvTitle = (TextView) findViewById(R.id.private_title);
        tv_layerName = (TextView) findViewById(R.id.tv_private_layer_name);
        mFinancesTv = (TextView) findViewById(R.id.tv_finances);
        mDirectTv = (TextView)findViewById(R.id.tv_direct_pay);
        btn_ok = (Button) findViewById(R.id.pl_btn_ok);
        btn_ok.setOnClickListener(this);
        

        et_svcN = (EditText) findViewById(R.id.et_svcN);
        money = (EditText) findViewById(R.id.et_personal_money_num);

        cb_case_pro_pay = (CheckBox) findViewById(R.id.cb_case_pro_pay);
        cb_direct_pay = (CheckBox) findViewById(R.id.cb_direct_pay);
        // Finances is the default mode. The flag is set directly because the listeners are
        // attached only afterwards, so this setChecked call fires no callback.
        isCheck_finances = true;
        cb_case_pro_pay.setChecked(true);
        setListener();

        // 限制金额输入格式
        Util.setPricePoint(money);

        
    }

    private void setListener() {
        mDirectTv.setOnClickListener(this);
        mFinancesTv.setOnClickListener(this);
        cb_case_pro_pay
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        // Checking this box unchecks the other one. That change runs the other
                        // box's else branch, which only clears its flag. Calling setChecked(true)
                        // on a box that is already checked changes nothing, so no callback fires
                        // and the listeners do not loop.
                        if (isChecked) {
                            isCheck_finances = true;
                            cb_case_pro_pay.setChecked(true);
                            isCheck_direct = false;
                            cb_direct_pay.setChecked(false);
                        } else {
                            isCheck_finances = false;
                            cb_case_pro_pay.setChecked(false);
                        }
                    }
                });

        cb_direct_pay
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            isCheck_direct = true;
                            cb_direct_pay.setChecked(true);

                            isCheck_finances = false;
                            cb_case_pro_pay.setChecked(false);
                        } else {
                            isCheck_direct = false;
                            cb_direct_pay.setChecked(false);
                        }
                    }
                });

    }

    /**
     * 在用户名后拼接职业称谓
     */
    private void getExpName() {
        // Assumes a current user is present. The name is used as it is and only gets a suffix for
        // types 1 and 2.
        AppUser user = AppContext.getCurrentUser();
        String name = user.getName();
        // Type 1 adds the lawyer suffix. Type 2 adds the accountant suffix and also replaces the
        // page title. Any other type shows the bare name and keeps the layout's title.
        switch (user.getUserType()) {
            case 1:
                name += getString(R.string.lawyer);
                break;
            case 2:
                name += getString(R.string.accountant);
                tvTitle.setText("代理记账/纳税");
                break;
            default:
                break;
        }
        tv_layerName.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both payment labels only open an informational PayStyleDialog. They never change
            // which mode is selected.
            case R.id.tv_finances:
                PayStyleDialog pdialog = new PayStyleDialog(this,
                        R.style.PayStyleDialog, getResources().getString(
                                R.string.drawer_finances), true);
                pdialog.show();
                break;
            case R.id.tv_direct_pay:
                PayStyleDialog pdialog2 = new PayStyleDialog(this,
                        R.style.PayStyleDialog, getResources().getString(
                                R.string.drawer_direct_pay), true);
                pdialog2.show();
                break;
            case R.id.pl_btn_ok:
                // Values are trimmed before the emptiness checks, so input made only of whitespace
                // counts as empty.
                str_money = money.getText().toString().trim();
                str_svcN = et_svcN.getText().toString().trim();
                if (str_money != null && !str_money.equals("") && str_svcN != null && !str_svcN.equals("")) {
                    // For example, "0.00" parses to 0.0 and is rejected. The break leaves the
                    // switch, so no dialog opens and the stored fields keep this text.
                    if (Float.parseFloat(str_money) <= 0) {
                        ToastUtils.makeText(getApplicationContext(), "金额不能为0");
                        break;
                    }
                    // Both flags are false only when the user has unchecked the selected box.
                    if (!isCheck_finances && !isCheck_direct) {
                        ToastUtils.makeText(getApplicationContext(), "请选择支付方式");
                        break;
                    }
                    LogUtil.i("AgencyAccountTaxActivity", "isFinance;" + isCheck_finances + " | isDirect" + isCheck_direct);
                    tip_dialog = new TipsDialog(this, R.style.PayStyleDialog,tipMessage,itemsOnClick);
                    tip_dialog.show();
                } else {
                    ToastUtils.makeText(getApplicationContext(), "输入不能为空");
                }
                
                break;
            default:
                break;
        }

    }
    
    /**
     * Handles both dialog buttons. Cancel only dismisses the dialog, so the form stays open and
     * can be submitted again.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_tip_cancle:
                tip_dialog.dismiss();
                break;
            case R.id.btn_tip_ok:
                tip_dialog.dismiss();

                // The amount is parsed again from the stored text, e.g. "12.5" gives 12.5f. The
                // payment type code is 1 for finances and 2 otherwise, which means direct, because
                // onClick requires at least one flag to be set.
                EMMessage m = LawyerServiceUtils.makeDrawMessage(str_svcN ,0, 0,
                        Float.parseFloat(str_money), isCheck_finances?1:2,
                        getResources().getString(R.string.service_draw_accountant));
                IntentUtils.goGroupChatActivity(AgencyAccountTaxActivity.this, groupId, m);
                // Closing here keeps the back button from returning to this form once the message
                // has been handed to the chat screen.
                finish();
                break;
            default:
                break;
            }

        }
    };
}
