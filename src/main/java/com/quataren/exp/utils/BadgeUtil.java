/*
 * Shows an unread count on the launcher icon in the form each device maker accepts. setBadgeCount
 * clamps the count to 0–99 and, off Xiaomi devices, broadcasts it in the Sony or Samsung format.
 * Both formats need the launcher activity's class name from getLauncherClassName. sendToXiaoMi
 * instead posts a chat notification and attaches the count to it by reflection, falling back to a
 * broadcast when that fails. LAST_NOTIFY_TIME is shared static state that spaces out notification
 * sounds.
 */
package com.quataren.exp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.RingAndVibratorUtil;
import com.quataren.exp.R;
import com.quataren.exp.hx.HXNotifierManager;
import com.quataren.gstonechat.util.PreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeUtil {
	public static String TAG = BadgeUtil.class.getSimpleName();
	/**
	 * Epoch milliseconds of the last notification allowed to ring; sendToXiaoMi reads and updates
	 * it.
	 */
	public static long LAST_NOTIFY_TIME = 0;

	public static void setBadgeCount(Context context, int unreadCount, Class<?> cls) {
		setBadgeCount(context, unreadCount, cls, false);
	}

	/**
	 * Counts above 99 become 99 and anything at or below 0 becomes 0, e.g. 150 gives 99. Only Sony
	 * devices (exact maker name) and Samsung devices (maker name containing it) receive anything;
	 * Xiaomi and all other makers are left alone here.
	 */
	public static void setBadgeCount(Context context, int fansUnreadMountNum, Class<?> cls,boolean isCommandMsg) {
		int count=0;
		if (fansUnreadMountNum <= 0) {
			count = 0;
		} else {
			count = Math.max(0, Math.min(fansUnreadMountNum, 99));
		}

		if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
					sendToSony(context, count, cls);
				} else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
					sendToSamsumg(context, count, cls);
				}
		}
		if (false) {
			RingAndVibratorUtil.callVibratorAndRing(context);
		}
	}



	/**
	 * Same clamping as setBadgeCount, but only the Samsung broadcast is ever sent.
	 */
	public static void setSamsungBadgeCount(Context context, int fansUnreadMountNum, Class<?> cls) {
		int count=0;
		if (fansUnreadMountNum <= 0) {
			count = 0;
		} else {
			count = Math.max(0, Math.min(fansUnreadMountNum, 99));
		}
		if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
			sendToSamsumg(context, count, cls);
		}

	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void sendToXiaoMi(Context context, EMMessage msg, int fansUnreadMountNum, Class cls) {
		MessageUtil.IS_HAS_NEW_NOTICE=false;
		boolean isSound=false;
		// Only the first call after a 2000 ms gap may play sound and vibrate, so a burst of
		// messages rings once.
		if ((System.currentTimeMillis() - LAST_NOTIFY_TIME) > 2000) {
			LAST_NOTIFY_TIME=System.currentTimeMillis();
			isSound=true;
		}
		LogUtil.e(TAG, "sendToXiaoMi count :"+fansUnreadMountNum);
		PackageManager packageManager = context.getPackageManager();
		String appname = (String) packageManager.getApplicationLabel(context.getApplicationInfo());
		String title = context.getString(R.string.chat_new_message_notify);
		if(msg!=null){
			String fromUri=msg.getStringAttribute("f", "");
			if (fromUri.equals(AppContext.getCurrentUser().getUri())) {
				LogUtil.e(TAG, "onNewMsg fromUri.equals(AppContext.getCurrentUser().getUri()) ："+fromUri);
				return;
			}
			HXNotifierManager.NOTICE_MESSAGE = msg;
			LogUtil.e(TAG, "msg get to: "+msg.getTo());
			// The title defaults to the new-message string and is replaced by em_push_title from
			// the JSON in em_apns_ext; unparsable JSON keeps the default.
			String noticeContent=msg.getStringAttribute("em_apns_ext", "");
			if(!TextUtils.isEmpty(noticeContent)){
					try {
						JSONObject contentObj=new JSONObject(noticeContent);
						if (contentObj.has("em_push_title")) {
							title=contentObj.optString("em_push_title");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
		final int xmCount=fansUnreadMountNum;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		boolean isMiUIV6 = true;
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setContentTitle(appname);
			builder.setContentText(title);
			builder.setTicker( "您有" + fansUnreadMountNum + "未读消息");
			builder.setAutoCancel(false);
			builder.setSmallIcon(R.drawable.add_friend);
			
			Intent intent = new Intent(context, cls);
			if(msg!=null){
				int notify_type=msg.getIntAttribute("nt", 0);
				// The "nt" type picks the tab extra: 1 opens tab 2, 0 opens tab 0 with the
				// message's recipient as group_id, and other types open tab 1. Types 7, 9, 10, 15
				// and 16 get no tab, but every non-null message is attached.
				if(notify_type!=15
						&&notify_type!=9
						&&notify_type!=10
						&&notify_type!=16
						&&notify_type!=7
						){
					if(notify_type==1){
						intent.putExtra("main_tab", 2);
					}else if(notify_type==0){
						intent.putExtra("main_tab", 0);
						intent.putExtra("group_id", msg.getTo());
					}else {
						intent.putExtra("main_tab", 1);
					}
				}
				intent.putExtra("message", msg);
			}else{
				intent.putExtra("main_tab", 1);
			}
			// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does
			// not overwrite the extras of an earlier notification's intent.
			PendingIntent pendingIntent =  PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			notification=builder.build();
			// Assigning replaces every flag the builder set, so the notification cancels on tap
			// despite setAutoCancel(false).
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// Sound and vibration need both user settings on and the 2000 ms gate open.
			if (PreferenceUtils.getInstance(context).getSettingMsgSound()&& PreferenceUtils.getInstance(context).getSettingMsgVibrate()) {
				LogUtil.e(TAG, "isSound:"+isSound);
				if(isSound)
					notification.defaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND;
			}
			
			// MIUI 6+ exposes the launcher badge count through the notification's extraNotification
			Field field = notification.getClass().  
				    getDeclaredField("extraNotification");
			Object extraNotification = field.get(notification);   
		    Method method = extraNotification.getClass().   
		            getDeclaredMethod("setMessageCount", int.class);   
		    // Any failure here, such as the field or method being absent, lands in the catch.
		    // isMiUIV6 then turns false, the count goes out as a broadcast, and the notification
		    // is never posted.
		    method.invoke(extraNotification, xmCount);
		} catch (Exception e) {
			e.printStackTrace();
			isMiUIV6 = false;
			LogUtil.e("BadgeUtil", "sendToXiaoMi:miui 6之前的版本");
			Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
			localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + getLauncherClassName(context));
			localIntent.putExtra("android.intent.extra.update_application_message_text", fansUnreadMountNum);
			context.sendBroadcast(localIntent);
		} finally {
			if (notification != null && isMiUIV6) {
				// The fixed id makes each new notification replace the previous one instead of
				// stacking.
				nm.notify(127630, notification);
				LogUtil.e(TAG, "notification!=null && isMiUIV6 ");
			}
		}

	}
	private static void sendToSony(Context context, int badgeCount, Class<?> cls) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}

		boolean isShowMessage = true;
		// A zero count hides the Sony badge instead of showing 0; the count travels as a string.
		if (badgeCount == 0) {
			isShowMessage = false;
		}

		Intent localIntent = new Intent();

		localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShowMessage);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
		context.sendBroadcast(localIntent);

	}

	private static void sendToSamsumg(Context context, int badgeCount, Class<?> cls) {
		String launcherClassName = getLauncherClassName(context);
		LogUtil.i("BadgeUtil", "launcherClassName:"+launcherClassName);
		if (launcherClassName == null) {
			return;
		}
		Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		localIntent.putExtra("badge_count", badgeCount);
		localIntent.putExtra("badge_count_package_name", context.getPackageName());
		localIntent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(localIntent);

	}

	/**
	 * Clears the badge by routing a count of 0 through setBadgeCount.
	 */
	public static void resetBadgeCount(Context context, Class<?> cls) {
		setBadgeCount(context, 0, cls);
	}

	private static String getLauncherClassName(Context context) {

		PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(context.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Tries MATCH_DEFAULT_ONLY first, then retries with no flags so a launcher activity
		// without the DEFAULT category is still found.
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null) {
			resolveInfo = packageManager.resolveActivity(intent, 0);
		}

		return resolveInfo.activityInfo.name;
	}

}
