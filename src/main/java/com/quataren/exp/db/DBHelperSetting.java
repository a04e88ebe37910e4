/*
 * Holds the table names, column names and CREATE TABLE statements for eight tables covering
 * contacts, buddy groups, circle notices and feeds, chat groups, group members and chat messages.
 * A private builder builds each SQL_CREATE constant once, when the class loads, from its table
 * name and the matching nested column class. DBHelper runs these statements in onCreate and drops
 * the same table names when upgrading from an old version. Every table gets an autoincrement _id
 * from BaseColumns, and the chat tables add UNIQUE constraints that make a plain INSERT of a
 * duplicate fail.
 */
package com.quataren.exp.db;

import android.provider.BaseColumns;

public class DBHelperSetting {
	
	public static final String TABLES_TABLE_CONTACTINFOS = "ContactInfos";
	
	/*** 联系人 ****/
	
	public static final String TABLE_CONTACT_NOTICE = "t_contact_notice";
	/**
	 * Static fields initialize in textual order, and this call reads TABLE_CONTACT_NOTICE; because
	 * that name is a compile-time constant it is inlined, so the statement gets the right name
	 * whatever the field order.
	 */
	public static final String SQL_CREATE_TABLE_CONTACT_NOTICE = buildContactNoticeSql();
	
	public static final String TABLE_CONTACT_BUDDY = "t_contact_buddy";
	public static final String SQL_CREATE_TABLE_CONTACT_BUDDY = buildContactBuddySql();
	
	public static final String TABLE_BUDDY_GROUP = "t_buddy_group";
	public static final String SQL_CREATE_TABLE_BUDDY_GROUP = buildBuddyGroupSql();
	
	
	/**** 朋友圈 *****/
	public static final String TABLE_CIRCLE_NOTICE = "t_circle_notice";
	public static final String SQL_CREATE_TABLE_CIRCLE_NOTICE = bulidCircleNoticeSql();
	
	public static final String TABLE_CIRCLE_FEED = "t_circle_feed";
	public static final String SQL_CREATE_TABLE_CIRCLE_FEED = bulidCircleFeedSql();
	
	
	/***** 聊天 *****/
	
	public static final String TABLE_CHAT_GROUP = "t_chat_group";
	public static final String SQL_CREATE_TABLE_CHAT_GROUP = bulidChatGroupSql();
	
	public static final String TABLE_CHAT_GROUP_MEMBER = "t_chat_group_member";
	public static final String SQL_CREATE_TABLE_CHAT_GROUP_MEMBER = bulidChatGroupMemberSql();
	
	public static final String TABLE_CHAT_MESSAGE = "t_chat_message";
	public static final String SQL_CREATE_TABLE_CHAT_MESSAGE = bulidChatMessageSql();
	
	/**
	 * SQLite gives VARCHAR(n) columns text affinity and does not enforce the length, so a name
	 * longer than 20 characters is still stored whole.
	 */
	private static String buildContactNoticeSql() {
		// IF NOT EXISTS turns the statement into a no-op when the table is already there, so
		// running onCreate again does not throw.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT_NOTICE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ContactNoticeColumns.CURRENT_UID + " INTEGER, "
				+ ContactNoticeColumns.URI + " VARCHAR(10), "
				+ ContactNoticeColumns.TRADE_TYPE + " INTEGER, "
				+ ContactNoticeColumns.MSG_ID + " VARCHAR(50), "
				+ ContactNoticeColumns.MSG_TIME + " INTEGER, "
				+ ContactNoticeColumns.TAG + " INTEGER, "
				+ ContactNoticeColumns.NAME + " VARCHAR(20), "
				+ ContactNoticeColumns.HEAD_PATH + " VARCHAR(250), "
				+ ContactNoticeColumns.CERTIFY + " INTEGER, "
				+ ContactNoticeColumns.SORT_LETTER + " VARCHAR(2), "
				+ ContactNoticeColumns.MESSAGE + " TEXT " + ")";
	}
	
	/**
	 * Uses the same column names as the notice table for current_uid, uri, name, head_path,
	 * certify and sort_Letter, so the constants of either column class name the same columns.
	 */
	private static String buildContactBuddySql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CONTACT_BUDDY + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ContactBuddyColumns.CURRENT_UID + " INTEGER, "
				+ ContactBuddyColumns.URI + " VARCHAR(10), "
				+ ContactBuddyColumns.TYPE + " INTEGER, "
				+ ContactBuddyColumns.RELATION + " INTEGER, "
				+ ContactBuddyColumns.NAME + " VARCHAR(20), "
				+ ContactBuddyColumns.OLD_NAME + " VARCHAR(20), "
				+ ContactBuddyColumns.HEAD_PATH + " VARCHAR(200), "
				+ ContactBuddyColumns.CERTIFY + " INTEGER, "
				+ ContactBuddyColumns.SORT_LETTER + " VARCHAR(2) " + ")";
	}
	
	/**
	 * Group fields and buddy fields sit in one row, with no separate group table, so each row
	 * carries a group id and name alongside one buddy uri.
	 */
	private static String buildBuddyGroupSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_BUDDY_GROUP + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BuddyGroupColumns.CURRENT_UID + " INTEGER, "
				+ BuddyGroupColumns.BUDDY_GROUP_ID + " INTEGER, "
				+ BuddyGroupColumns.BUDDY_GROUP_NAME + " VARCHAR(20), "
				+ BuddyGroupColumns.BUDDY_URI + " VARCHAR(20), "
				+ BuddyGroupColumns.BUDDY_TYPE + " INTEGER, "
				+ BuddyGroupColumns.BUDDY_NAME + " VARCHAR(20), "
				+ BuddyGroupColumns.HAS_CARD + " INTEGER, "
				+ BuddyGroupColumns.HAS_VOUCHER + " INTEGER "
				+ ")";
	}
	
	/**
	 * This table has no current_uid column; the logged-in user is recorded as text in the column
	 * named by CURRENT_USER_URI, and the table's column names are the constants' string values,
	 * not their Java names.
	 */
	private static String bulidCircleNoticeSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CIRCLE_NOTICE + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CircleNoticeColumns.COMMENT_TIME + " INTEGER, "
				+ CircleNoticeColumns.COMMENT_TYPE + " INTEGER, "
				+ CircleNoticeColumns.FEED_ID + " INTEGER, "
				+ CircleNoticeColumns.IS_READ + " INTEGER, "
				+ CircleNoticeColumns.NAME + " VARCHAR(20), "
				+ CircleNoticeColumns.HEAD_PATH + " VARCHAR(250), "
				+ CircleNoticeColumns.CERTIFY + " INTEGER, "
				+ CircleNoticeColumns.NOTIFY_TYPE + " INTEGER, "
				+ CircleNoticeColumns.URI + " VARCHAR(20), "
				+ CircleNoticeColumns.COMMENT_CONTANT + " TEXT, "
				+ CircleNoticeColumns.FEED_CONTANT + " TEXT, "
				+ CircleNoticeColumns.CURRENT_USER_URI + " TEXT "
				+ ")";
	}
	
	/**
	 * The list columns image_list, love_list and comment_list are TEXT, so each list is stored as
	 * one string per feed row; feed_id has no UNIQUE constraint, so the same feed can be inserted
	 * twice.
	 */
	private static String bulidCircleFeedSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CIRCLE_FEED + " (" + 
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				CircleFeedColumns.FEED_ID + " INTEGER, " + 
				CircleFeedColumns.URI + " TEXT, " +
				CircleFeedColumns.NICK_NAME + " TEXT, " +
				CircleFeedColumns.HEAD_PATH + " TEXT, " +
				CircleFeedColumns.CONTENT + " TEXT, " +
				CircleFeedColumns.IMAGE_LIST + " TEXT, " +
				CircleFeedColumns.LOVE_LIST + " TEXT, " +
				CircleFeedColumns.COMMENT_LIST + " TEXT, " +
				CircleFeedColumns.LOVE_STATUS + " INTEGER, " +
				CircleFeedColumns.TAG + " INTEGER, " +
				CircleFeedColumns.TYPE + " INTEGER, " +
				CircleFeedColumns.TIME + " INTEGER " + 
				")";
	}
	
	/**
	 * UNIQUE on group_id alone allows one row per group id in the whole table, across all
	 * current_uid values, so inserting group "g1" for a second user conflicts with the first
	 * user's row. The time and last_msg columns are TEXT and compare as strings, so "9" sorts
	 * after "10".
	 */
	private static String bulidChatGroupSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_GROUP + " ("
		     + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		     + ChatGroupColumns.CURRENT_UID + " INTEGER, " 
		     + ChatGroupColumns.GROUP_ID + " TEXT, " 
		     + ChatGroupColumns.GROUP_TYPE + " TEXT, " 
		     + ChatGroupColumns.GROUP_OWNER + " TEXT, " 
		     + ChatGroupColumns.GROUP_NAME + " TEXT, " 
		     + ChatGroupColumns.GROUP_MEMBERS + " TEXT, " 
		     + ChatGroupColumns.TIME + " TEXT, " 
		     + ChatGroupColumns.LAST_MSG_NAME + " TEXT, " 
		     + ChatGroupColumns.LAST_MSG_CONTENT + " TEXT, " 
		     + ChatGroupColumns.LAST_MSG_TIME + " TEXT, " 
		     + " UNIQUE (" + ChatGroupColumns.GROUP_ID +" ) " + ")";
	}
	
	/**
	 * UNIQUE (group_id, uri) lets a member appear once per group: ("g1","u1") twice conflicts,
	 * while ("g1","u2") or ("g2","u1") is accepted; current_uid is not part of the key.
	 */
	private static String bulidChatGroupMemberSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_GROUP_MEMBER + " ("
		     + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		     + ChatGroupMemberColumns.CURRENT_UID + " INTEGER, " 
		     + ChatGroupMemberColumns.GROUP_ID + " TEXT, " 
		     + ChatGroupMemberColumns.URI + " TEXT, " 
		     + ChatGroupMemberColumns.HEAD_PATH + " TEXT, " 
		     + ChatGroupMemberColumns.NAME + " TEXT, " 
		     + ChatGroupMemberColumns.CERTIFY + " TEXT, " 
		     + ChatGroupMemberColumns.STATUS + " TEXT, " 
		     + " UNIQUE (" + ChatGroupMemberColumns.GROUP_ID +" , " + ChatGroupMemberColumns.URI +" ) " + ")";
	}
	
	/**
	 * The UNIQUE clause closes the column list and must stay last, since SQLite requires table
	 * constraints to follow all column definitions.
	 */
	private static String bulidChatMessageSql() {
		// UNIQUE on msg_id covers the whole table, so a message id can be stored only once
		// whatever its group_id or current_uid; msg_time is INTEGER and so orders numerically.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_MESSAGE + " ("
		     + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		     + ChatMessageColumns.CURRENT_UID + " INTEGER, " 
		     + ChatMessageColumns.GROUP_ID + " TEXT, " 
		     + ChatMessageColumns.MSG_ID + " TEXT, " 
		     + ChatMessageColumns.MSG_TYPE + " INTEGER, " 
		     + ChatMessageColumns.MSG_MIME_TYPE + " VARCHAR(20), " 
		     + ChatMessageColumns.MSG_BODY + " TEXT, " 
		     + ChatMessageColumns.MSG_JSON + " TEXT, " 
		     + ChatMessageColumns.MSG_URI + " TEXT, " 
		     + ChatMessageColumns.MSG_NAME + " TEXT, " 
		     + ChatMessageColumns.PARTICIPANT + " TEXT, " 
		     + ChatMessageColumns.NOTICE_TYPE + " TEXT, " 
		     + ChatMessageColumns.NOTICE_URI + " TEXT, " 
		     + ChatMessageColumns.STATUS + " INTEGER, " 
		     + ChatMessageColumns.DIRECTION + " TEXT, " 
		     + ChatMessageColumns.IS_READ + " INTEGER, " 
		     + ChatMessageColumns.PAY_STATUS + " INTEGER, " 
		     + ChatMessageColumns.LISTENER_STATUS + " INTEGER, " 
		     + ChatMessageColumns.MSG_TIME +" INTEGER, " 
		     + " UNIQUE (" + ChatMessageColumns.MSG_ID +" ) " + ")";
	}
	
	/**
	 * Each column class implements BaseColumns and so also exposes _ID ("_id") and _COUNT; the
	 * builders above use BaseColumns._ID as the primary key of every table.
	 */
	public static class BuddyGroupColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid"; 	// 当前登陆用户
		public static final String BUDDY_GROUP_ID = "buddy_group_id"; 	// 好友分组ID
		public static final String BUDDY_GROUP_NAME = "buddy_group_name"; // 好友分组名称
		public static final String BUDDY_URI = "buddy_uri";  // 好友URI
		public static final String BUDDY_TYPE = "buddy_type"; // 好友类型
		public static final String BUDDY_NAME = "buddy_name"; // 好友名称
		public static final String HAS_CARD = "has_card";	 // 是否有共济卡
		public static final String HAS_VOUCHER = "has_voucher"; // 是否有互助券
	}
	
	/**
	 * The value "sort_Letter" has mixed case, but SQLite matches column names case-insensitively,
	 * so sort_letter in raw SQL finds the same column.
	 */
	public static class ContactBuddyColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid"; 	// 当前登陆用户
		public static final String URI = "uri"; // 联系人URI
		public static final String TYPE = "type"; // 人种类型
		public static final String RELATION = "relation"; // 联系人状态
		public static final String NAME = "name"; // 联系人名称
		public static final String OLD_NAME = "old_name"; // 联系人原始名称
		public static final String HEAD_PATH = "head_path";  // 联系人头像
		public static final String CERTIFY = "certify"; // 联系人认证
		public static final String SORT_LETTER = "sort_Letter"; // 联系人拼音分类
	}

	/**
	 * Shares values such as head_path with ContactBuddyColumns, but the declared size differs:
	 * VARCHAR(250) in t_contact_notice against VARCHAR(200) in t_contact_buddy.
	 */
	public static class ContactNoticeColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid"; 	// 当前登陆用户
		public static final String URI = "uri"; // 联系人URI
		public static final String TAG = "tag"; // 消息表状态tag
		public static final String TRADE_TYPE = "trade_type"; // 消息类型
		public static final String MSG_ID = "msg_id"; // 消息ID
		public static final String MSG_TIME = "msg_time"; // 推送时间
		public static final String NAME = "name";  // 推送消息名称
		public static final String HEAD_PATH = "head_path"; // 推送消息head_path
		public static final String SORT_LETTER = "sort_Letter"; // 消息拼音分类
		public static final String CERTIFY = "certify";  // 联系人认证情况
		public static final String MESSAGE = "message"; // 消息内容
	}

	/**
	 * Some of these values also name columns of other tables with another type; uri, for example,
	 * is VARCHAR(20) in t_circle_notice and TEXT in t_circle_feed.
	 */
	public static class CircleNoticeColumns implements BaseColumns {
		public static final String COMMENT_CONTANT = "comment_content"; 	// 用户评论内容
		public static final String COMMENT_TIME = "comment_time"; // 评论时间
		public static final String COMMENT_TYPE = "comment_type"; //评论状态
		public static final String FEED_ID = "feed_id"; // 评论所属朋友圈ID
		public static final String IS_READ = "is_read"; // 是否已读
		public static final String NAME = "name";  // 评论人名称
		public static final String HEAD_PATH = "head_path"; // 评论头像
		public static final String CERTIFY = "certify";  // 联系人认证 
		public static final String NOTIFY_TYPE = "notify_type"; // 消息类型
		public static final String URI = "uri"; // 联系人URI
		public static final String FEED_CONTANT = "feed_contant"; // 朋友圈内容
		public static final String CURRENT_USER_URI = "currnet_user_uri"; // 当前登陆用户URI
	}

	/**
	 * TIME makes an INTEGER column in t_circle_feed, while ChatGroupColumns.TIME, with the same
	 * value "time", makes a TEXT column in t_chat_group.
	 */
	public static class CircleFeedColumns implements BaseColumns {
		public static final String FEED_ID = "feed_id"; 	// 朋友圈动态ID
		public static final String URI = "uri"; // 发布人URI
		public static final String TAG = "tag"; // 消息标示
		public static final String TYPE = "type"; // 消息类型
		public static final String TIME = "time"; // 消息发布时间
		public static final String NICK_NAME = "nick_name";  // 发布人名称
		public static final String HEAD_PATH = "head_path"; // 发布人头像
		public static final String CONTENT = "content";  // 发布内容
		public static final String IMAGE_LIST = "image_list"; 	// 发布图片列表
		public static final String LOVE_LIST = "love_list"; // 赞列表
		public static final String COMMENT_LIST = "comment_list"; // 评论列表
		public static final String LOVE_STATUS = "love_status"; // 点赞状态
	}
	
	/**
	 * GROUP_MEMBERS names a single TEXT column, so the member list is kept as one string here,
	 * while t_chat_group_member keeps one row per member.
	 */
	public static class ChatGroupColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid"; 	// 当前登陆用户
		public static final String GROUP_ID = "group_id"; 	// 群ID
		public static final String GROUP_TYPE = "group_type"; 	// 群类型
		public static final String GROUP_OWNER = "group_owner"; 	// 群OWNER
		public static final String GROUP_NAME = "group_name"; 	// 群 NAME
		public static final String GROUP_MEMBERS = "group_members"; 	// 群成员URI列表以及id
		public static final String TIME = "time"; 	// 群建立时间
		public static final String LAST_MSG_NAME = "last_msg_name"; 	// 最后一条消息名称
		public static final String LAST_MSG_CONTENT = "last_msg_content"; 	// 最后一条消息内容
		public static final String LAST_MSG_TIME = "last_msg_time"; 	// 最后一条消息时间
	}
	
	public static class ChatGroupMemberColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid"; 	// 当前登陆用户
		public static final String GROUP_ID = "group_id"; 	// 群ID
		public static final String URI = "uri"; 	// 群成员URI
		public static final String HEAD_PATH = "head_path"; 	// 群成员头像
		public static final String NAME = "name"; 	// 群成员姓名
		public static final String CERTIFY = "certify"; 	// 群成员认证
		public static final String STATUS = "status"; 	// 当前状态
	}
	
	/**
	 * In t_chat_message, MSG_TYPE is INTEGER and MSG_MIME_TYPE is VARCHAR(20); DIRECTION is TEXT,
	 * while STATUS, IS_READ, PAY_STATUS and LISTENER_STATUS are INTEGER.
	 */
	public static class ChatMessageColumns implements BaseColumns {
		public static final String CURRENT_UID = "current_uid"; 	// 当前登陆用户
		public static final String GROUP_ID = "group_id"; 	// 群ID
		public static final String MSG_ID = "msg_id"; 	// 消息ID
		public static final String MSG_TIME = "msg_time"; 	// 消息时间
		public static final String MSG_TYPE = "msg_type"; 	// 消息类型
		public static final String MSG_MIME_TYPE = "msg_mime_type"; 	// 消息类型
		public static final String MSG_BODY = "msg_body"; 	// 消息内容
		public static final String MSG_JSON = "msg_json"; 	// 消息体内容
		public static final String MSG_URI = "msg_uri"; 	// 消息URI
		public static final String MSG_NAME = "msg_name"; 	// 消息名称
		public static final String PARTICIPANT = "participant"; 	// 参与人
		public static final String NOTICE_TYPE = "notice_type"; 	// 通知类型
		public static final String NOTICE_URI = "notice_uri"; 	// 通知URI
		public static final String STATUS = "status"; 	// 消息状态
		public static final String DIRECTION = "direction"; 	// 信息方向
		public static final String IS_READ = "is_read"; 	// 消息已读
		public static final String PAY_STATUS = "pay_status"; 	// 支付状态
		public static final String LISTENER_STATUS = "listener_status"; 	// 监听状态
	}
	
}
