/*
 * Processes an incoming chat-library message. It removes the message from the library's own
 * conversations and fixes its read state and direction. It then branches on the integer attributes
 * mt and nt to update app settings, friend notices or the current user, and either stops there or
 * stores the message and refreshes the launcher badge. All three handlerNewMessage overloads end
 * in the four-argument one, which uses handlerBuddyNotice and getContactFromMessage for friend
 * notices and setBadgeCount at the end. State is shared through AppConfig settings,
 * LocalDataManager, AppContext's current user and MainActivity's static id sets.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.db.MessageOrder;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.gstonechat.data.OrderInfo;
import com.quataren.gstonechat.util.ChatMessageUtils;
import com.quataren.gstonechat.util.PushUtil;

public class MessageUtil {
	public static final String TAG = "MessageUtil";
	/**
	 * Gates the MIUI path of setBadgeCount: while it is false, MIUI badge updates with sendNotice
	 * true are skipped.
	 */
	public static boolean IS_HAS_NEW_NOTICE = false;

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		};
	};

	public static void handlerNewMessage(Context context, EMMessage message) {
		handlerNewMessage(context, message, false);
	}

	/**
	 * 处理新的消息, 通知,以及对保存的信息进行处理.
	 * @param context
	 * @param message
	 * @param NotChat   是否在聊天中
	 */
	public static void handlerNewMessage(Context context, EMMessage message, boolean NotChat) {
		handlerNewMessage(context, message, NotChat,true);
	}

	public static void handlerNewMessage(Context context, EMMessage message,
			boolean isPage, boolean sendNotice) {
		LocalDataManager mLocalDataManager = LocalDataManager
				.getInstance(context);
		PushUtil.pushStatistics(context, message);
		String from = message.getStringAttribute("f", "");
		EMConversation admin = EMChatManager.getInstance().getConversation(
				"admin");
		// The message is removed from the library's "admin" conversation and from the conversation
		// of its recipient, and it is stored through LocalDataManager instead.
		admin.removeMessage(message.getMsgId());
		if (!TextUtils.isEmpty(message.getTo())) {
			LogUtil.e(TAG, "message to:" + message.getTo());
			EMConversation emConversation = EMChatManager.getInstance()
					.getConversation(message.getTo());
			emConversation.removeMessage(message.getMsgId());
		}
		ChatMessageUtils.setMessageReadAndStatus(message);
		// After the status helper runs, the message is set unread. A message whose sender "f" is
		// the current user's own uri is then set read and made outgoing, whatever isPage is.
		message.setUnread(true);
		if (from.equals(AppContext.getCurrentUser().getUri()) && isPage) {
			message.setUnread(false);
			message.direct = EMMessage.Direct.SEND;
		} else if (from.equals(AppContext.getCurrentUser().getUri())) {
			message.setUnread(false);
			message.direct = EMMessage.Direct.SEND;
		}
		int nt = message.getIntAttribute("nt", 0);
		String notice_uri = message
				.getStringAttribute("u", "");
		String pay_msgid = message.getStringAttribute(
				"pay_mi", "");
		int mt = message.getIntAttribute("mt", 0);
		LogUtil.e(TAG, "message to:" + message.getTo() + " | nt:" + nt
				+ " | mt:" + mt);
		// With mt 20, the nt values 19, 2 and 1 also set group_update to "1", and the nt values
		// 21, 22, 3, 19, 1, 2 and 23 are reset to 0, both locally and in the message. Example: mt
		// 20 with nt 1 sets group_update, nt becomes 0, the question branch is skipped and the
		// message is stored as an ordinary chat message.
		if (20 == mt) {
			if (19 == nt
					|| 2 == nt
					|| 1 == nt) {
				AppConfig.setAppSettingString(
						context, "group_update", "1");
				LogUtil.i(TAG, "noticeType: " + nt);
			}
			if (21 == nt || 22 == nt
					|| 3 == nt
					|| 19 == nt
					|| 1 == nt
					|| 2 == nt
					|| 23 == nt) {
				message.setAttribute("nt", 0);
				LogUtil.i(TAG, "noticeType: " + nt);
				nt = 0;
			}
		}

		if (!TextUtils.isEmpty(message.getTo())) {
			if (message.getTo().equals(AppContext.getCurrentUser().getUri())) {
			}
			// A group message whose group id is not yet in MainActivity.CHAT_GROUP_IDS_SET
			// triggers the refresh_group broadcast.
			if ((message.getChatType() == EMMessage.ChatType.GroupChat)
					&& !MainActivity.CHAT_GROUP_IDS_SET.contains(message
							.getTo())) {
				context.sendBroadcast(new Intent("refresh_group"));
			}
		}

		// Notices 9, 10 and 16 and the auth notice 18 do not return, so they still reach the pay
		// order, notifier and insert steps below. Notices 1, 4, 11 and 17 return early and are
		// never stored as chat messages.
		if (9 == nt
				|| 10 == nt
				|| 16 == nt) {
			handlerBuddyNotice(context, message, mLocalDataManager, nt,
					notice_uri);
		} else if (18 == nt) {
			AppConfig.setAppSettingBoolean(context, "user_update_info",
					true);

			int type = message.getIntAttribute("t", -1);
			// An attribute t of 0 sets auth status 2; any other value, including the default -1
			// when t is missing, sets 0.
			if (type == 0) {
				AppContext.getCurrentUser().setAuthStatus(2);
			} else {
				AppContext.getCurrentUser().setAuthStatus(0);
			}
		} else if (1 == nt) {				//用户提问题
			String free_question = AppConfig.getAppSettingString(
					context,
					"free_question_switch");
			// An unset switch counts as "1", so questions are handled unless the setting holds
			// some other value.
			if (TextUtils.isEmpty(free_question)) {
				free_question = "1";
			}

			if ("1".equals(free_question)) {
				if (sendNotice) {
					LogUtil.e(TAG, "new question");
					// On MIUI the question goes out as a badge notification whose count is the
					// unread type 15 notices plus all unread chat messages; on other systems the
					// notifier is used. Either way, this happens only when the app is not in the
					// foreground.
					if (AndroidUtil.getSystemIsMiUi()) {
						if (!AndroidUtil.isRunningForeground(context)) {
							int circleCount = mLocalDataManager
									.queryNoticeMessageUnreadCountByNoticeType(15);
							int chatCount = mLocalDataManager
									.queryChatMessageAllUnreadCount();
							int unReadCount = circleCount + chatCount;
							LogUtil.e(TAG, "new question send to xiao mi");
							BadgeUtil.sendToXiaoMi(context,message, unReadCount, MainActivity.class);
						}
					}else {
						if (!AndroidUtil.isRunningForeground(context)) {
							GStoneChatLib.getInstance().getNotifier().onNewMsg(message);
						}
					}
				}

				AppConfig.setAppSettingBoolean(context,
						"has_new_question", true);
			}

			return;
		} else if(4 == nt){
			return;
		}else if (11 == nt){
			AppConfig.setAppSettingString(context, "user_info_update", "1");
			return;
		}else if(17 == nt){
			ContactInfo moveInOutFriends = getContactFromMessage(message);
			mLocalDataManager.insertContactBuddy(moveInOutFriends);
			return;
		}
		// A pay_mi attribute records an order with status 1 and the current time as its expiry
		// time, under the current user's uid.
		if (!TextUtils.isEmpty(pay_msgid)) {
			OrderInfo item = new OrderInfo();
			item.setMsgId(pay_msgid);
			item.setStatus(1);
			item.setExpiredtime(System.currentTimeMillis());
			MessageOrder dao = new MessageOrder();
			dao.add(context,AppContext.getCurrentUser().getUid() , item);
		}
			LogUtil.e(TAG, "insert message");
		// On MIUI the notifier is skipped here and the notification is left to the MIUI path of
		// setBadgeCount.
		if (sendNotice && !AndroidUtil.getSystemIsMiUi()) {
			if (!AndroidUtil.isRunningForeground(context)) {
				LogUtil.e(TAG,
						"!Build.MANUFACTURER.equalsIgnoreCase xiaomi on new msg");
				GStoneChatLib.getInstance().getNotifier().onNewMsg(message);
			}
		}

		mLocalDataManager.insertChatMessage(message);
		setBadgeCount(context, mLocalDataManager,sendNotice);
	}

	public static void setBadgeCount(Context context,
			LocalDataManager mLocalDataManager, boolean sendNotice) {
		int circleCount = mLocalDataManager
				.queryNoticeMessageUnreadCountByNoticeType(15);
		int chatCount = mLocalDataManager.queryChatMessageAllUnreadCount();
		// Example: 2 unread type 15 notices and 3 unread chat messages give a badge of 5.
		int unReadCount = circleCount + chatCount;
		// On MIUI with sendNotice true, the badge rides on a notification for the last unread chat
		// message, sent only when IS_HAS_NEW_NOTICE is true and the app is in the background. In
		// every other case, including MIUI with sendNotice false, the plain badge count is set.
		if (AndroidUtil.getSystemIsMiUi() && sendNotice) {
			if (IS_HAS_NEW_NOTICE) {
				EMMessage emMessage = mLocalDataManager.queryChatMessageUnreadLast();
				if(emMessage!=null){
					if (!AndroidUtil.isRunningForeground(context)) {
						LogUtil.i(TAG, "setBadgeCount");
						BadgeUtil.sendToXiaoMi(context,emMessage, unReadCount, MainActivity.class);
					}
				}
			}
		} else {
			BadgeUtil.setBadgeCount(context, unReadCount, MainActivity.class);
		}
	}

	public static void setBadgeCount(Context context,LocalDataManager mLocalDataManager) {
		setBadgeCount(context, mLocalDataManager, true);
	}
	
	private static void handlerBuddyNotice(Context context, EMMessage message,
			LocalDataManager mLocalDataManager, int nt, String notice_uri) {
		LogUtil.e(TAG, "handlerBuddyNotice noticeType :" + nt + "| noticeUri:"
				+ notice_uri);
		// Any earlier notice with the same type and uri is deleted first, so the new notice
		// replaces it rather than adding a duplicate.
		boolean isExsit = mLocalDataManager
				.queryNoticeMessageExsitByUri(nt, notice_uri);
		if (isExsit)
			mLocalDataManager
					.deleteNoticeMessage(nt, notice_uri);

		// For types 10 and 16, the contact is stored from the message's attributes, and a uri
		// starting with "u" also sets update_buddy_group.
		if (10 == nt
				|| 16 == nt) {
			if (notice_uri.startsWith("u")) {
				AppConfig.setAppSettingBoolean(
						context,
						"update_buddy_group", true);
			}

			message.setUnread(true);

			ContactInfo info = getContactFromMessage(message);
			mLocalDataManager.insertContactBuddy(info);

			EMMessage emMessage = mLocalDataManager
					.queryFriendNoticeMessageByNoticeTypeAndNoticeUri(
							9,
							notice_uri);
			// When a type 9 notice for the same uri is stored, its "m" attribute is copied onto
			// this message and the message time is set to now, before the friend notices for that
			// uri are deleted.
			if (emMessage != null) {
				
				message.setAttribute(
						"m",
						emMessage.getStringAttribute(
								"m", ""));
				message.setMsgTime(System.currentTimeMillis());
			}

			mLocalDataManager.deleteFriendNoticeMessageByNoticeUri(notice_uri);
		} else {
			mLocalDataManager
					.deleteFriendNoticeMessageByNoticeUriNoFriendWaitAccept(notice_uri);
		}
	}

	public static ContactInfo getContactFromMessage(EMMessage message) {
		String contactUri = message.getStringAttribute(
				"u", "");
		String userName = message.getStringAttribute(
				"nm", "");
		String headPath = message.getStringAttribute(
				"p", "");
		int certifyStatus = message.getIntAttribute(
				"sts", 0);
		// Relation 1 and type 0 are fixed for every contact built here. Only the uri, name, head
		// path and sts status come from the message, and sts defaults to 0.
		int usrRel = 1;
		int mTypeFriend = 0;

		ContactInfo info = new ContactInfo();
		info.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
		info.setUsr_uri(contactUri);
		info.setName(userName);
		info.setHeadPath(headPath);
		info.setCertifiStatus(certifyStatus);
		info.setType(mTypeFriend);
		info.setRelation(usrRel);
		return info;
	}

	/**
	 * 发送问题通知广播
	 */
	public static void getQuestionUnreadCount(Context context,
			LocalDataManager mLocalDataManager) {
		Intent intent = new Intent("notice_question");
		context.sendBroadcast(intent);
	}
}
