/*
 * Shows the current user's received likes in a WebView page chosen by the user's uid with
 * status=0, and offers sharing the same page with status=1. The head image path and display name
 * arrive as the "headPath" and "expName" extras. The title bar is a custom ActionBar view: its
 * left action closes the screen and its right action calls share. Sharing needs a non-empty
 * expName; without it only a failure toast appears.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;

/**
 * 查看收赞信息的页面
 */
public class ClickLikeActivity extends Activity {
    /**
     * Log tag used by LogUtil in onCreate.
     */
    private String TAG = "ChatActivity";
    private WebView clWebView;
    private String company;
    private String url;
    /**
     * The user is read once when the activity is constructed; the title and both page URLs are
     * built from it.
     */
    private AppUser currentUser = AppContext.getCurrentUser();
    private String mHeadPath = "";

    private String expName;
    private UMShare umShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        setContentView(R.layout.activity_click_like);
        //收到参数
        mHeadPath = getIntent().getExtras().getString("headPath");
        expName = getIntent().getExtras().getString("expName");
        initializeActionBar();

        initView();

    }

    /**
     * 初始化控件资源
     */
    private void initView() {
        clWebView = (WebView) findViewById(R.id.company_studio__webview);
        // The page is chosen by "e" followed by the user's uid, with status=0.
        url = "http://pages.example/common/appPages/prayandcomments.html?ownUri=e"
                + currentUser.getUid()+"&status=0";

        // JavaScript and DOM storage are enabled for the page, and a plain WebViewClient keeps
        // link navigation inside this WebView instead of opening a browser.
        clWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
        clWebView.getSettings().setDomStorageEnabled(true);
        clWebView.setWebViewClient(new WebViewClient());
        clWebView.loadUrl(url);

    }

    /**
     * 初始化标题栏
     *
     */
    private void initializeActionBar() {
        ActionBar bar = this.getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the home icon and default title are hidden and only
        // the custom view shows.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_click_like);
        View customView = bar.getCustomView();
        /**
         *
         * 初始化标题栏
         */
        TextView tvTitle = (TextView) customView.findViewById(R.id.action_title);
        // Name and grade are joined with no separator, followed by "收到的赞".
        tvTitle.setText(currentUser.getName()+currentUser.getGrade() + "收到的赞");
        View actionLeft = customView.findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        View actionRight = customView.findViewById(R.id.action_right);
        // The right action is made visible here and wired to share().
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    /**
     * 分享
     */
    public void share(){
        // An empty or missing expName stops sharing, since both the share text and the title are
        // built from it.
        if(TextUtils.isEmpty(expName)){
            Toast.makeText(ClickLikeActivity.this, "抱歉，分享失败", Toast.LENGTH_SHORT).show();
        }else{
            umShare = new UMShare(ClickLikeActivity.this, 1);
            // The image comes from the head path via GstoneUtil, but a fixed default image is used
            // when mHeadPath is empty.
            String imgUrl = GstoneUtil.getHeadUri(mHeadPath)
                    .toString();
            // 如果没有图片就设定默认的图片
            if (TextUtils.isEmpty(mHeadPath)) {
                imgUrl = "http://files.example/header.jpg";
            }
            // The shared link uses status=1, while the page shown in this screen uses status=0.
            String targetUrl = "http://pages.example/common/appPages/prayandcomments.html?ownUri=e"
                    + currentUser.getUid()+"&status=1";
            String shareContent = "通过【在线法律】平台"+ expName+"律师收到的赞";
            String title = expName+"收到的赞";
            umShare.setShareContent(
                    shareContent, title,
                    targetUrl,
                    umShare.makeUmImage(getApplicationContext(), imgUrl, "", "", targetUrl, 100));
            umShare.share();

        }
    }

}
