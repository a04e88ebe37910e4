/*
 * Displays one web page inside the app under a title bar, with the title, start address and a mode
 * flag taken from the launching intent's extras. The flag sets how back works: for "qicha" the
 * screen closes at once, otherwise the WebView steps back through its history and the screen
 * closes only when no history is left.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

public class ToolsWebActivity extends FragmentActivity{

	private WebView clWebView;
	/**
	 * flag starts as "" but is overwritten from the extras, so an intent without "flag" leaves it
	 * null.
	 */
	private String url,title,flag="";
	private Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tools_web);
		Intent intent = getIntent();
		// Assumes the launcher always supplies extras; without them getString below would throw.
		bundle = intent.getExtras();
		flag = bundle.getString("flag");
		title = bundle.getString("title");
		url = bundle.getString("webUrl");
		initViews();
	}
	
	private void initViews(){
		TitleBar mTitle = (TitleBar) findViewById(R.id.tools_web_title);
		mTitle.setTitleStr(title, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title bar's back button follows the same flag rule as the hardware back key.
				if (flag.equals("qicha")) {
					finish();
				} else {
					if (clWebView.canGoBack()) {
						clWebView.goBack();
					} else {
						finish();
					}
				}
			}
		});
		
		clWebView = (WebView) findViewById(R.id.tools_webview);
		
		WebSettings webSettings = clWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		// JavaScript, wide viewport and zoom are enabled so full desktop-style pages fit and work
		// on the phone.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		
		clWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to an
				// external browser.
				return false;
			};
		});
		clWebView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
		// This checks the start address from the intent, not the page currently shown, so later
		// navigation does not change the outcome.
		if (url.startsWith("http://link.qichacha.com/open/index.html")) {
			super.onBackPressed();
		} else {
			if (clWebView.canGoBack()) {
				clWebView.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag.equals("qicha")) {
				finish();
			} else {
				if (clWebView.canGoBack()) {
					clWebView.goBack();
					// Returning true consumes the key so the activity is not also closed; when
					// there is no history, finish runs and the key still goes to super.
					return true;
				} else {
					finish();
				}
			} 
		}
		return super.onKeyDown(keyCode, event);
	}
}
