/*
 * Turns incoming chat messages into status-bar notifications and plays alert tones and vibration.
 * onNewMsg records the message in HXNotifierManager.NOTICE_MESSAGE and drops the current user's
 * own and silent messages. It then calls sendNotification, telling it whether the app is in the
 * foreground. That builds one notification whose text can come from an em_apns_ext push title and
 * whose tap opens MainActivity with tab extras chosen by the message's "nt" attribute. The static
 * LAST_NOTIFY_TIME is shared by sendNotification and viberateAndPlayTone, so their sound and
 * vibration share one two-second window. init must be called before the other methods, since it
 * supplies the context and system services.
 */
package com.quataren.exp.hx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.gstonechat.util.PreferenceUtils;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HXNotifier {

	private static final String TAG = "HXNotifier";
	/**
	 * Shared by all instances and both alert paths; a call more than 2000 ms after this stamp may
	 * alert and resets it.
	 */
	public static long LAST_NOTIFY_TIME = 0;

	protected static final String msg_eng[] = { "sent a message", "sent a picture", "sent a voice", "sent location message",
			"sent a video", "sent a file", "%1 contacts sent %2 messages" };
	protected static final String msg_ch[] = { "发来一条消息", "发来一张图片", "发来一段语音", "发来位置信息", "发来一个视频", "发来一个文件",
			"%1个联系人发来%2条消息" };
	protected static final String msg_notice_content[] = { "发来一段语音", "发来一张图片", "发来一个文件", "收到一条认证消息", "收到一条充值消息",
			"发来一个文件", "%1个联系人发来%2条消息" };
	/**
	 * Used for notifications while the app is in front, kept apart from NOTICE_ID so the immediate
	 * cancel in sendNotification leaves any background notification in place.
	 */
	protected static int foregroundNotifyID = 365;

	protected HXNotificationInfoProvider notificationInfoProvider;
	protected Context appContext;
	protected String packageName;
	protected String[] msgs;
	/**
	 * Per-instance one-second limit used only by viberateAndPlayTone, separate from the static
	 * LAST_NOTIFY_TIME.
	 */
	protected long lastNotifiyTime;
	protected AudioManager audioManager;
	protected Vibrator vibrator;

	Ringtone ringtone = null;
	protected NotificationManager notificationManager = null;

	protected HashSet<String> fromUsers = new HashSet<String>();
	protected int notificationNum = 0;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public HXNotifier init(Context context) {
		// Returns this so creation and init can be chained.
		appContext = context;

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		packageName = appContext.getApplicationInfo().packageName;
		// Chinese phrases are chosen only for the "zh" language, fixed at init time; any other
		// locale gets the English set.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			msgs = msg_ch;
		} else {
			msgs = msg_eng;
		}
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);

		return this;
	}

	/**
	 * 处理未处理的通知
	 */
	public void reset() {
		// Clears the counters first, then removes the notification posted under
		// HXNotifierManager.NOTICE_ID; foreground notifications use another id and are not
		// touched.
		resetNotificationCount();
		cancelNotificaton();
	}

	/**
	 * 重置通知栏
	 */
	void resetNotificationCount() {
		notificationNum = 0;
		fromUsers.clear();
	}

	/**
	 * 取消通知栏通知
	 */
	void cancelNotificaton() {
		// Null until init runs, so a reset before init does nothing instead of failing.
		if (notificationManager != null)
			notificationManager.cancel(HXNotifierManager.NOTICE_ID);
	}

	/**
	 * 处理新消息的通知
	 * 
	 * @param message
	 */
	public synchronized void onNewMsg(final EMMessage message) {
		LogUtil.e(TAG, "onNewMsg");
		// Stored before the filters below, so even a message that gets no notification becomes the
		// one HXNotifierManager checks when cancelling.
		HXNotifierManager.NOTICE_MESSAGE = message;
		String fromUri = message.getStringAttribute("f", "");
		// A message whose "f" attribute equals the current user's uri is the user's own and gets
		// no notification; a missing "f" reads as "".
		if (fromUri.equals(AppContext.getCurrentUser().getUri())) {
			LogUtil.e(TAG, "onNewMsg fromUri.equals(AppContext.getCurrentUser().getUri()) ：" + fromUri);
			return;
		}

		//判断是否属于静默消息
		if (EMChatManager.getInstance().isSlientMessage(message)) {
			return;
		}

		// 判断app是否在后台
		if (!EasyUtils.isAppRunningForeground(appContext)) {
			EMLog.d(TAG, "app is running in backgroud");
			sendNotification(message, false);
		} else {
			sendNotification(message, true);

		}
	}

	/**
	 * 发送通知栏提示
	 * 
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	protected void sendNotification(EMMessage message, boolean isForeground) {

		MessageUtil.IS_HAS_NEW_NOTICE = false;

		boolean isSound = false;
		// Sound and vibrate defaults are added only if more than 2000 ms passed since the last
		// alert; e.g. messages at t=0 and t=1500 ms give one alert, and the second is posted
		// silently.
		if (System.currentTimeMillis() - LAST_NOTIFY_TIME > 2000L) {
			LAST_NOTIFY_TIME = System.currentTimeMillis();
			isSound = true;
		}

		PackageManager packageManager = appContext.getPackageManager();
		String appname = (String) packageManager.getApplicationLabel(appContext.getApplicationInfo());
		// Default text, replaced by em_push_title when the message carries em_apns_ext JSON with
		// that key; malformed JSON is logged and the default kept.
		String contentText = "收到一条新消息";
		if (message != null) {
			LogUtil.e(TAG, "msg get to: " + message.getTo());
			HXNotifierManager.NOTICE_MESSAGE = message;
			String noticeContent = message.getStringAttribute("em_apns_ext", "");
			if (!TextUtils.isEmpty(noticeContent)) {
				try {
					JSONObject contentObj = new JSONObject(noticeContent);
					if (contentObj.has("em_push_title")) {
						contentText = contentObj.optString("em_push_title");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);

		// 跳转到主页，作为中转
		Intent intent = new Intent(appContext, MainActivity.class);
		if (message != null) {
			LogUtil.e(TAG, "message:+>" + message.toString());

			// Read with default 0, so a message without "nt" is routed like type 0: tab 0 plus the
			// group id from getTo().
			int notify_type = message.getIntAttribute("nt", 0);/* notice type */
			// 通知类型15、9、10、16、7不指定tab
			if (notify_type != 15 && notify_type != 9 && notify_type != 10 && notify_type != 16 && notify_type != 7) {
				if (notify_type == 0) {// 群聊界面
					intent.putExtra("main_tab", 0);
					intent.putExtra("group_id", message.getTo());
				} else if (notify_type == 1) {
					intent.putExtra("main_tab", 2);
				} else {
					intent.putExtra("main_tab", 1);
				}
			}

			intent.putExtra("message", message);
		} else {
			// With no message, the intent targets tab 1 and carries no message extra.
			intent.putExtra("main_tab", 1);
		}

		// 这里注意PendingIntent.FLAG_UPDATE_CURRENT
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, HXNotifierManager.NOTICE_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentTitle(appname);
		mBuilder.setTicker(contentText);
		mBuilder.setContentText(contentText);
		mBuilder.setContentIntent(pendingIntent);

		Notification notification = null;
		notification = mBuilder.build();

		// 非静默模式
		if (PreferenceUtils.getInstance(appContext).getSettingMsgSound() || PreferenceUtils.getInstance(appContext).getSettingMsgVibrate()) {
			LogUtil.e(TAG, "isSound:" + isSound);
			// The flags are ORed onto defaults after build(), so they follow the sound and vibrate
			// preferences as they are at posting time.
			if (isSound) {
				if (PreferenceUtils.getInstance(appContext).getSettingMsgSound()) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (PreferenceUtils.getInstance(appContext).getSettingMsgVibrate()) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
		}

		if (isForeground) {
			LogUtil.e(TAG, "isForeground");
			// Posted and removed straight away, so no status-bar entry stays while the app is in
			// front; background messages instead stay under NOTICE_ID, each replacing the previous
			// one.
			notificationManager.notify(foregroundNotifyID, notification);
			notificationManager.cancel(foregroundNotifyID);
		} else {
			LogUtil.e(TAG, "!isForeground");
			notificationManager.notify(HXNotifierManager.NOTICE_ID, notification);
		}
	}

	/**
	 * 手机震动和声音提示
	 */
	public void viberateAndPlayTone(EMMessage message) {
		// Shares the 2000 ms window with sendNotification, so an alert from either suppresses the
		// other; the stamp is updated before the silent and preference checks, so even a call that
		// then returns early restarts the window.
		if (System.currentTimeMillis() - LAST_NOTIFY_TIME <= 2000L) {
			return;
		}
		LAST_NOTIFY_TIME = System.currentTimeMillis();
		// 静默模式
		if (EMChatManager.getInstance().isSlientMessage(message)) {
			return;
		}

		GStoneChatLib chatlib = GStoneChatLib.getInstance();

		if (!chatlib.getNotify()) {
			return;
		}
		// 判断是否1s内有新消息
		if (System.currentTimeMillis() - lastNotifiyTime < 1000) {
			// 1s内不再通知
			return;
		}

		try {
			// Stamped before the ringer check, so a call in silent mode still counts toward the
			// one-second limit.
			lastNotifiyTime = System.currentTimeMillis();

			// 判断是否处于静音模式
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				EMLog.e(TAG, "in slient mode now");
				return;
			}
			if (chatlib.getNoticeVibrate()) {
				// Waits 0 ms, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; repeat index -1
				// plays the pattern once.
				long[] pattern = new long[] { 0, 180, 80, 120 };
				vibrator.vibrate(pattern, -1);
			}
			if (chatlib.getNoticeSound()) {
				// The ringtone is looked up once and cached; if none is found the method returns
				// and the lookup is retried on the next call.
				if (ringtone == null) {
					Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
					if (ringtone == null) {
						EMLog.d(TAG, "cant find ringtone at:" + notificationUri.getPath());
						return;
					}
				}

				// Skipping play while the tone is still sounding avoids restarting it for a burst
				// of messages.
				if (!ringtone.isPlaying()) {
					String vendor = Build.MANUFACTURER;

					ringtone.play();
					// on samsung devices, stop the ringtone after 3s if it
					// is still playing
					if (vendor != null && vendor.toLowerCase().contains("samsung")) {
						// Runs on its own thread so the 3 s wait does not block the caller; any
						// exception there is dropped.
						Thread ctlThread = new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									if (ringtone.isPlaying()) {
										ringtone.stop();
									}
								} catch (Exception e) {
								}
							}
						};
						ctlThread.start();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义通知栏提示内容
	 */
	public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
		notificationInfoProvider = provider;
	}

	public interface HXNotificationInfoProvider {
		/**
		 * 设置通知栏标题
		 * 
		 * @param message
		 * @return
		 */
		public String getTitle(EMMessage message);

		/**
		 * 设置通知栏小图标
		 * 
		 * @param message
		 * @return
		 */
		public int getSmallIcon(EMMessage message);

		/**
		 * 设置通知栏内容
		 * 
		 * @param message
		 * @return
		 */
		public String getDisplayedText(EMMessage message);

		/**
		 * 当有多个联系人发来消息提示时, 设置通知栏提示
		 * 
		 * @param message
		 * @param number
		 * @param fromUsersNum
		 * @return
		 */
		public String getLatestText(EMMessage message, int number, int fromUsersNum);

		/**
		 * 设置有消息时点击intent，一般为打开聊天页面
		 * 
		 * @param message
		 * @return
		 */
		public Intent getLaunchIntent(EMMessage message);
	}
}
