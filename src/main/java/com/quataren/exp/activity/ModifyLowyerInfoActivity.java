/*
 * Shows the current user's profile summary and opens two editors: the basic-info screen and the
 * certification screen. Name and expert type come from the extras first, so something shows at
 * once. onResume then reloads the profile, keeps it in info, and fills name, company, licence
 * number and status. The certification screen is sent values from info, except the name, which is
 * taken from the text view.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 完善资料: 显示本人姓名、单位、执业证号与认证状态, 进入基本信息编辑 (SelfInfoActivity) 或身份认证
 * (ExpAuthenticationActivity)。注册后打开时带 extras expertType、fromWhichPage=2、name。
 */
public class ModifyLowyerInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Indexed by status(), which clamps the server value into 0..3 so the index always fits this
	 * array.
	 */
	private static final String[] STATUS = { "未认证", "认证审核中", "已认证", "认证已驳回, 请重新认证" };

	private TextView tvName, tvCompany, tvLicence, tvStatus;
	/**
	 * Starts empty so that status() and the certification extras work before the first load. Each
	 * successful reload replaces it whole.
	 */
	private JSONObject info = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_lowyer_info);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("完善资料");
			bar.findViewById(R.id.action_right).setVisibility(View.GONE);
			bar.findViewById(R.id.action_left).setOnClickListener(this);
		}
		tvName = (TextView) findViewById(R.id.modify_info_name);
		tvCompany = (TextView) findViewById(R.id.modify_info_company);
		tvLicence = (TextView) findViewById(R.id.modify_info_licence);
		tvStatus = (TextView) findViewById(R.id.modify_info_status);
		// Falls back to the logged-in user's type when the caller sent no expertType. A type of 2
		// shows 会计师, 3 shows 投行, and any other value shows 律师.
		int type = getIntent().getIntExtra("expertType", AppContext.getCurrentUser().getUserType());
		((TextView) findViewById(R.id.modify_info_type)).setText(type == 2 ? "会计师" : type == 3 ? "投行" : "律师");
		tvName.setText(getIntent().getStringExtra("name"));
		findViewById(R.id.modify_info_basic).setOnClickListener(this);
		findViewById(R.id.modify_info_cert).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume refreshes the fields when the user comes back from either editor.
		HttpManager.getInstance().get(this, Config.getExpertInfoUrl(AppContext.getCurrentUser().getUid()),
				new IJSONCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						info = json;
						tvName.setText(json.optString("n"));
						tvCompany.setText(json.optString("cn"));
						tvLicence.setText(json.optString("ln"));
						tvStatus.setText(STATUS[status()]);
					}

					@Override
					public void onFailure(int errorCode, String desc) {
					}
				});
	}

	/** 认证状态 0..3, 没有时为 0。 */
	private int status() {
		int s = info.optInt("sts", 0);
		// For example, sts 2 stays 2, while 7 or -1 becomes 0, the first label.
		return s < 0 || s > 3 ? 0 : s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_info_basic:
			Intent basic = new Intent(this, SelfInfoActivity.class);
			basic.putExtra("eid", AppContext.getCurrentUser().getUid());
			startActivity(basic);
			break;
		case R.id.modify_info_cert:
			ArrayList<String> photos = new ArrayList<String>();
			JSONArray lp = info.optJSONArray("lp");
			// lp may be absent; the null check in the loop condition then leaves photos empty.
			for (int i = 0; lp != null && i < lp.length(); i++) {
				photos.add(lp.optString(i));
			}
			Intent cert = new Intent(this, ExpAuthenticationActivity.class);
			// Sent as the clamped status in string form, for example "1".
			cert.putExtra("expStatus", String.valueOf(status()));
			cert.putExtra("expName", tvName.getText().toString());
			cert.putExtra("lisenceNo", info.optString("ln"));
			cert.putExtra("company", info.optString("cn"));
			cert.putStringArrayListExtra("photos", photos);
			startActivity(cert);
			break;
		// The only other view wired to this listener is the action bar's left view, so any other
		// id closes the screen.
		default:
			finish();
			break;
		}
	}
}
