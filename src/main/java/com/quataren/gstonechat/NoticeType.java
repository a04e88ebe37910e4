/*
 * Int codes for notice kinds, 0 to 23 with 8, 14 and 20 unused, plus a separate set of friend
 * status codes from 1000 to 1003. The two sets do not overlap, so a value from either can be told
 * apart from the other.
 */
package com.quataren.gstonechat;

public class NoticeType {
	
	public static final int CHAT_MESSAGE = 0;
	public static final int NEW_QUESTION = 1;
	public static final int GROUP_BY_KILL = 2;
	public static final int BUY_SERVICE = 3;
	public static final int WEB_LOGIN = 4;
	public static final int WEB_LOGOUT = 5;
	public static final int WEB_CLOSE = 6;
	public static final int TRADE = 7;
	
	/**
	 * Codes 9 to 17 cover friend, profile and circle notices; 14 is skipped.
	 */
	public static final int FRIEND_APPLY = 9;
	public static final int FRIEND_CONFIRM = 10;
	public static final int INFO_UPDATE = 11;
	public static final int DOC_UPDATE = 12;
	public static final int AVATAR_UPDATE = 13;
	public static final int CIRCLE_NOTICE = 15;
	
	public static final int FRIEND_AUTO_BY_SYSTEM = 16;
	public static final int FRIEND_RECOMMEND = 17;
	
	public static final int AUTH_EXP = 18; // 认证即将到期
	public static final int GROUP_DISMISS = 19;
	public static final int GROUP_BUY_CARD = 21; // 购买群优惠卡
	public static final int GROUP_SEND_HEART = 22; // 群商家发送红包
	
	public static final int UNABLE_SEND_MSG_TO_WX = 23; // 无法发送微信消息
	
	

	/**
	 * Friend status codes are listed from highest to lowest; none of them falls in the 0 to 23
	 * notice range.
	 */
	public static final int FRIEND_AUTO_ADD = 1003;
	public static final int FRIEND_HAS_ADD = 1002;
	public static final int FRIEND_WAIT_ACCEPT = 1001;
	public static final int FRIEND_WAIT_PASS = 1000;

}
