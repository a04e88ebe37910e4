/*
 * Lets the user withdraw cash from the account balance to an Alipay account. initView fills the
 * form from the intent and saved preferences, and a watcher recomputes the fee on each edit of the
 * amount. initData fetches today's remaining withdrawal count and a list of account suggestions;
 * together with the two input fields, these decide whether the submit button is enabled. A submit
 * click validates the input, asks for the payment password, posts the withdrawal and, on success,
 * opens WithDrawResultActivity with the account, amount and fee. The fields rate, availCount and
 * list are shared between these callbacks.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.adapter.ActvSearchAdapter;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.Arith;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.MoneyFilter;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.MEditText;
import com.quataren.common.widget.pwd.PaymentCustomDialog;
import com.quataren.exp.R;
import com.quataren.exp.utils.SelectorUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utility;
import com.quataren.exp.widget.TipsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金提取
 */
@SuppressLint("DefaultLocale")
public class WithDrawActivity extends GStoneBaseActivity {

    private TextView availableBanlanceTv;
    private TextView ok;
    private MEditText aliActNameEdit;//支付宝姓名

    private AutoCompleteTextView et_alipay_account;
    private EditText et_withdraw_money;
    /**
     * Prefilled into the account field from the config preferences key alipay_account_ID, which
     * saveAlipayAccount writes.
     */
    private String alipay_account;// 用户原来的支付宝账号
    /**
     * Trimmed account text, refreshed on each submit and back press, and sent in the withdrawal
     * request.
     */
    private String str_alipay_account;
    private String str_withdraw_money;

    //添加费率和手续费
    private TextView mRateFeeTv;//费率手续费
    /**
     * %1$s is replaced by an HTML font span holding the fee, so the result must go through
     * Html.fromHtml for the color to show.
     */
    private String mRateFeeStr = "代扣支付平台手续费：%1$s元";//费率手续费字符串
    /**
     * Fee string recomputed by the amount watcher on every edit; it is sent with the request and
     * forwarded to the result screen.
     */
    private String rate;//手续费

    private String mRate;//传入的费率

    /**
     * Balance from the launching intent. It is shown minus its last character and parsed in
     * onClick after removing 元, e.g. "120.50元" is shown and parsed as 120.50.
     */
    private String money = "";

    /**
     * Withdrawals left today, taken from ct in the info response and clamped to at least 0; while
     * it is 0, check() keeps the submit button disabled.
     */
    int availCount = 0;
    TextView withDrawCountTv;
    /**
     * When true, initData(String) sends 0.01 instead of the typed amount.
     */
    boolean isTest = false;

    /**
     * Minimum amount per withdrawal, enforced in onClick and printed with %.0f as 50.
     */
    private double WITHDRAW_MIN_MONEY = 50.0;

    /**
     * Sentinel for a balance that could not be parsed. The == comparison in onClick works because
     * parse_double is assigned this exact constant.
     */
    private double ERROR = -1.111;

    protected int setConentViewLayoutId() {
        return R.layout.activity_with_draw;
    }

    public static final int START_TIP = 0x003;

    /**
     * 提交提现请求，成功后跳转到提现结果页
     *
     * @param payPwd
     */
    private void initData(String payPwd) {
        String url = "https://api.host.example/exp/Cash.do?v=1.0.0";
        try {
            JSONObject params = new JSONObject();
            String withDrawMoney = et_withdraw_money.getText().toString().trim();

            //正式运行时注释这里
            if (isTest) {
                withDrawMoney = "0.01";
            }
            params.put("ap", str_alipay_account);//支付宝账号 String
            params.put("a",
                    Double.parseDouble(withDrawMoney));//double 提款金额
            params.put("p", Utility.encripher(payPwd));
            //支付宝账号姓名
            String actName = aliActNameEdit.getText().toString().trim();
            //新增字段 手续费
            params.put("hc", rate);
            if (!TextUtils.isEmpty(actName)) {
                params.put("an", actName);
            }


            // Only a successful response moves on to the result screen; onFailure does nothing, so
            // the user stays on this form.
            HttpManager.getInstance().post(this, url, params,
                    new IJSONCallback() {

                        @Override
                        public void onSuccess(JSONObject json) {
                            jump();
                        }

                        @Override
                        public void onFailure(int code, String description) {

                        }
                    }, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 将用户输入的支付宝号保存，以备下一次使用
     */
    void saveAlipayAccount(String str_alipay_account) {
        // Uses the same file and key that initView reads back. commit writes synchronously, so the
        // value is stored before the activity finishes.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("alipay_account_ID", str_alipay_account);
        editor.commit();
    }

    //自定义支付密码框弹框
    private void initDialog() {
        // The dialog hands the entered password to onOK, which starts the request through
        // initData(String).
        PaymentCustomDialog customDialog = new PaymentCustomDialog(this, R.style.mydialogstyle, R.layout.pay_pwd_custom_dialog);
        PaymentCustomDialog.InputDialogListener inputDialogListener = new PaymentCustomDialog.InputDialogListener() {
            @Override
            public void onOK(String text) {

                initData(text);
            }
        };
        customDialog.setListener(inputDialogListener);
        customDialog.show();
    }

    @SuppressWarnings("unused")
    void showDialog(Context context) {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialoglayout, null);
        final EditText edtInput = (EditText) textEntryView.findViewById(R.id.editInput);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请输入支付密码");
        // 把自定义View放进来
        builder.setView(textEntryView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String payPwd = edtInput.getText().toString();
                initData(payPwd);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) finishes the activity and is consumed;
        // repeats and other keys get the default handling. Unlike the custom back button in
        // onClick, this path does not save the account.
        boolean rel = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            str_alipay_account = et_alipay_account.getText().toString().trim();
            finish();
            rel = true;
        } else {
            rel = super.onKeyDown(keyCode, event);
        }
        return rel;

    }

    public void resetNavigation() {
        setTitle("提现");
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return View.inflate(this, setConentViewLayoutId(), null);
    }

    @Override
    protected void initView() {
        setLeftDrawable(R.drawable.back);
        resetNavigation();
        ok = (TextView) findViewById(R.id.btn_withdraw_ok);
        //费率手续费
        mRateFeeTv = (TextView) findViewById(R.id.activity_withdraw_fee_tv);
        // Shows a fee of 0.0 until the amount watcher runs for the first time.
        mRateFeeTv.setText(Html.fromHtml(String.format(mRateFeeStr, "<font color=\"#FF8700\">0.0</font>")));
        et_alipay_account = (AutoCompleteTextView) this.findViewById(R.id.et_alipay_account);
        et_withdraw_money = (EditText) this.findViewById(R.id.et_withdraw_money);
        // Prefills the account saved by the last submit or custom back press; it is an empty
        // string when none was saved.
        alipay_account = getSharedPreferences("config", MODE_PRIVATE).getString("alipay_account_ID", "");
        et_alipay_account.setText(alipay_account);

        //传入的余额和费率
        money = getIntent().getStringExtra("money");
        // mRate must parse as a double, because the amount watcher parses it on every edit.
        mRate = getIntent().getStringExtra("rate");
        LogUtil.e(TAG, "&&&money=" + money);
        availableBanlanceTv = (TextView) this.findViewById(R.id.tv_availavle_balance);
        withDrawCountTv = (TextView) this.findViewById(R.id.tv_withdraw_count);
        withDrawCountTv.setSelected(true);
        aliActNameEdit = (MEditText) findViewById(R.id.et_alipay_account_name);
        et_alipay_account.setFilters(new InputFilter[]{new MyInputFilter(50, mContext, true, true)});
        aliActNameEdit.setFilters(new InputFilter[]{new MyInputFilter(30, mContext, true, true)});
        et_withdraw_money.setFilters(new InputFilter[]{
                new MoneyFilter()
        });
        // Recomputes the fee on each edit of the amount. This watcher runs alongside the
        // ITextWatcher added in checking().
        et_withdraw_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mString = et_withdraw_money.getText().toString().trim();
                // An empty field counts as 0, so clearing the amount shows the fee for 0 instead
                // of failing to parse.
                if (TextUtil.isEmpty(mString)) {
                    mString = "0";
                }
                // The fee comes from Arith.mulString on the passed rate and the amount, and is
                // kept in rate for the request and the result screen.
                rate = Arith.mulString(Double.parseDouble(mRate), Double.parseDouble(mString));
                mRateFeeTv.setText(Html.fromHtml(String.format(mRateFeeStr, "<font color=\"#FF8700\">" + rate + "</font>")));
            }
        });
        // A balance passed in the intent is shown directly; otherwise getBalance fetches it from
        // the server.
        if (!Tools.isEmpty(money)) {
            // Drops the final character, the 元 that onClick also strips, because the markup below
            // appends its own 元; e.g. "88.00元" is shown as 88.00.
            String iMoney = money.substring(0, money.length() - 1);
            availableBanlanceTv.setText(Html.fromHtml("可用余额: <font color=\"#FF8700\">" + iMoney
                    + "</font>元"));
        } else {
            getBalance();
        }
        ok.setBackgroundDrawable(SelectorUtil
                .defBg(mContext));
        tipInit();
    }

    /**
     * Installs the callback that MEditText runs for the name field; it opens a one-button notice
     * saying the name is optional.
     */
    void tipInit() {
        aliActNameEdit.call = new MEditText.ICallBack() {
            @Override
            public void call() {
                final TipsDialog tip = new TipsDialog(mContext);
                // The isFinishing guards keep the dialog from being shown or dismissed while the
                // activity is closing.
                if (!isFinishing()) {
                    tip.show();
                    tip.tv.setText("姓名信息仅用于辅助校验对账号,非必填项");
                    tip.btn_cancle.setVisibility(View.GONE);
                    tip.line.setVisibility(View.GONE);
                    tip.btn_ok.setText("知道了");
                    tip.btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!isFinishing()) {
                                if (tip.isShowing()) {
                                    tip.dismiss();
                                }
                            }
                        }
                    });

                }
            }
        };
    }

    /**
     * Re-runs check() whenever either field changes, and once now for the initial state. It
     * assumes initView has already found ok and both inputs.
     */
    private void checking() {
        et_alipay_account.addTextChangedListener(new ITextWatcher());
        et_withdraw_money.addTextChangedListener(new ITextWatcher());
        check();
    }

    /**
     * The submit button is enabled only when both fields are non-empty and availCount is above 0.
     * Because availCount starts at 0, the button stays disabled until the info request reports
     * remaining withdrawals. The amount's value is checked in onClick, not here.
     */
    private void check() {
        String actName = et_alipay_account.getText().toString();
        String withDraw = et_withdraw_money.getText().toString();
        if (TextUtils.isEmpty(actName)) {
            ok.setEnabled(false);
        } else if (TextUtils.isEmpty(withDraw)) {
            ok.setEnabled(false);
        } else if (availCount <= 0) {
            ok.setEnabled(false);
        } else {
            ok.setEnabled(true);
        }
    }

    /**
     * Wires the live validation and the submit click, then loads today's withdrawal limit and the
     * account suggestions; the button state is checked again when that reply arrives.
     */
    @Override
    protected void initData() {
        checking();
        ok.setOnClickListener(this);
        String url = Config.getWithDrawInfoUrl();
        try {
            HttpManager.getInstance().get(mContext, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    // Any code other than 1000 leaves availCount, the count text and the
                    // suggestions unchanged.
                    if (json.optInt("c") == 1000) {
                        availCount = json.optInt("ct");
                        // A negative ct is clamped, e.g. -1 becomes 0 and shows as 0 remaining.
                        availCount = availCount <= 0 ? 0 : availCount;
                        withDrawCountTv.setText("每笔提现金额不少于50元,本日还可提现" + availCount + "次");

                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        // Each element of al is appended as a suggestion; a missing or empty array
                        // adds nothing.
                        JSONArray optArray = json.optJSONArray("al");
                        if (optArray != null && optArray.length() > 0) {
                            for (int i = 0; i < optArray.length(); i++) {
                                String alipayStory = optArray.optString(i);
                                list.add(alipayStory);
                            }
                        }
                        // check() runs after availCount is updated, so the button reflects the new
                        // count.
                        popInit();
                        check();
                    }

                }

                // With no suggestions it returns before setting an adapter, so the field shows no
                // dropdown; otherwise list.get(0) is safe because the list is non-empty.
                void popInit() {
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    et_alipay_account.setThreshold(3);//将联想功能的[字符串长度] 设置为3
                    et_alipay_account.setDropDownBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_light));
                    et_alipay_account.setAdapter(new ActvSearchAdapter<String>(mContext,
                            R.layout.item, list, list.get(0)));
                }

                @Override
                public void onFailure(int code, String description) {

                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Suggestions collected from the info response; new entries are appended to existing ones, not
     * replacing them.
     */
    List<String> list = new ArrayList<String>();

    /**
     * The custom back button saves the typed account and closes. The submit button runs the checks
     * below in order and stops at the first failure with a toast.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.actionbar_custom_back:
                str_alipay_account = et_alipay_account.getText()
                        .toString();
                saveAlipayAccount(str_alipay_account);
                finish();
                break;
            case R.id.btn_withdraw_ok:
                // Stays 0 when no balance was passed, so the balance check below then passes.
                double parse_double = 0d;
                if (!Tools.isEmpty(money)) {
                    try {
                        String tempMoney = "";
                        // Only a value containing 元 is parsed. Any other non-empty value leaves
                        // tempMoney empty, so parsing throws and parse_double becomes ERROR.
                        if (money.contains("元")) {
                            tempMoney = money.replace("元", "");
                        }
                        parse_double = Double.parseDouble(tempMoney);
                        LogUtil.e(TAG, "&PARSE_DOUBLE=" + parse_double);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        parse_double = ERROR;
                    }
                }
                str_alipay_account = et_alipay_account.getText().toString()
                        .trim();
                str_withdraw_money = et_withdraw_money.getText().toString()
                        .trim();
                //将用户输入的支付宝号保存，以备下一次使用
                saveAlipayAccount(str_alipay_account);

                // Runs after the account is saved, so input rejected here is still remembered for
                // next time.
                if (str_withdraw_money == null || str_withdraw_money.equals("")
                        || str_alipay_account == null || str_alipay_account.equals("")) {
                    ToastUtils.makeText(getApplicationContext(),
                            "账号或金额，不能为空！");

                    return;
                }

                // 不满足50最低提现标准
                double inputMoney;
                try {
                    // An amount that does not parse, e.g. ".", ends the click with the 请输入正确金额
                    // toast.
                    inputMoney = Double.parseDouble(str_withdraw_money);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.makeText(this, "请输入正确金额", Toast.LENGTH_SHORT);
                    return;
                }

                // E.g. 49.99 is rejected and 50 is accepted; the toast reads 每次提现不少于50元.
                if (inputMoney < WITHDRAW_MIN_MONEY) {
                    ToastUtils.makeText(mContext,
                            "每次提现不少于"
                                    + String.format("%.0f", WITHDRAW_MIN_MONEY)
                                    + "元");
                    return;
                }
                // Reached only after the amount checks pass, so an unreadable balance is reported
                // after any input errors.
                if (parse_double == ERROR) {
                    ToastUtils.makeText(mContext, "余额获取失败");
                    return;
                }
                //验证邮箱和电话号码
                boolean pass = false;
                if (checkEmail(str_alipay_account)) {
                    pass = true;
                }
                if (checkPhoTel(str_alipay_account)) {
                    if (!pass) {
                    }
                }
                pass = true;
                if (!pass) {
                    ToastUtils.makeText(mContext, "账号不合法(请输入邮箱或手机号)");
                    return;
                }

                // 检测是否设置密码
                if (AppContext.getCurrentUser().getPayPwd() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("您还未创建支付密码,马上去创建");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    Intent intent = new Intent(
                                            WithDrawActivity.this
                                                    .getApplicationContext(),
                                            CreatePayPwdActivity.class);
                                    startActivity(intent);
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                    return;
                }

                str_alipay_account = et_alipay_account.getText().toString();
                // The password dialog is the last step; its OK button calls initData(String),
                // which sends the request.
                initDialog();

                break;
        }
    }

    /**
     * 从提现->提现结果	账户和未提现金带到下一个页面
     */
    private void jump() {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        String account = et_alipay_account.getText().toString();
        String balance = et_withdraw_money.getText().toString();
        LogUtil.e(TAG, "&account=" + account + "\nbalance=" + balance);
        LogUtil.e(TAG, "&&&account=" + account + "\nbalance=" + balance);
        maps.put("account", account);
        // The balance key carries the entered withdrawal amount, not the remaining balance.
        maps.put("balance", balance);
        // rate holds the last fee the amount watcher computed.
        maps.put("rate_fee", rate);
        Tools.activityJump(mContext, WithDrawResultActivity.class, true, maps);
    }

    public boolean checkEmail(String email) {
        String format = "[a-zA-Z0-9]+([-._+][a-zA-Z0-9]+)*[@][a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.][a-zA-Z0-9]+)*";

        return email.matches(format);
    }

    /**
     * Pattern.matches requires the whole input to match one alternative: eleven digits, 7 or 8
     * digits, or dash-separated groups such as 3-4-4, or a 3 or 4 digit prefix with 7 or 8 digits
     * and an optional 1 to 4 digit suffix. E.g. 12345678901 and 010-1234567 pass, while 123-45
     * fails.
     */
    public boolean checkPhoTel(String cellphone) {
        String PHO_REG = "(\\d{11})|^((\\d{3})-(\\d{4})-(\\d{4})|(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})"
                + "|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}"
                + "|\\d{3}|\\d{2}|\\d{1}))$";
        String REG = PHO_REG;
        return Pattern.matches(REG, cellphone);
    }

    /**
     * Used when no balance came with the intent. A missing b field shows 0.00, and e.g. 123.4
     * shows as 123.40. On failure the label is not changed.
     */
    void getBalance() {
        try {
            String url = "https://api.host.example/exp/Balance.do?v=1.0.0";
            HttpManager.getInstance().get(mContext, url, new IJSONCallback() {

                @Override
                public void onSuccess(JSONObject json) {
                    Double b = json.optDouble("b", 0d);
                    String balance = String.format("%.2f", b);
                    availableBanlanceTv.setText(Html.fromHtml("可用余额: <font color=\"#FF8700\">"
                            + balance + "</font>元"));

                }

                @Override
                public void onFailure(int code, String description) {

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }

    /**
     * Only afterTextChanged does any work: it re-runs check() so the submit button follows both
     * fields.
     */
    class ITextWatcher implements TextWatcher {

        public ITextWatcher() {
        }

        @Override
        public void afterTextChanged(Editable edt) {
            check();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence src, int arg1, int arg2,
                                  int arg3) {
        }
    }
}
