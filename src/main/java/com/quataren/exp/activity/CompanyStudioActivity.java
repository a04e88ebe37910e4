/*
 * Shows a company's studio web page with an owner-only edit entry and a share control in a custom
 * action bar. onCreate reads the company details from the launching Intent's extras and builds the
 * page address from di. It then sets up the WebView and the action bar, and starts a poll that
 * ticks once a second. The poll runnable, the handler, the WebView client and the action bar all
 * share actionRight: the handler shows it only while the WebView's current URL contains "#/index",
 * and onPageStarted hides it from the third page load on. onDestroy stops the poll.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;

public class CompanyStudioActivity extends Activity{
    private String TAG="ChatActivity";
    private CompanyStudioActivity mActivity=this;
    private UMShare umShare;
    private AppUser currentUser = AppContext.getCurrentUser();
    private String url;
    private WebView clWebView;
    private String companyName;
    private String mHeadPath;
    /**
     * Share control in the custom action bar, assigned in initializeActionBar and later toggled by
     * onPageStarted and the polling handler.
     */
    View actionRight;
    /**
     * Count of page loads started in the WebView; onPageStarted compares it before incrementing
     * it.
     */
    int count =0;
    private String companyAddress;
    private String companyPhoneNo;
    private String di;
    private String uid;
    private TextView tvEditCompanyStudio;
    private String ida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        setContentView(R.layout.activity_company_studio);
        // The launching Intent must carry extras, since every value is read through getExtras();
        // ida and uid are also dereferenced in initView, so they must be present.
        companyName = getIntent().getExtras().getString("companyName");
        mHeadPath=getIntent().getExtras().getString("companyStudioHeadPath");
        companyAddress=getIntent().getExtras().getString("companyAddress");
        companyPhoneNo=getIntent().getExtras().getString("companyPhoneNo");
        di=getIntent().getExtras().getString("di");
        ida=getIntent().getExtras().getString("ida");
        uid=getIntent().getExtras().getString("uid");
        Log.i("Tag","ida----------->"+ida);
        // The address depends only on di; the ida query value is the fixed number 1, not the ida
        // extra read above.
        url= "http://dist.example/usr/ThirdHomePage.do?ownUri=e"+di
                        + String.format("&ida=%1$s", 1);

        // initView runs before initializeActionBar so that clWebView is found and has been given
        // url before the action bar compares against it.
        initView();

        initializeActionBar();
          // Starts the one-second poll; runnable reschedules itself, so it keeps running until
          // onDestroy removes it.
          handler.postDelayed(runnable,1000);
    }

    private void initView() {
        clWebView = (WebView) findViewById(R.id.company_studio_like_click_webview);
        tvEditCompanyStudio=(TextView)findViewById(R.id.to_edit_company_studio);
        // The edit entry is offered only when the ida extra is "1" and the viewer's uid equals the
        // studio's di; otherwise the view is removed from the layout with GONE.
        if(ida.equals("1")&&uid.equals(di)){
            tvEditCompanyStudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Passes the studio's current details on so the edit screen starts from them.
                    Intent intent=new Intent(mActivity,EditCompanyStudioActivity.class);
                    intent.putExtra("companyStudioHeadPath",mHeadPath);
                    intent.putExtra("companyName",companyName);
                    intent.putExtra("companyPhoneNo",companyPhoneNo);
                    intent.putExtra("companyAddress",companyAddress);
                    startActivity(intent);
                }
            });
        }else {
            tvEditCompanyStudio.setVisibility(View.GONE);
        }
        clWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the system through ACTION_VIEW, and every other link loads in
                // this same WebView; returning true stops the WebView from also handling the URL
                // itself.
                if(url.startsWith("tel:")){
                    // 协议
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // count is tested before the increment, so the first two page starts (count 0 and
                // 1) leave the share control alone and the third (count 2) hides it.
                if(count>1){
                    actionRight.setVisibility(View.GONE);
                }
                count++;
                Log.i("Tag","---->onPageStarted");
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Log.i("Tag","---->shouldOverrideKeyEvent");
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
        // JavaScript is enabled before loadUrl so the first page can run its scripts.
        clWebView.getSettings().setJavaScriptEnabled(true);

        clWebView.loadUrl(url);
    }

    private void initializeActionBar() {
        //1.获取系统自带ActionBar实例
        ActionBar bar = getActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the bar shows just
        // the custom layout.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);

        //加载自定义的ActionBar布局
        bar.setCustomView(R.layout.actionbar_click_like);

        //接下来就可以在自定义布局上面进行控件设置
        View customView = bar.getCustomView();
        TextView tvTitle = (TextView) customView.findViewById(R.id.action_title);
        tvTitle.setText(companyName+"机构工作室");
        View actionLeft = customView.findViewById(R.id.action_left);

        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });

         actionRight = customView.findViewById(R.id.action_right);
        // The share click listener is attached only if the WebView reports url as its current
        // address at this moment; the polling handler may still make actionRight visible later
        // either way.
        if(url.equals(clWebView.getUrl())){
            actionRight.setVisibility(View.VISIBLE);
            actionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    share();
                }
            });

        }
    }
    public void share() {

        // Sharing is refused with a toast when the company name is null or empty.
        if (TextUtils.isEmpty(companyName)) {
            Toast.makeText(this, "抱歉，分享失败", Toast.LENGTH_SHORT).show();
        }
        else {
             umShare = new UMShare(this, 1);
            // The image starts as the head URI from mHeadPath and is replaced by the app icon URL
            // when mHeadPath is empty.
            String imgUrl = GstoneUtil.getHeadUri(mHeadPath).toString();

            if (TextUtils.isEmpty(mHeadPath)) {
                imgUrl = Config.getAppIconUrl();
            }
            // The shared link is the built studio address, not whatever page the WebView is
            // showing now.
            String targetUrl = url;


            String shareContent =companyName+"的机构工作室";
            String title=companyName;
            umShare.setShareContent(shareContent, title, targetUrl,
                    umShare.makeUmImage(getApplicationContext(), imgUrl, "", "", targetUrl, 100.0f));
            umShare.share();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending posts of runnable so the poll stops touching this activity's views after
        // it is destroyed.
        handler.removeCallbacks(runnable);
    }
    //关闭Activity
   private void closeWindow() {
        finish();
    }
    /**
     * Created during field initialization on the main thread, so it runs on the main Looper and
     * may change views in handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // 此处可以更新UI
                    Log.i("Tag", "clWebView--->" + clWebView.getUrl());
                    // A null URL counts as not being on the index, so the control is hidden; a URL
                    // ending in "#/index" shows it.
                    if(clWebView.getUrl() == null || !clWebView.getUrl().contains("#/index")){
                        actionRight.setVisibility(View.GONE);
                    }else{
                        actionRight.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before sending, so a tick happens every second; what 0 is the
            // only case the handler acts on.
            handler.postDelayed(this,1000);
            Message message = new Message();
            message.what = 0;
            //发送message信息
            handler.sendMessage(message);
        }
    };
}
