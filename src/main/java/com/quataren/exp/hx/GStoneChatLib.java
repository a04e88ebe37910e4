/*
 * Wraps the EMChat SDK behind a lazily created singleton. init configures the SDK once and creates
 * the HXNotifier, login authenticates and then loads groups and conversations, and logout clears
 * the shared logged-in flag. The chat user name and password are cached in fields and persisted
 * under two keys in the default shared preferences, read back lazily on first access. Sound and
 * vibration settings are kept in PreferenceUtils and mirrored into the SDK's EMChatOptions by
 * their setters. init must run first, because the preference accessors use appContext, which only
 * init assigns.
 */
package com.quataren.exp.hx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.quataren.common.utils.LogUtil;
import com.quataren.gstonechat.GStoneChatCallback;
import com.quataren.gstonechat.data.User;
import com.quataren.gstonechat.util.PreferenceUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class GStoneChatLib {
	private static final String TAG = "GStoneChatLib";

	private static final String PREF_USERNAME = "chatusername";
	private static final String PREF_PWD = "chatpwd";

	/**
	 * Static, so shared process-wide; set true only after login has loaded groups and
	 * conversations, and cleared by logout.
	 */
	private static boolean isLogined = false;
	private static GStoneChatLib instance;
	private HXNotifier notifier;
	private Context appContext = null;
	private String userName = null;
	private String password = null;

	/**
	 * Guards init so SDK setup runs at most once; it stays false when the process name lookup
	 * fails, so a later init call tries again.
	 */
	private boolean isInit = false;

	private GStoneChatLib() {

	}

	/**
	 * Synchronized so two threads calling at the same time cannot create two instances.
	 */
	public static synchronized GStoneChatLib getInstance() {
		if (instance == null) {
			instance = new GStoneChatLib();
		}
		return instance;
	}

	public static boolean getIsLogined() {
		return isLogined;
	}

	public EMChatOptions getOptions() {
		return EMChatManager.getInstance().getChatOptions();
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @return
	 */
	public synchronized boolean init(Context context) {
		LogUtil.e(TAG, "init");
		if (!isInit) {
			// Assigned before getAppName runs, because getAppName reads appContext to reach the
			// ActivityManager.
			appContext = context;

			int pid = android.os.Process.myPid();
			String processAppName = getAppName(pid);
			// A null name means the current pid was not found among the running processes;
			// returning false here leaves isInit unset and the SDK uninitialised.
			if (processAppName == null || processAppName.equals("")) {
				return false;
			}

			EMChat.getInstance().setDebugMode(false);
			EMChat.getInstance().init(appContext);

			EMChatOptions options = EMChatManager.getInstance().getChatOptions();
			options.setAcceptInvitationAlways(false);
			// The combined notify flag is true if either sound or vibration is stored as enabled.
			options.setNotifyBySoundAndVibrate(getNotify());
			options.setNoticeBySound(getNoticeSound());
			options.setNoticedByVibrate(getNoticeVibrate());
			options.setUseSpeaker(true);
			options.setUseRoster(false);

			// The notifier is created only here, so getNotifier returns null until init has
			// succeeded.
			notifier = new HXNotifier();
			notifier.init(appContext);

			isInit = true;
		}

		return true;
	}

	public String getUserName() {
		// Loaded on first read; if nothing was ever stored it stays null and the next call reads
		// the preferences again.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}

	public void setUserName(String username) {
		// A null name is ignored, and the cached field changes only when commit() reports success,
		// keeping field and stored value in step.
		if (username != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			if (preferences.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_PWD, null);
		}
		return password;
	}

	public void setPassword(String pwd) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// The cached password follows the stored one only when commit() succeeds.
		if (preferences.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	/**
	 * Walks the running-process list for the given pid and returns its process name, or null when
	 * no entry matches; an exception on one entry is swallowed and the scan continues.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/**
	 * True when either setting is on; e.g. sound false and vibrate true gives true, both false
	 * gives false.
	 */
	public boolean getNotify() {
		LogUtil.e(TAG, "getNotify");
		boolean notify = PreferenceUtils.getInstance(appContext).getSettingMsgSound();
		if (!notify) {
			notify = PreferenceUtils.getInstance(appContext).getSettingMsgVibrate();
		}
		return notify;
	}

	/**
	 * Changes only the live SDK options and stores nothing in PreferenceUtils, so getNotify keeps
	 * reporting the stored sound and vibrate state.
	 */
	public void setNotify(boolean notice) {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNotificationEnable(notice);
		options.setNotifyBySoundAndVibrate(notice);
	}

	public boolean getNoticeSound() {
		return PreferenceUtils.getInstance(appContext).getSettingMsgSound();
	}

	public void setNoticeSound(boolean notice) {
		// Stores the setting through PreferenceUtils first, then mirrors it into the live SDK
		// options.
		PreferenceUtils.getInstance(appContext).setSettingMsgSound(notice);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(notice);
	}

	public boolean getNoticeVibrate() {
		return PreferenceUtils.getInstance(appContext).getSettingMsgVibrate();
	}

	public void setNoticeVibrate(boolean notice) {
		PreferenceUtils.getInstance(appContext).setSettingMsgVibrate(notice);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticedByVibrate(notice);
	}

	/**
	 * 登录环信
	 * 
	 * @param mid
	 * @param mpwd
	 * @param callback
	 */
	public void login(final String mid, final String mpwd, final GStoneChatCallback callback) {

		// The result reaches the caller only through this EMCallBack; a null callback is accepted
		// and simply skips notification.
		EMChatManager.getInstance().login(mid, mpwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Credentials are saved before groups and conversations load, so they remain
				// stored even when loading throws and onFail is reported.
				setUserName(mid);
				setPassword(mpwd);
				try {
					LogUtil.e(TAG, "login EM _success................");
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// callback.onSuccess is skipped if loading throws; onFail is called instead.
					isLogined = true;
					if (null != callback) {
						callback.onSuccess();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "login EM _Exception................");
					e.printStackTrace();
					if (null != callback) {
						callback.onFail();
					}
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				LogUtil.e(TAG, "progress=" + progress + " \n staus=" + status);
			}

			@Override
			public void onError(int code, final String message) {
				// The SDK error code is not passed on; the caller only learns of failure through
				// onFail.
				LogUtil.e(TAG, "onError = " + message);
				if (null != callback) {
					callback.onFail();
				}
			}
		});

	}

	public void logout() {
		// An exception from the SDK logout is logged and swallowed, so the logged-in flag is
		// cleared either way.
		try {
			EMChatManager.getInstance().logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.isLogined = false;
	}

	/**
	 * Picks the index letter from the nick name if non-empty, else the user name:
	 * "item_new_friends" gets an empty header, a leading digit gets "#", and anything else gets
	 * its first character's pinyin initial.
	 */
	public static void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// The first character is converted to pinyin and its first letter upper-cased; e.g. a
			// nick starting with 张 gives "Z".
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase(Locale
					.getDefault()));
			char header = user.getHeader().toLowerCase(Locale.getDefault()).charAt(0);
			// Any initial outside a to z after lowercasing falls back to "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

}
