/*
 * Shows a team management web page inside a WebView, with its address built from extras in the
 * launching Intent. onCreate reads the company name, session and logo path, then sets up a custom
 * action bar and the WebView. The extras must be read before initView, which puts them into the
 * page's query string. The action bar's left button finishes the activity.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TeamManageActivity extends Activity {
    private String TAG="ChatActivity";
    private TeamManageActivity mActivity = this;
    private WebView clWebView;
    private String url;
    private String session;
    private String companyName;
    private String logoPath;
    /**
     * Read once when the activity is created; its uid becomes the ei query parameter.
     */
    private AppUser currentUser = AppContext.getCurrentUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreateView");
        setContentView(R.layout.activity_click_like);
        // The launching Intent must carry extras, since getExtras() returns null otherwise and
        // these calls would throw.
        companyName=getIntent().getExtras().getString("companyName");
        session = getIntent().getExtras().getString("session");
        logoPath=getIntent().getExtras().getString("companyHeadImg");

        initializeActionBar();
        initView();
    }

    private void initView(){
        clWebView=(WebView)findViewById(R.id.company_studio__webview);
        RadioGroup rgTop= (RadioGroup) findViewById(R.id.linearlayouttop);
        rgTop.setVisibility(View.GONE);
        try {
			// Only the company name is URL-encoded, so a space becomes "+"; session and logo path
			// are appended unchanged.
			String keyword = URLEncoder.encode(companyName,"utf-8");
            url= "https://web.example/coop/wbms/view/teammanage.html?session="+session+"&keyWord="+keyword+"&ei="+currentUser.getUid()+"&ida=1&from=app&on="+logoPath;
            // These settings are applied before loadUrl so they take effect for the loaded page.
            clWebView.getSettings().setJavaScriptEnabled(true);
            clWebView.getSettings().setDomStorageEnabled(true);
            clWebView.setWebChromeClient(new WebChromeClient());
            clWebView.loadUrl(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    }

    /**
     * 初始化ActionBar
     */
    private void initializeActionBar() {
        ActionBar actionBar = getActionBar();
        // Showing only the custom view replaces the default title with the inflated layout.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_click_like);
        View view = actionBar.getCustomView();
        TextView title = (TextView) view.findViewById(R.id.action_title);
        title.setText("团队管理");
        View action_left = view.findViewById(R.id.action_left);
        action_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        View action_right = view.findViewById(R.id.action_right);
        action_right.setVisibility(View.GONE);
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

    /**
     * Finishing the activity returns to the screen that launched it.
     */
    private void closeWindow() {
        finish();
    }
}
