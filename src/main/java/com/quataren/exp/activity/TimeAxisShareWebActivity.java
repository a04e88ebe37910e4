/*
 * Shows the page whose URL arrives in the "url" extra, under a title bar labelled "动态详情" whose
 * listener closes the screen. Links load inside the same WebView, except "tel:" links, which go to
 * the system.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

public class TimeAxisShareWebActivity extends Activity {
    private WebView clWebView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_axis_share_web);
        url = getIntent().getStringExtra("url");
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.timeshareweb_title);
        mTitleBar.setRightStr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "动态详情", "", null);
        clWebView = (WebView) findViewById(R.id.timeshareweb_web);
        Log.e("Tag","url----->"+url);
        WebSettings webSettings = clWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        // 设置是否使用 overview mode 加载页面，默认值 false
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);//启用JavaScript
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        clWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (url.startsWith("tel:")) {// 协议 地址   调用拨号程序
                    // ACTION_VIEW with the tel: URI lets the system's dialer handle the number
                    // instead of the WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates on its own; each
                // load goes through the branches above.
                return true;
            }
        });
        clWebView.loadUrl(url);

    }
}
