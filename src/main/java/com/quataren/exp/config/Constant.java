/*
 * Shared app-wide values: a single-thread executor for database work, length and count limits,
 * user-ID prefixes, and small integer codes for contact operations, scan sources, friend-request
 * states, review kinds, setting keys and user types.
 */
package com.quataren.exp.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constant {

    //数据库操作用的单线程池
    public static ExecutorService poolDB= Executors.newSingleThreadExecutor();

    //最多显示的消息数量
    public static final int MAX_MSG_DISP_COUNT=99;

    //标题与内容的最大长度
    public static final int MAX_TITLE_LEN=150;
    public static final int MAX_CONTENT_LEN=500;
    public static final String CONVERSATION_ADMIN = "admin";

    //用户ID前缀 此为专家
    public static final String PREFIX_UID_EXP = "e";

    public static final String PREFIX_UID_USER = "u";

    //通讯录与好友相关的操作类型
    public static final int CONTACTS_OPERATION_ADD = 1;
    /**
     * SEND is 0 while ADD is 1, so these codes do not follow declaration order; compare them by
     * name.
     */
    public static final int CONTACTS_OPERATION_SEND = 0;

    public static final int CONTACTS_OPERATION_INVITE = 2;
    //删除操作
    public static final int CONTACTS_OPERATION_DELETE = 3;
    /**
     * Codes 0 to 4 are all distinct, so one int can carry any of these operations.
     */
    public static final int CONTACTS_OPERATION_PASS = 4;


    //私聊界面关闭广播涉及地址
    public static final String COLSE_CHATACTIVITY = "close_chatactivity";

    //扫描相关字段
    public static final int SCAN_SOURCE_CHAT = 1;
    public static final int SCAN_SOURCE_TENDER = 2;
    public static final int SCAN_SOURCE_BID = 3;
    public static final int SCAN_SOURCE_EXP = 4;
    public static final int SCAN_SOURCE_DOC = 5;

    //用户好友申请相关字段
    public static final int NEWFRIEND_ACCEPT = 0;
    public static final int NEWFRIEND_ADDING = 1;
    //通讯录表示已添加
    public static final int NEWFRIEND_ADDED = 2;
    /**
     * Friend-request states take the distinct values 0 to 3.
     */
    public static final int NEWFRIEND_ACCEPTED = 3;

    //输入分类的 评审类型字段
    public static final int REVIEW_TENDER=1;
    public static final int REVIEW_BID=2;
    public static final int REVIEW_PACT=3;
    public static final int REVIEW_DOC=4;

    //设置相关的的值
    public static final String SETTING_IS_RENDER="setting_render";
    public static final String SETTING_IS_ONLINE_CONSULT="setting_online_consult";
    public static final String SETTING_IS_ACCEPT_FREE_QUESTION="setting_accept_free_question";
    //用户类型，用于判断律师与会计师
    public static final int USR_TYPE_LAWYER=1;//律师
    public static final int USR_TYPE_ACCOUNTANT=2;//会计师
    /**
     * Unlike the lawyer and accountant types, this value marks a client.
     */
    public static final int USR_TYPE_SPONSOR=3;//委托人

}
