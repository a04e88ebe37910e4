/*
 * Keeps the message behind the latest notification in the static NOTICE_MESSAGE, which HXNotifier
 * sets, and removes the notification posted under NOTICE_ID when a caller's notice type or group
 * matches that message. All three methods do nothing while NOTICE_MESSAGE is null, and none of
 * them clears NOTICE_MESSAGE after cancelling.
 */
package com.quataren.exp.hx;

import android.app.NotificationManager;
import android.content.Context;

import com.easemob.chat.EMMessage;
import com.quataren.exp.holder.GstoneMessageType;

public class HXNotifierManager {
	/* 通知栏notice有关 */
	public static final int NOTICE_ID = 127630;
	public static EMMessage NOTICE_MESSAGE = null;

	/**
	 * Cancels only when the stored message's "nt" equals cancelNoticeType and its "mt" is not the
	 * sent-tender code 20; e.g. nt 3 and mt 21 with cancelNoticeType 3 cancels, while mt 20 never
	 * does.
	 */
	public static void cancelNotifler(Context context, int cancelNoticeType, String groupId) {
		if (NOTICE_MESSAGE == null)
			return;
		EMMessage noticeMessage = NOTICE_MESSAGE;
		int noticeType = noticeMessage.getIntAttribute("nt", 0);
		int msgType = noticeMessage.getIntAttribute("mt", 0);
		if (GstoneMessageType.MESSAGE_TYPE_SENT_TENDER.getValue() == msgType) {
			// 招标消息的通知不取消
			return;
		} else {
			if (cancelNoticeType == noticeType) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(HXNotifierManager.NOTICE_ID);
			}
		}
	}

	/**
	 * Applies the same "nt" and "mt" check as cancelNotifler, without a group id parameter.
	 */
	public static void cancelNotiflerByNoticeType(Context context, int cancelNoticeType) {
		if (NOTICE_MESSAGE == null)
			return;
		EMMessage noticeMessage = NOTICE_MESSAGE;
		int noticeType = noticeMessage.getIntAttribute("nt", 0);
		int msgType = noticeMessage.getIntAttribute("mt", 0);
		if (GstoneMessageType.MESSAGE_TYPE_SENT_TENDER.getValue() == msgType) {
			// 招标消息的通知不取消
			return;
		} else {
			if (cancelNoticeType == noticeType) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(HXNotifierManager.NOTICE_ID);
			}
		}
	}

	public static void cancelNotiflerByGroupId(Context context, String groupId) {
		if (NOTICE_MESSAGE == null)
			return;
		EMMessage noticeMessage = NOTICE_MESSAGE;
		// Compares the group id with the stored message's recipient only, ignoring its "nt" and
		// "mt", so tender notifications can also be removed here.
		if (groupId.equals(noticeMessage.getTo())) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(HXNotifierManager.NOTICE_ID);
		}
	}
}
