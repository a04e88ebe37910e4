/*
 * Shows a web page full-screen inside the app. toHTML packs the title, the address and the cn and
 * cl values into the intent, and the page and title are read back from it.
 */
package com.quataren.exp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataren.common.base.GStoneBaseActivity;

/**
 * 机构网站等网页：标题与地址由 toHTML 传入，cn/cl 为机构名称和标志。
 */
public class StudioWebActivity extends GStoneBaseActivity {

    /**
     * Builds the intent and starts this screen in one call, so callers never deal with the extra
     * keys.
     */
    public static void toHTML(Context context, String title, String url, String cn, String cl) {
        Intent intent = new Intent(context, StudioWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("cn", cn);
        intent.putExtra("cl", cl);
        context.startActivity(intent);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        return webView;
    }

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    protected void onLeftCLick() {
        finish();
    }
}
