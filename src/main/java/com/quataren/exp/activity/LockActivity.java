/*
 * Shows an agreement web page, and once the user ticks the agreement box and taps submit, posts a
 * lock request; on code 1000 it closes and opens the group chat. qid and owner arrive as launch
 * extras and are used only on that success, passed on to IntentUtils.goGroupChatActivity. The
 * screen expects an extras bundle carrying both values.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.exp.R;
import com.quataren.exp.utils.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LockActivity extends Activity  {
	private WebView lockWebView;
	private TextView tvSubmit;
	private CheckBox cBox;
    /**
     * Read from the launch extras in onCreate and used only when the lock request succeeds.
     */
    private String qid;
    
    private String owner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        qid = bundle.getString("qid");
        owner = bundle.getString("owner");
        
        initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
        getIntent();
        ActionBar bar = getActionBar();
        // Only the custom view is displayed, so the default home icon and title are hidden.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_lock);
        View customView = bar.getCustomView();
        TextView txtLiveTypeTitle = (TextView) customView.findViewById(R.id.action_title);
        txtLiveTypeTitle.setText("平台客户抢答协议书");
        View actionLeft = customView.findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		closeWindow();
        	}
        });
	}
	
	private void initialize() {
		lockWebView = (WebView) findViewById(R.id.lock_webview);
		lockWebView.loadUrl("http://static.example/common/agreement/answerAgreement.html");
		cBox = (CheckBox) findViewById(R.id.ck_agree_status);
		
		tvSubmit = (TextView) findViewById(R.id.lock_submit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With the box unticked the tap does nothing and shows no message.
				if(cBox.isChecked()) {
					submitLock();
				}
			}
		});
	}
	
	private void submitLock() {
		// Posts with no body, so the request carries only what this URL and the HTTP helper
		// supply.
		HttpManager.getInstance().post(this, "http://api.example/exp/FirstLock.do?v=1.0.0", null, new IJSONCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					// getInt throws when "c" is missing or not numeric; the exception is caught
					// and the activity stays open.
					int c = json.getInt("c");
					if (c == 1000) {
						// finish does not stop this method, so the chat screen is still started
						// after closing.
						closeWindow();
						IntentUtils.goGroupChatActivity(LockActivity.this, qid, owner, null, -1, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored; the user stays on the agreement and can tap submit again.
			@Override
			public void onFailure(int code, String description) {
				
			}
			
		}, true);
	}
	
	private void closeWindow() {
		this.finish();
	}
}
