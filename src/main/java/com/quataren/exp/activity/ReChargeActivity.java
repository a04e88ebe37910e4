/*
 * Collects an amount and a payment method, then hands a PaymentParameter to PaymentHelper to top
 * up the current user's account. The two checkboxes act as a mutually exclusive pair through
 * onClick, which keeps payModle (1 or 2) and the flags isAlipayPay and isWXPay in step. The charge
 * button refuses to go on until one flag is set and the amount parses as a float above zero. On
 * payment success the trade number is passed to PaymentResultWaittingActivity, and if a pay
 * password must be set first CreatePayPwdActivity opens instead; either way this screen closes.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.context.AppContext;
import com.quataren.common.data.PaymentParameter;
import com.quataren.common.pay.PayResultCallback;
import com.quataren.common.pay.PaymentHelper;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.common.widget.IEditText;
import com.quataren.exp.R;

public class ReChargeActivity extends Activity implements
		View.OnClickListener {
	public static final String TAG = "ReChargeActivity";
	/**
	 * Package that must be installed before mode 2 can be selected.
	 */
	private static final String packageName = "com.tencent.mm";
	private CheckBox cbAlipay,cbWXPay;
	private IEditText et_input_money;
	private Button btn_charge;
	private String charge_money;
	LinearLayout recharge_par;
	/**
	 * Copied into paymentParameter each time the charge button starts a payment.
	 */
	private int payModle = 0; // 支付方式 1-支付宝 2-微信

	
	private boolean isAlipayPay;
	private boolean isWXPay;
	/**
	 * Reused across presses; every field set below is overwritten on each press.
	 */
	private PaymentParameter paymentParameter = new PaymentParameter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initActionBar();
		TextView tipTv = (TextView)findViewById(R.id.textView3);
		tipTv.setSelected(true);
		recharge_par = (LinearLayout) findViewById(R.id.recharge_par);
		et_input_money = (IEditText) findViewById(R.id.charge_money);
		// Puts the cursor after any prefilled text.
		et_input_money.setSelection(et_input_money.getText().toString()
				.length());
		btn_charge = (Button) findViewById(R.id.btn_charge);
		et_input_money.setWidget(btn_charge);
		btn_charge.setClickable(true);
		btn_charge.setText("充值");
		// Gives the button separate pressed, disabled and normal backgrounds.
		btn_charge.setBackgroundDrawable(setbg(getApplicationContext(),
				R.drawable.shape_blue_button_normal,
				R.drawable.shape_blue_button_pressed,
				R.drawable.shape_blue_button_unenable));
		btn_charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charge_money = et_input_money.getText().toString();
				if (null == charge_money || charge_money.equals("")) {
					ToastUtils.makeText(ReChargeActivity.this, "请输入充值金额", 0);
				} else {

					// Checked before parsing, so an unparsable amount with no method chosen
					// reports the missing method first.
					if(!isAlipayPay&&!isWXPay){
						ToastUtils.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT);
						return;
					}
					
					float tempAmount;

					try {
						// "abc" or "1.2.3" fails here and shows the invalid amount toast; "0" or
						// "-5" parses and reaches the zero amount toast below.
						tempAmount = Float.parseFloat(charge_money);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.makeText(ReChargeActivity.this, "请输入正确金额", Toast.LENGTH_SHORT);
						return;
					}

					if (tempAmount > 0) {
						PaymentHelper helper = PaymentHelper.getInstance();
						paymentParameter.setPayMod(payModle);
						paymentParameter.setFee(Float.parseFloat(charge_money));
						paymentParameter.setTradeType(88);
						paymentParameter.setDestinationType(2);
						paymentParameter.setDescription("充值");
						paymentParameter.setServiceName("账户充值");
						// The current user's uid is the destination, so the payment tops up that
						// user's own account.
						paymentParameter.setDestinationID(AppContext.getCurrentUser().getUid());

						helper.pay(ReChargeActivity.this, paymentParameter, new PayResultCallback() {

							@Override
							public void onSuccess(String tradeNum) {
								Intent intent = new Intent(ReChargeActivity.this, PaymentResultWaittingActivity.class);
								intent.putExtra("tradeNum", tradeNum);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(int resultCode) {

							}

							@Override
							public void onNeedSetPayPassword() {
								Intent intent = new Intent(ReChargeActivity.this, CreatePayPwdActivity.class);
								startActivity(intent);
								finish();
							}
						});
					} else {
						ToastUtils.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT);
						return;
					}
				}
			}
		});
		
		cbAlipay = (CheckBox)findViewById(R.id.cb_buyService_alipay);
		cbWXPay = (CheckBox)findViewById(R.id.cb_buyService_wx_pay);
		cbAlipay.setOnClickListener(this);
		cbWXPay.setOnClickListener(this);
		// Picks the initial mode from the checkboxes' starting state; if both start checked, mode
		// 1 wins.
		if (cbAlipay.isChecked()) {
			payModle = 1;
			isAlipayPay = true;
		}  else if (cbWXPay.isChecked()) {
			payModle = 2;
			isWXPay = true;
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);// 不显示应用程序图标
			actionBar.setDisplayShowTitleEnabled(false);// 能否显示标题
			actionBar.setDisplayShowCustomEnabled(true);// 你设计自己的动作条
			LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(view, layout);
			View back = view.findViewById(R.id.actionbar_custom_back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView tv = (TextView) view.findViewById(R.id.actionbar_custom_tv);
			tv.setText("账户充值");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * StateListDrawable uses the first state set that matches, so pressed is tested before
	 * disabled and the empty set, which matches anything, must come last. An enabled, unpressed
	 * button gets normal; a disabled, unpressed one gets unenable.
	 */
	public StateListDrawable setbg(Context context, int drawableNormal,
								   int drawablePressed, int drawableUnenable) {
			StateListDrawable bg = new StateListDrawable();
			Drawable normal = context.getResources().getDrawable(drawableNormal);
			Drawable pressed = context.getResources()
					.getDrawable(drawablePressed);
			Drawable unenable = context.getResources().getDrawable(
					drawableUnenable);
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
			bg.addState(new int[] { -android.R.attr.state_enabled }, unenable);
			bg.addState(new int[] {}, normal);

		return bg;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cb_buyService_alipay:
			isAlipayPay = true;
			isWXPay = false;
			cbWXPay.setChecked(false);
			// Both boxes are cleared and the clicked one checked again, so clicking an already
			// checked box leaves it checked instead of toggling it off.
			cbAlipay.setChecked(false);
			payModle = 1;
			if (! cbAlipay.isChecked()) {
				cbAlipay.setChecked(true);
			} 
			break;
		case R.id.cb_buyService_wx_pay:

			// When the package is missing, only this box is unchecked; the flags and payModle keep
			// the earlier choice, and the other box stays as it was.
			if (!Util.checkApkExist(this, packageName)) {
                cbWXPay.setChecked(false);
				ToastUtils.makeText(this, "您未安装微信");
			} else {
				isAlipayPay = false;
				isWXPay = true;
				cbWXPay.setChecked(false);
				cbAlipay.setChecked(false);
				payModle = 2;
				if (! cbWXPay.isChecked()) {
					cbWXPay.setChecked(true);
				} 
			}
			break;
		default:
			break;
		}
		
	}

}
