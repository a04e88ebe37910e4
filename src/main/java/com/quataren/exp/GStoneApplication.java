/*
 * Application singleton that sets up the chat library, xUtils, Fresco and chat notification
 * options at startup, builds the HTTP user agent, and keeps the process logged into the chat
 * service. Chat login is started from three places: a local "LOGIN_EM" broadcast, a system
 * connectivity change while the chat manager is disconnected, and the connection listener's
 * onConnected. A -1014 disconnect triggers a full sign-out that returns to LoginActivity. The
 * instance also holds shared state for screens: network-change callbacks, one login observer and
 * two tool id lists.
 */
package com.quataren.exp;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.NetHttpClient;
import com.quataren.common.net.HttpManager;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.TextUtil;
import com.quataren.exp.activity.LoginActivity;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.callback.NetChangeCallback;
import com.quataren.exp.config.GlobalGroupChangeListener;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.BadgeUtil;
import com.quataren.exp.utils.Utility;
import com.quataren.gstonechat.GStoneChatCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class GStoneApplication extends MultiDexApplication {
	private Context appContext;
	private GStoneChatLib chatLib = GStoneChatLib.getInstance();
	public String TAG = GStoneApplication.class.getSimpleName();
	static GStoneApplication instance = null;

	public static GStoneApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		LogUtil.setDebug(true);
		super.onCreate();
		appContext = this;
		instance = this;

		chatLib.init(this);
		x.Ext.init(this);
		Fresco.initialize(appContext);

		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Both branches turn chat notifications off. MIUI devices also have notification 127630
		// cancelled, while other devices get their launcher badge reset to 0.
		if(AndroidUtil.getSystemIsMiUi()){
			options.setNotificationEnable(false);
			options.setShowNotificationInBackgroud(false);
			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(127630);
		}else{
			options.setNotificationEnable(false);
			options.setShowNotificationInBackgroud(false);
			BadgeUtil.setBadgeCount(getApplicationContext(), 0, MainActivity.class);

		}
		/////屏幕像素密度
		LogUtil.i(TAG, "density:" + AndroidUtil.getScreenDensity(this));
		LogUtil.i(TAG, "width:" + AndroidUtil.getScreenWidth(this));
		LogUtil.i(TAG, "height:" + AndroidUtil.getScreenHeight(this));

		AppContext.init(this, 2);
		try {
			// For version code 12 and name 1.2.0 this gives
			// "android/exp/12/1.2.0/<os.version>/<model>/<serial>". The same string goes to both
			// HTTP clients, and on any exception both keep their previous value.
			String ua = String.format("android/exp/%1$s/%2$s/%3$s/%4$s/%5$s" ,
					SysUtils.getAppVersionCode(this)+"" ,
					SysUtils.getAppVersionName(this),
					System.getProperty("os.version"), android.os.Build.MODEL,
					android.os.Build.SERIAL);
			NetHttpClient.UA = ua;
			HttpManager.USER_AGENT = ua;
		} catch (Exception e) {
			e.printStackTrace();
		}

		IntentFilter intentFilter = new IntentFilter("LOGIN_EM");
		// The same receiver is registered twice, locally for "LOGIN_EM" and system-wide for
		// connectivity. onReceive branches on the action, and onTerminate unregisters it from
		// both.
		LocalBroadcastManager.getInstance(this).registerReceiver(emBroadcastReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(emBroadcastReceiver, intentFilter2);

		IntentFilter intentFilter3 = new IntentFilter("action_force_update");
		registerReceiver(forceUpdateBroadcastReceiver, intentFilter3);
		setTools(tools);
	}

	BroadcastReceiver emBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			String mid = intent.getStringExtra("ja");
			String mpwd = intent.getStringExtra("token");
			String action = intent.getAction();
			// Broadcast path: credentials arrive as the extras "ja" and "token". loginEM gets a
			// null user, so it sends the id as is and MD5-hashes the token itself.
			if("LOGIN_EM".equals(action) && !TextUtils.isEmpty(mid) && !TextUtils.isEmpty(mpwd)){
				LogUtil.d(TAG, "login em..........");
				loginEM(null, mid, mpwd);
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				LogUtil.d(TAG, "action.equals(ConnectivityManager.CONNECTIVITY_ACTION)..");
		    	 // Reconnects only when a network is up and the chat manager is not connected. A
		    	 // stored "usr" setting counts as a logged-in app user. The token is hashed here
		    	 // because passing a user makes loginEM skip hashing.
		    	 if(AndroidUtil.isNetworkAvailable(instance) && !EMChatManager.getInstance().isConnected()){
		    		 String accountId = AppConfig.getAppSettingString(context, "usr");
		    		 if(accountId != null){
		    			 AppUser user = AppContext.getCurrentUser();
		    			 String md5Pwd = TextUtil.toMD5String(user.getToken());
		    			 loginEM(user, "", md5Pwd);
		    		 }
		    	 }
		    	 // Each registered callback gets true on any connectivity broadcast, whatever the
		    	 // new state is.
		    	 if(netChangeCallbacks != null && !netChangeCallbacks.isEmpty()){
		    			for(NetChangeCallback callback : netChangeCallbacks){
		    				callback.netChange(true);
		    			}
		    		}
			}
		}
	};
	BroadcastReceiver forceUpdateBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), "强制更新", Toast.LENGTH_SHORT).show();
			return;
		}
	};

	class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			Log.e("easmob", "onConnected   ");
			// Prefers the credentials the chat library last used. If it has no username, it falls
			// back to the current user's uri and the MD5 of its token.
			if(AppContext.isLogined()){
				String mid = chatLib.getUserName();
				String mpwd = chatLib.getPassword();
				if(mid == null){
					AppUser usr = AppContext.getCurrentUser();
					mid = usr.getUri();
					mpwd = Utility.getStrMD5(usr.getToken());
				}
				chatLib.login(mid, mpwd, new GStoneChatCallback() {
					@Override
					public void onSuccess() {
						Log.e("easmob", "success");
					}

					@Override
					public void onFail() {
						Log.e("easmob", "falied");
					}
				});
			}
		}

		@Override
		public void onDisconnected(int error) {
			Log.e("easmob", "onDisconnected   "+error);
			// -1014: the account was logged in on another device
			if (error == -1014) {
				Log.e("easmob", "onDisconnected  !!!!! "+error);
				logout();
			}
		}
	}

	private void logout() {
		// Local state is cleared only in onSuccess. Progress and errors are ignored, so a failed
		// chat logout leaves the local session in place.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				AppConfig.setAppSettingBoolean(appContext, "logout_by_other", true);
				AppContext.signout(appContext);
				MainActivity.CHAT_GROUP_IDS_SET.clear();
				MainActivity.CHAT_GROUP_LIST.clear();
				MainActivity.ADDRESS_BOOK_IDS_SET.clear();
				if(MainActivity.MAIN_ACTIVITY !=  null){
					MainActivity.MAIN_ACTIVITY.finish();
					MainActivity.MAIN_ACTIVITY = null;
				}

				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(127630);
				if(!AndroidUtil.getSystemIsMiUi())
					BadgeUtil.setBadgeCount(getApplicationContext(), 0, MainActivity.class);

				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
				// context. The "conflict" extra marks this forced logout for LoginActivity.
				Intent intent = new Intent(appContext, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("conflict", true);
				startActivity(intent);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});
	}

	/**
	 * Created lazily by the register methods, so readers must check for null.
	 */
	List<NetChangeCallback> netChangeCallbacks;
	public void registerNetChangeCallback(NetChangeCallback netChangeCallback){
		if(netChangeCallbacks == null)
			netChangeCallbacks = new ArrayList<NetChangeCallback>();
		// Removing before adding keeps each callback at most once, and re-registering moves it to
		// the end of the notification order.
		netChangeCallbacks.remove(netChangeCallback);
		netChangeCallbacks.add(netChangeCallback);
	}
	public void unRegisterNetChangeCallback(NetChangeCallback netChangeCallback){
		if(netChangeCallbacks == null)
			netChangeCallbacks = new ArrayList<NetChangeCallback>();
		netChangeCallbacks.remove(netChangeCallback);
	}
	
	private List<IMLoginSuccess> ims = new ArrayList<IMLoginSuccess>();
	/**
	 * Clearing first means only the most recently registered observer is kept.
	 */
	public void registerObserver(IMLoginSuccess im){
		ims.clear();
		ims.add(im);
	}
	
	public interface IMLoginSuccess{
		void notifyUi(boolean success);
	}
	/**
	 * With a user, it sends the user's uri and mpwd unchanged, so the caller must pre-hash mpwd.
	 * Without one, it sends mid and the MD5 of mpwd. On success it stores the time in
	 * "emlogin_last_time" and passes the observer true for the user path and false for the
	 * broadcast path, so the flag tells which path logged in, not the outcome.
	 */
	void loginEM(final AppUser usr, String mid, String mpwd) {
		GStoneChatLib
		.getInstance()
		.login(usr != null ? usr.getUri() : mid,
				usr == null ? Utility.getStrMD5(mpwd) : mpwd,
				new GStoneChatCallback() {
					@Override
					public void onSuccess() {
						LogUtil.d(TAG ,"loginEM success!........");
						AppConfig.setAppSettingString(GStoneApplication.this.getApplicationContext(), "emlogin_last_time", String.valueOf(System.currentTimeMillis()));
						for(IMLoginSuccess im : ims){
							if(usr == null){
								im.notifyUi(false);
							}else{
								im.notifyUi(true);
							}
						}
					}

					@Override
					public void onFail() {
						LogUtil.d(TAG ,"loginEM fail");
					}

				});
	}
	@Override
	public void onTerminate() {
		// All steps share one try, so an exception skips the remaining cleanup before
		// super.onTerminate.
		try{
		unregisterReceiver(forceUpdateBroadcastReceiver);
		LocalBroadcastManager.getInstance(GStoneApplication.this)
				.unregisterReceiver(emBroadcastReceiver);
		unregisterReceiver(emBroadcastReceiver);
		if(netChangeCallbacks != null){
			netChangeCallbacks.clear();
		}
			GlobalGroupChangeListener.getInstance().destory();
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onTerminate();
	}

	private ArrayList<String> tools = new ArrayList<String>();
	private List<String> residueTools = new ArrayList<String>();
	public void setTools(ArrayList<String> toolsId){
		tools.addAll(toolsId);
	}
	public ArrayList<String> getTools(){
		return tools;
	}
	/**
	 * Ignores the stored tools and returns the fixed ids "0" to "3".
	 */
	public List<String> getToolsArray(){
		List<String> tools = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			tools.add(String.valueOf(i));
		}
		return tools;
	}
	public void setResidueTools(List<String> toolIds){
		residueTools.addAll(toolIds);
	}
	public List<String> getResidueTools(){
		// Returns null rather than an empty list when nothing has been added.
		return residueTools.size() >0 ?residueTools :null;
	}

}
