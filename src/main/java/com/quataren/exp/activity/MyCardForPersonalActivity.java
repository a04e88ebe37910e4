/*
 * Fills a read-only card from the profile JSON passed as the jsonString extra, plus the head
 * picture from the head_path extra. Nothing is fetched here, so the card shows exactly what the
 * caller sent.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.exp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人名片: a user's card from the profile (UserInfo.do) the caller already loaded, extra
 * "jsonString": name (remark "nn" first), company, region, signature, mobile and telephone.
 */
public class MyCardForPersonalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card_for_personal);
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.actionbar_my_custom);
		((TextView) bar.getCustomView().findViewById(R.id.actionbar_custom_tv)).setText("个人名片");
		bar.getCustomView().findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		JSONObject json;
		try {
			json = new JSONObject(getIntent().getStringExtra("jsonString"));
		} catch (JSONException e) {
			// Text that does not parse becomes an empty object, so every field below shows an
			// empty string instead of the screen failing.
			json = new JSONObject();
		}
		((SimpleDraweeView) findViewById(R.id.my_card_head_iv)).setImageURI(
				GstoneUtil.getHeadUri(getIntent().getStringExtra("head_path")));
		// The remark nn, when set, is shown in place of the name n. For example, an empty nn with
		// n set shows n.
		String name = json.optString("nn");
		((TextView) findViewById(R.id.my_card_name_tv)).setText(TextUtils.isEmpty(name) ? json.optString("n") : name);
		((TextView) findViewById(R.id.my_card_company_tv)).setText(json.optString("co"));
		((TextView) findViewById(R.id.my_card_region_tv)).setText(json.optString("a"));
		((TextView) findViewById(R.id.my_card_signature_tv)).setText(json.optString("s"));
		((TextView) findViewById(R.id.my_card_mobile_tv)).setText(json.optString("mb"));
		((TextView) findViewById(R.id.my_card_phone_tv)).setText(json.optString("t"));
	}
}
