/*
 * Lets the user send money to one contact: the contact comes from the launching intent's
 * "ContactInfo" extra, and the starting balance comes from its "money" extra, which getBalance
 * later overwrites with the server's figure. Pressing pay runs a chain of checks (non-zero
 * balance, amount entered, payment password created, amount parseable, within balance and above
 * zero) before initDialog asks for the payment password. The password, together with the amount
 * and description captured when pay was pressed, then goes to transfer, which posts the trade and
 * reacts to the returned status code. Checking either checkbox clears the other, and two boolean
 * fields mirror their state.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.MoneyFilter;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.pwd.PaymentCustomDialog;
import com.quataren.exp.R;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class TransferInstructionSingleActivity extends Activity {
	public static final String TAG = TransferInstructionSingleActivity.class
			.getSimpleName();
	private TextView tv_Name;
	private EditText input_money;

	private CheckBox cb_alipay;

	private CheckBox cb_balance;

	int expId = -1;
	private String money = null;

	private String uri;

	int eid;
	private String userName;

	/**
	 * Numeric contact id sent as "di". initView derives it from the contact's uri by dropping the
	 * first character, so "u123" gives 123.
	 */
	int di;
	/**
	 * These flags mirror the two checkboxes. Each box's listener sets its own flag and clears the
	 * other's.
	 */
	boolean isCheck_cb_alipay = false;
	boolean isCheck_cb_balance = false;

	private EditText et_transfer_description;

	private String description;
	private TextView tv_bl;
	private String balance;
	/**
	 * Length limit handed to MyInputFilter for the description field.
	 */
	private int MAX_LENGTH = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_instruction_single);

		// Initial balance text. It stays in use until getBalance's asynchronous reply replaces it,
		// and it is kept if that request fails.
		balance = getIntent().getStringExtra("money");

		initActionBar();
		initView();
		getBalance();
	}

	private void initActionBar() {
		// Replaces the standard bar with a custom layout whose back view finishes the activity.
		// Nothing is set up when the activity has no action bar.
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_my_custom, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,
					ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);

			View leftBtnView = actionBarLayout
					.findViewById(R.id.actionbar_custom_back);
			leftBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			TextView txtTitle = (TextView) actionBarLayout
					.findViewById(R.id.actionbar_custom_tv);
			txtTitle.setText("转账指令");
		}
	}

	void getBalance() {
		try {
			String url = "https://api.example/exp/Balance.do?v=1.0.0";
			HttpManager.getInstance().get(TransferInstructionSingleActivity.this, url,
					new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					// A missing "b" yields 0, stored as "0.00", which the pay button then treats
					// as a zero balance. Locale.US keeps a dot as the decimal separator, so
					// Double.parseDouble in the click handler can read the string back.
					Double b = json.optDouble("b", 0);
					balance = String.format(Locale.US, "%.2f", b);
				}

				// On failure the balance taken from the intent is kept.
				@Override
				public void onFailure(int errorCode, String error) {

				}
			}, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// The intent must carry a ContactInfo extra, or info is null and the next line throws. The
		// uri's characters after the first must form an int, e.g. "u123" gives di 123; otherwise
		// parseInt throws.
		ContactInfo info = (ContactInfo) getIntent().getSerializableExtra(
				"ContactInfo");
		userName = info.getName();
		uri = info.getUsr_uri();
		di = Integer.parseInt(uri.substring(1));
		tv_bl = (TextView) findViewById(R.id.tv_bl);
		et_transfer_description = (EditText) findViewById(R.id.et_transfer_description);
		et_transfer_description.setFilters(new InputFilter[] {new MyInputFilter(MAX_LENGTH,getApplicationContext(),true)});
		cb_alipay = (CheckBox) findViewById(R.id.cb_alipay);
		cb_alipay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Android calls this listener only when the state actually changes, so
						// setChecked with the current value does not recurse. Unchecking
						// cb_balance here fires cb_balance's own listener, which clears
						// isCheck_cb_balance again.
						if (isChecked) {

							isCheck_cb_alipay = true;
							cb_alipay.setChecked(true);

							isCheck_cb_balance = false;
							cb_balance.setChecked(false);
						} else {
							isCheck_cb_alipay = false;
							cb_alipay.setChecked(false);
						}
					}
				});

		cb_balance = (CheckBox) findViewById(R.id.cb_balance);

		cb_balance
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Same pattern as cb_alipay, with the roles swapped.
						if (isChecked) {

							isCheck_cb_balance = true;
							cb_balance.setChecked(true);

							isCheck_cb_alipay = false;
							cb_alipay.setChecked(false);
						} else {
							isCheck_cb_balance = false;
							cb_balance.setChecked(false);
						}
					}
				});
		
		
		tv_Name = (TextView) findViewById(R.id.tv_name);
		input_money = (EditText) findViewById(R.id.et_money);
		input_money.setFilters(new InputFilter[]{new MoneyFilter()});
		tv_Name.setText(userName);

		Button btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both values are stored in fields because transfer reads money and description
				// later, after the password dialog returns.
				money = input_money.getText().toString();
				description = et_transfer_description.getText().toString().trim();
				// A null balance counts as zero; a non-numeric one throws.
				double balanceMoney = balance == null ? 0 : Double.parseDouble(balance);

				// Checks run in order, and only the first failing one shows a message: zero
				// balance, empty amount, no payment password (payPwd == 0, which offers to open
				// CreatePayPwdActivity), then the numeric checks below.
				if (balanceMoney == 0) {
					ToastUtils.makeText(getApplicationContext(), "余额不足");
				} else if (Tools.isEmpty(money)) {
					ToastUtils.makeText(getApplicationContext(),
							"请输入转账金额");
				} else if (AppContext.getCurrentUser().getPayPwd() == 0) { // 未设置支付密码
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TransferInstructionSingleActivity.this);
					builder.setMessage("您还未创建支付密码,马上去创建");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											getApplicationContext(),
											CreatePayPwdActivity.class);
									startActivity(intent);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				} else {
					// 获得输入转账金额的数值
					float m;
					try {
						m=Float.parseFloat(money);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						ToastUtils.makeText(getApplicationContext(), "输入金额错误");
						return;
					}
					
					// With balance "50.00": amount "60" gives 50 < 60 and the balance toast; "0"
					// fails m > 0 and shows the zero-amount toast; "20" opens the password dialog.
					if (!Tools.isEmpty(balance)) {
						if (balanceMoney < m) {
							ToastUtils.makeText(getApplicationContext(), "余额不足",
									Toast.LENGTH_SHORT);
						} else if (m > 0) {
							initDialog();
						} else {
							ToastUtils.makeText(getApplicationContext(),
									"转账金额不能为0", Toast.LENGTH_SHORT);
						}
					}
				}

			}

		});
	}

	private void initDialog() {
		// The custom dialog collects the payment password, and onOK hands it straight to transfer
		// with the contact id di.
		PaymentCustomDialog customDialog = new PaymentCustomDialog(
				TransferInstructionSingleActivity.this,
				R.style.mydialogstyle, R.layout.pay_pwd_custom_dialog);
		PaymentCustomDialog.InputDialogListener inputDialogListener = new PaymentCustomDialog.InputDialogListener() {
			@Override
			public void onOK(String pay_pwd) {
				transfer(di, pay_pwd);
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	void showPayPwdDialog() {
		// An AlertDialog route to the same transfer as initDialog. It reuses the dialog_del_doc
		// layout, makes its password field and divider visible, and sends the typed password to
		// transfer with di.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final View v = view.findViewById(R.id.blue_lin);
		final EditText payPwd = (EditText) view.findViewById(R.id.et_payPwd);
		v.setVisibility(View.VISIBLE);
		payPwd.setVisibility(View.VISIBLE);
		textView.setText("请输入支付密码");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strPayPwd = payPwd.getText().toString();
				transfer(di, strPayPwd);
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Posts one trade request built from the fields set by the pay click. The expId parameter
	 * receives di and shadows the field of the same name.
	 */
	private void transfer(int expId, String pay_pwd) {
		try {
			String url = "https://api.example/exp/Trade.do?v=1.0.0";

			JSONObject params = new JSONObject();
			params.put("t", 4); // Transfer
			params.put("p", 0);

			// 加密支付密码
			params.put("pp", Utility.encripher(pay_pwd));

			// The recipient type follows the uri prefix: "u..." sends dt 1, anything else sends dt
			// 2.
			if(uri.startsWith("u")){
				params.put("dt", 1);
			}else{
				params.put("dt", 2);
			}
			params.put("di", expId); // expId
			// The click handler already parsed this same money string before opening the dialog,
			// so this parse repeats that check.
			params.put("f", Float.parseFloat(money)); // fee
			params.put("d", description.toString());

			HttpManager.getInstance().post(TransferInstructionSingleActivity.this, url, params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								// A response without "s" throws JSONException, which is only
								// logged. Status 0 shows the success image and closes the screen,
								// and 4 shows the no-balance image. Statuses 2 and 5 show text
								// toasts, and any other value is ignored, leaving the screen open.
								int status = response.getInt("s");
								switch (status) {
								case 0:
									Utility.showToast(
											getApplicationContext(),
											R.drawable.toast_pay_ok);
									finish();
									break;
								case 4:
									Utility.showToast(
											getApplicationContext(),
											R.drawable.toast_no_balance);
									break;
								case 2:
									ToastUtils.makeText(getApplicationContext(), "支付失败",
											Toast.LENGTH_SHORT);
									break;
								case 5:
									ToastUtils.makeText(getApplicationContext(), "非法交易",
											Toast.LENGTH_SHORT);
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, String error_msg) {
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
