/*
 * Collects the details of a charge window (a name, two day counts, an amount and a payment mode)
 * and, once confirmed, sends it as a message into a group chat. onCreate sets up the action bar,
 * reads groupId from the launching intent, binds the views and shows the current user's name. The
 * complete button checks the inputs, stores the trimmed strings in fields and opens a TipsDialog.
 * That dialog's OK handler parses those stored strings into a chat message, opens the group chat
 * with it and closes this screen. The two checkboxes and the isCheck flags track the payment mode,
 * with direct pay selected at start.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.MoneyFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.listener.GstoneWatcher;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.PayStyleDialog;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.util.LawyerServiceUtils;

/**
 * 律师和会计师开具收费窗口
 */
public class DraftingDocumentsActivity extends Activity implements View.OnClickListener {

    private TextView tv_layerName;
    private TextView tv_finances;//资金监管
    private TextView tv_direct_pay;//直接支付
    private EditText et_draft_name;//制单名
    private EditText et_day_num;//开单天数
    private EditText et_day_num2;//推荐结案天数
    private EditText et_money_num;//金额
    private CheckBox cb_case_pro_pay;//案例监管
    private CheckBox cb_direct_pay;//直接支付
    /**
     * The complete button proceeds only while at least one of these two flags is true.
     */
    private boolean isCheck_finances = false;
    private boolean isCheck_direct = false;

    private Button ok;//完成按钮

    /**
     * Taken from the "groupId" intent extra, which is null if the caller omitted it, and passed
     * unchanged to the group chat screen.
     */
    private String groupId;

    //获取扩展字段内容
    private String str_draftName;//制单名
    /**
     * These four strings are written only by the complete-button branch of onClick and read later
     * by itemsOnClick, so the dialog's OK always sees the values that passed validation.
     */
    private String str_dayNum;//开单天数
    private String str_dayNum2;//推荐结案天数
    private String str_moneyNum;//金额

    TipsDialog tip_dialog;
    private String tipMessage = "收费窗口将出现在您与客户的对话中，客户可点击购买并完成在线支付。您确定要开出收费窗口?";
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafting_documents);
        initializeActionBar();
        // Read before initView; it is needed only once the dialog's OK is pressed.
        groupId = this.getIntent().getStringExtra("groupId");
        initView();
        // Must run after initView, because it writes into tv_layerName.
        this.getExpName();
    }

    //初始化控件
    private void initView() {
        tv_layerName = (TextView) findViewById(R.id.tv_draft_layer_name);
        tv_finances = (TextView) findViewById(R.id.tv_finances);
        tv_direct_pay = (TextView) findViewById(R.id.tv_direct_pay);
        tv_finances.setOnClickListener(this);
        tv_direct_pay.setOnClickListener(this);
        et_draft_name = (EditText) findViewById(R.id.et_draft_name);
        et_draft_name.addTextChangedListener(new GstoneWatcher(this, 20, et_draft_name));
        et_day_num = (EditText) findViewById(R.id.et_day_num);
        et_day_num2 = (EditText) findViewById(R.id.et_day_num2);
        et_money_num = (EditText) findViewById(R.id.et_money_num);
        // setFilters replaces the whole filter array, so any filters set in the layout XML are
        // dropped and only MoneyFilter applies.
        et_money_num.setFilters(new InputFilter[]{new MoneyFilter()});
        ok = (Button) findViewById(R.id.btn_comm);
        ok.setOnClickListener(this);
        cb_case_pro_pay = (CheckBox) findViewById(R.id.cb_case_pro_pay);
        cb_direct_pay = (CheckBox) findViewById(R.id.cb_direct_pay);
        // The flag and the checkbox are set together so that validation passes even if the user
        // never touches the payment choice.
        isCheck_direct = true;
        cb_direct_pay.setChecked(true);
    }

    /**
     * Makes the two checkboxes exclusive: checking one sets its flag and clears the other box and
     * flag, and unchecking clears only its own flag, which can leave both false and block the
     * complete button. setChecked on a box that is already in that state fires no listener, so
     * these nested calls do not loop.
     */
    private void setListener() {
        cb_case_pro_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        cb_direct_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

    //获取当前登录人名字
    private void getExpName() {
        AppUser mAppUser = AppContext.getCurrentUser();
        String name = mAppUser.getName();
        // User type 1 adds the lawyer suffix and type 2 the accountant suffix; any other type
        // shows the bare name.
        switch (mAppUser.getUserType()) {
            case 1:
                name += getString(R.string.lawyer);
                break;
            case 2:
                name += getString(R.string.accountant);
                break;
        }
        tv_layerName.setText(name);
    }

    private void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        // setDisplayOptions replaces every display flag, which turns off the home icon and default
        // title and leaves only the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_gstone);

        View customView = actionBar.getCustomView();

        // Configure title text
        TextView titleTextView = (TextView) customView
                .findViewById(R.id.action_title);
        titleTextView.setText("开具收费窗口");
        View upView = customView.findViewById(R.id.action_left);
        upView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View rightView = customView.findViewById(R.id.action_right);
        rightView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_finances:
                // Both payment labels open the same PayStyleDialog and differ only in the text
                // passed in.
                PayStyleDialog dialog = new PayStyleDialog(this,
                        R.style.PayStyleDialog, getResources().getString(
                        R.string.drawer_finances), true);
                dialog.show();
                break;
            case R.id.tv_direct_pay:
                PayStyleDialog dialog1 = new PayStyleDialog(this,
                        R.style.PayStyleDialog, getResources().getString(
                        R.string.drawer_direct_pay), true);
                dialog1.show();
                break;
            case R.id.btn_comm:
                str_draftName = et_draft_name.getText().toString().trim();
                str_dayNum = et_day_num.getText().toString().trim();
                str_dayNum2 = et_day_num2.getText().toString().trim();
                str_moneyNum = et_money_num.getText().toString().trim();
                // The checks run in order: all four trimmed fields non-empty, then amount above
                // zero, then a payment mode chosen, and each failure shows its own toast. For
                // example, an amount of "0.00" parses to 0 and gets the zero-amount toast.
                if (!str_draftName.equals("") && !str_dayNum.equals("") && !str_dayNum2.equals("") && !str_moneyNum.equals("")) {
                    if (Float.parseFloat(str_moneyNum) > 0) {
                        if (isCheck_finances || isCheck_direct) {
                            // itemsOnClick is handed over so that the dialog's cancel and OK
                            // buttons call back into this activity.
                            tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, tipMessage, itemsOnClick);
                            tip_dialog.show();
                        } else {
                            ToastUtils.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtils.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtils.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Handles the two TipsDialog buttons: cancel just dismisses, and OK builds and sends the
     * message.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tip_cancle:
                    tip_dialog.dismiss();
                    break;
                case R.id.btn_tip_ok:
                    tip_dialog.dismiss();
                    // Parses the strings saved at validation time. For example, day fields "7" and
                    // "30" with amount "100.5" become 7, 30 and 100.5f in the message.
                    EMMessage drawMessage = LawyerServiceUtils.makeDrawMessage(str_draftName, Integer.parseInt(str_dayNum), Integer.parseInt(str_dayNum2), Float.parseFloat(str_moneyNum), 2, getResources().getString(R.string.service_draw));
                    IntentUtils.goGroupChatActivity(DraftingDocumentsActivity.this, groupId, drawMessage);
                    // Finishing after the chat opens keeps this form from showing again when the
                    // user goes back.
                    finish();
                    break;
            }

        }
    };


}
