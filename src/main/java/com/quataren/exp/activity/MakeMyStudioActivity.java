package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;

public class MakeMyStudioActivity extends Activity {
    private String TAG = "ChatActivity";
    private WebView clWebView;
    private String url;//加载webview的URL

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        setContentView(R.layout.activity_click_like);
        initializeActionBar();
        initView();
    }

    private void initView() {
        clWebView = (WebView) findViewById(R.id.company_studio__webview);
        //接收传递过来的值
        url = getIntent().getExtras().getString("toDoWebUrl");
        //设置可与JS交互
        clWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript and DOM storage are enabled before the first load, so the page's scripts run
        // and can keep local data.
        clWebView.getSettings().setDomStorageEnabled(true);
        // 链接在当前WebView内打开，不跳转到系统浏览器
        clWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link here and returning true keeps every followed link in this
                // WebView instead of handing it to another app.
                clWebView.loadUrl(url);
                return true;
            }
        });
        // A plain WebChromeClient is attached so the page gets browser-side callbacks, such as
        // JavaScript dialogs, that a WebView without one does not show.
        clWebView.setWebChromeClient(new WebChromeClient());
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
        title.setText("个人工作室");
        View left = customView.findViewById(R.id.action_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        View right = customView.findViewById(R.id.action_right);
        // This screen has no right-hand action, so that button is hidden.
        right.setVisibility(View.GONE);
    }

    public void share() {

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
