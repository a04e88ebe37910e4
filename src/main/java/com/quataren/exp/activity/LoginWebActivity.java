/*
 * Confirms a web sign-in that was started from a scanned QR code. The intent extras are read into
 * fields while the action bar is built, and loginWeb later posts them to Config.getWebloginUrl.
 * The screen closes on success, on cancel, or on back in the title bar.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.common.config.Config;

import org.json.JSONObject;

public class LoginWebActivity extends Activity {
	/**
	 * Which page started this screen; 0, also the default, means type and value are sent with the
	 * request.
	 */
	private int mWhichPage = 0;
	private String QRString;
	private int type;
	private String value;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		Intent intent = getIntent();
		// Extras are read here, so this must run before any tap can reach loginWeb; type defaults
		// to 1, and qr and value may be null.
		QRString = intent.getStringExtra("qr");
		mWhichPage = intent.getIntExtra("which_page", 0);
		type = intent.getIntExtra("type", 1);
		value = intent.getStringExtra("value");

		ActionBar bar = getActionBar();

		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);
		View customView = bar.getCustomView();
		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText("登录网页版");
		ImageView left = (ImageView) customView.findViewById(R.id.action_left);
		left.setImageResource(R.mipmap.lvshi_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		View right = customView.findViewById(R.id.action_right);
		right.setVisibility(View.GONE);
	}

	private void initialize() {
		View viewSignin = findViewById(R.id.tvLoginWeb);
		viewSignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loginWeb();
			}
		});

		View viewCancel = findViewById(R.id.tvLoginWebCancel);
		viewCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeWindow();
			}
		});
	}

	private void closeWindow() {
		finish();
	}

	/**
	 * Builds the body with si set to the QR text and, only for page 0, adds st and sv. Example:
	 * page 0, type 1, value "v" gives si, st 1 and sv "v"; any other page sends si alone, and a
	 * null value or QR text leaves that key out, since JSONObject.put with null removes the key.
	 */
	private void loginWeb() {
		try {
			String url = Config.getWebloginUrl();

			JSONObject object = new JSONObject();
			object.put("si", QRString);
			if (mWhichPage == 0) {
				object.put("st",type);
				object.put("sv",value);
			}
			HttpManager.getInstance().post(this, url, object,
					new IJSONCallback() {
						
						@Override
						public void onSuccess(JSONObject json) {
							// Only success closes the screen; a failure response or an exception
							// leaves it open so the user can tap again.
							LoginWebActivity.this.closeWindow();
						}

						@Override
						public void onFailure(int statusCode, String responseString) {
							
						}

						
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
