/*
 * Shows a web page in a WebView for creating an organization studio, passing on a session string
 * from the launching Intent. onCreate reads the session first, then sets up the custom action bar,
 * then builds the page URL from that session and loads it. The action bar's left control closes
 * the activity. The right control is hidden and wired to share(), which builds share content from
 * the current user's uid and an image URL.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;

public class MakeCompanyStudioActivity extends Activity {
	private String TAG = "ChatActivity";
	private MakeCompanyStudioActivity mActivity = this;
	/**
	 * Captured once when the activity object is built, so share() uses the user current at that
	 * moment.
	 */
	private AppUser currentUser = AppContext.getCurrentUser();
	private UMShare umShare;
	private String mHeadPath = "";
	private WebView clWebView;
	private String url;//加载webview的URL
	private String session;//通过Intent接收的session

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreateView");
		setContentView(R.layout.activity_click_like);
		//接收传递过来的值
		session = getIntent().getExtras().getString("session");
		initializeActionBar();
		initView();
	}

	private void initView() {
		clWebView = (WebView) findViewById(R.id.company_studio__webview);
		//设置可与JS交互
		clWebView.getSettings().setJavaScriptEnabled(true);
		clWebView.getSettings().setDomStorageEnabled(true);
		url = "https://pages.example/coop/wbms/view/ogregister.html?ida=1&session="+session;
		//加载Url
		clWebView.loadUrl(url);
	}

	private void initializeActionBar() {
		ActionBar bar = getActionBar();

		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_click_like);
		View customView = bar.getCustomView();
		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText("创建机构工作室");
		View left = customView.findViewById(R.id.action_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		View right = customView.findViewById(R.id.action_right);
		right.setVisibility(View.GONE);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share();
			}
		});
	}

	public void share() {
		// A new UMShare is created on each call and replaces any earlier one held in umShare.
		umShare = new UMShare(MakeCompanyStudioActivity.this, 0);
		String headicon = "http://media.example/"
				+ mHeadPath;
		// An empty mHeadPath yields no usable media path, so the app icon URL from Config is used
		// instead.
		if (TextUtils.isEmpty(mHeadPath)) {

			headicon = Config.getAppIconUrl();
		}

		String targeturl = "http://pages.example/common/appPages/prayandcomments.html?ownUri=e"
				+ currentUser.getUid() + "&status=1";

		String title = "的青松开门名片";
		String desc = "我在【在线法律】平台提供法律服务，欢迎在线咨询！";
		umShare.setShareContent(title, desc, targeturl,
				umShare.makeUmImage(getApplicationContext(), headicon, "", "", targeturl, 100.0F));
		umShare.share();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void closeWindow() {
		finish();
	}
}
