/*
 * Form for opening a paid-service window in a group chat. The user enters a service name and
 * amount and picks one of two payment modes. OK checks the input and shows a TipsDialog whose
 * buttons come back to this same onClick. Its OK builds the message through makeMessage and opens
 * the group chat with it. Subclasses override only getServiceTitle and makeMessage, so the checks
 * and dialog flow are shared.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.util.LawyerServiceUtils;

/**
 * 工作抽屉"其它服务": 填写服务名称与金额, 确认后在群聊 groupId 中开出收费窗口。
 * 支付方式: 1 财务代收, 2 直接支付。
 */
public class OtherServiceActivity extends Activity implements View.OnClickListener {

	/**
	 * Group chat id from the caller, passed unchanged to the chat screen.
	 */
	private String groupId;
	private EditText etName, etMoney;
	private CheckBox cbFinances, cbDirect;
	private TipsDialog tipDialog;
	/**
	 * Captured when OK is pressed and used when the dialog is confirmed, so edits made while the
	 * dialog is open are ignored.
	 */
	private String name, money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_service);
		groupId = getIntent().getStringExtra("groupId");
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("开具收费窗口");
			bar.findViewById(R.id.action_left).setOnClickListener(this);
			bar.findViewById(R.id.action_right).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.private_title)).setText(getServiceTitle());
		// User type 2 shows 会计师; every other type shows 律师.
		String type = AppContext.getCurrentUser().getUserType() == 2 ? "会计师" : "律师";
		((TextView) findViewById(R.id.tv_private_layer_name)).setText(AppContext.getCurrentUser().getName() + type);
		etName = (EditText) findViewById(R.id.et_svcN);
		etMoney = (EditText) findViewById(R.id.et_personal_money_num);
		Util.setPricePoint(etMoney);
		cbFinances = (CheckBox) findViewById(R.id.cb_case_pro_pay);
		cbDirect = (CheckBox) findViewById(R.id.cb_direct_pay);
		// Direct payment is preselected.
		cbDirect.setChecked(true);
		// Keeps the two boxes exclusive. Checking one unchecks the other, while unchecking leaves
		// neither, which the validation below catches.
		CompoundButton.OnCheckedChangeListener exclusive = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					(button == cbFinances ? cbDirect : cbFinances).setChecked(false);
				}
			}
		};
		cbFinances.setOnCheckedChangeListener(exclusive);
		cbDirect.setOnCheckedChangeListener(exclusive);
		findViewById(R.id.pl_btn_ok).setOnClickListener(this);
	}

	protected String getServiceTitle() {
		return "其它服务";
	}

	/**
	 * Hook for subclasses; the default builds an other-service message titled 其它服务.
	 */
	protected EMMessage makeMessage(String serviceName, float price, int payType) {
		return LawyerServiceUtils.makeOtherServiceMessage(serviceName, price, payType, "其它服务");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			finish();
			break;
		case R.id.pl_btn_ok:
			name = etName.getText().toString().trim();
			money = etMoney.getText().toString().trim();
			// Empty fields are checked first, then a non-positive amount, then a missing payment
			// mode; the first failure shows its toast.
			if (name.isEmpty() || money.isEmpty()) {
				ToastUtils.makeText(getApplicationContext(), "输入不能为空");
			} else if (Float.parseFloat(money) <= 0) {
				ToastUtils.makeText(getApplicationContext(), "金额不能为0");
			} else if (!cbFinances.isChecked() && !cbDirect.isChecked()) {
				ToastUtils.makeText(getApplicationContext(), "请选择支付方式");
			} else {
				// The activity is the dialog's click listener, so btn_tip_ok and btn_tip_cancle
				// arrive in this method.
				tipDialog = new TipsDialog(this, R.style.PayStyleDialog,
						"收费窗口将出现在您与客户的对话中，客户可点击购买并完成在线支付。您确定要开出收费窗口?", this);
				tipDialog.show();
			}
			break;
		case R.id.btn_tip_ok:
			tipDialog.dismiss();
			// payType is 1 for finance collection and 2 for direct payment, read from which box is
			// checked.
			EMMessage msg = makeMessage(name, Float.parseFloat(money), cbFinances.isChecked() ? 1 : 2);
			IntentUtils.goGroupChatActivity(this, groupId, msg);
			finish();
			break;
		case R.id.btn_tip_cancle:
			tipDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
