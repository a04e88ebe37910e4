/*
 * Shows the user agreement in a WebView under a custom action bar whose back button closes the
 * screen. The HTML comes from the string resource R.string.agreement.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.quataren.exp.R;

public class DeclarationActivity extends Activity {
	
	private WebView wb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declaration);
		initActionBar();
		wb = (WebView) findViewById(R.id.declarationTxt);
		// This is only a log line. The content actually shown comes from the string resource on
		// the next line, not from this address.
		Log.e("Tag", "url--->http://dist.exp-server.example/coop/login/view/agreement3.html");
		// A null base URL loads the HTML against about:blank, so relative links inside it do not
		// resolve against any server.
		wb.loadDataWithBaseURL(null, getString(R.string.agreement), "text/html", "utf-8", null);
	}

	/**
	 * Replaces the default title with actionbar_my_custom. Nothing happens if the theme provides
	 * no ActionBar.
	 */
	private void initActionBar() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			
			LayoutInflater inflator = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customActionBarView = inflator.inflate(R.layout.actionbar_my_custom, null);
			
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(customActionBarView, layout);
			
			customActionBarView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView tv = (TextView) customActionBarView.findViewById(R.id.actionbar_custom_tv);
			tv.setText("用户协议");
		}
	}

}
