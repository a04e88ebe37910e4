/*
 * Splash screen that, after three seconds, opens the main screen for a logged-in user and the
 * login screen otherwise. On start it also triggers a chat login when the app session is logged in
 * but the chat library is not. For a logged-in user it installs the user's uid and token as the
 * HTTP authorization. Navigation runs through a Handler, and onDestroy clears its pending
 * messages, so leaving early starts neither screen.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.animation.SceneAnimation;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.common.net.HttpManager;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.HttpUtility;

public class WelcomeActivity extends Activity {


	private static final String TAG = "WelcomeActivity";
	private WelcomeActivity mActivity = this;
    private ImageView mIcon1Iv;
    private TextView mUserCompanyTv;
	private SimpleDraweeView mUserLoginIv;
	private SceneAnimation scene;


	/**
	 * what 0 opens MainActivity and what 1 opens LoginActivity. Both finish the splash, so
	 * pressing back does not return to it.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent startIntent = null;
            switch (msg.what) {
                case 0:
                    // go to main activity
                    startIntent = new Intent(mActivity,MainActivity.class);
                    mActivity.startActivity(startIntent);
                    mActivity.finish();
                    break;
                case  1:
                    // go to login activity
                    startIntent = new Intent(mActivity,LoginActivity.class);
                    mActivity.startActivity(startIntent);
                    mActivity.finish();
                    break;
				// Message 2 only sends a local broadcast for chat login success and does not
				// navigate.
				case 2:
					Intent intent = new Intent();
					intent.setAction("com.greenstone.exp.loginem.success");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					break;
            }
        }
    };

	private void checkEMLoginStatus(){
		// Logs into chat with the user's uri and token only when the app session is logged in and
		// the chat library reports it is not.
		if (AppContext.isLogined() && !GStoneChatLib.getIsLogined()){
			AppUser user = AppContext.getCurrentUser();
			String mid = user.getUri();
			String token = user.getToken();
			HttpUtility.LoginEM(getApplicationContext(),mid,token);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initialize();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed navigation, so a splash closed within the three seconds starts
        // nothing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initialize(){
		checkEMLoginStatus();
		LogUtil.i(TAG, "initialize 1");
        if(AppContext.isLogined()){
            //用户已登录
			LogUtil.i(TAG, "AppContext.isLogined()");
            AppUser appUser =  AppContext.getCurrentUser();
            // The authorization is set only when a user object exists; navigation to the main
            // screen is scheduled either way.
            if(null != appUser){
                HttpManager.getInstance().setAuthorization(new GStoneAuthProvider(appUser.getUid(),appUser.getToken()));
            }
            mHandler.sendEmptyMessageDelayed(0, 3000);

        }else{
			LogUtil.i(TAG, "!AppContext.isLogined()");
            // A user who is not logged in is sent to the login screen after the same delay.
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}
