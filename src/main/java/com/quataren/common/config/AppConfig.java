/*
 * Stores and reads app settings in one private SharedPreferences file named by CFG_FILE, keyed by
 * the string constants declared here. Each typed getter opens that file and returns a fixed
 * default when the key is absent (null, 0f, false or 0). Each setter writes one key with apply(),
 * so the value is visible at once but reaches disk in the background. resetAppConfig puts three
 * question-related keys back to defaults, while clearAll removes every key in the file
 * synchronously. The class holds no state of its own, and every call needs a Context.
 */
package com.quataren.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quataren.common.utils.LogUtil;

public final class AppConfig {
    public static final String APP_START_PICTURE_PATH = "app_start_picture_path";
    public static final String APP_START_COMPANY_NAME = "app_start_company_name";
    /**本地缓存配置文件*/
    public static final String CFG_FILE = "gstone_config";
    /**本地缓存--当前频道*/
    public static final String CURRENT_CHANNEL = "current_channel";
    /**本地缓存--当前通信录*/
    public static final String ADDRESS_BOOK = "address_book";

    /**本地缓存--当前用户最后一次登录服务器时间*/
    public static final String EMLOGIN_LAST_TIME = "emlogin_last_time";
    public static final String REQUEST_GSTONE_CIRCLE_NEW_ERROR = "request_gstone_circle_new_error";
    public static final String REQUEST_GSTONE_CIRCLE_HOT_ERROR = "request_gstone_circle_hot_error";
    public static final String REQUEST_BUDDY_NET_ERROR = "request_buddy_net_error";
    public static final String REQUEST_CHAT_GROUP_ERROR = "request_chat_group_error";
    /**更新通信录缓存*/
    public static final String UPDATE_BUDDY_GROUP = "update_buddy_group";
    public static final String LOGOUT_BY_OTHER="logout_by_other";
    /** 用于退出登录时重置SP配置文件*/
    public static final String RESET_CURRENT_SP = "reset_current_sp";
    /** 用于新的支付流程*/
    public static final boolean IS_USE_NEW_PAYMENT_ACTIVITY = true;
    /** 保存个人信息更新标志*/
    public static final String USER_UPDATE_INFO = "user_update_info";
    /** 问答是否开启免费提问*/
    public static final String FREE_QUESTION_SWITCH = "free_question_switch";
    /** 保存问题回答的类别*/
    public static final String ANSWERQUESTION_TYPE = "answer_quest_type";
    /** ---个人365会员 PRICE ID--- **/
    public static final String PRICE_365_PERSONAL_YEAR ="19";
    /** ---365会员包月 PRICE ID--- **/
    public static final String PRICE_365_PERSONAL_MONTH ="20";
    /** ---企业365会员 PRICE ID--- **/
    public static final String PRICE_365_COMPANY_YEAR ="17";
    /** ---365会员包月 PRICE ID--- **/
    public static final String PRICE_365_COMPANY_MONTH ="18";
    /** 保存是否有新问题*/
    public static final String HAS_NEW_QUESTION = "has_new_question";
    /** 保存未读新问题个数*/
    public static final String NEW_QUESTION_COUNT = "new_question_count";

    /**
     * [ 从配置文件获取String类型参数]
     * @param context
     * @param key
     * @return String
     */
    public static String getAppSettingString(Context context, String key) {
        // The file is looked up again on each call; MODE_PRIVATE keeps it readable only by this
        // app.
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // Returns null when the key was never set, so callers must check for null; a value stored
        // under the same key with another type makes getString throw ClassCastException.
        return appSP.getString(key, null);
    }
    /**
     * [ 生成配置文件String类型参数]
     * @param context
     * @param key
     * @param strValue
     *void
     */
    public static void setAppSettingString(Context context, String key, String strValue) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // apply() updates the in-memory copy before returning, so a getter called right after sees
        // the new value even if the disk write has not finished.
        appSP.edit().putString(key, strValue).apply();
    }
    /**
     * [ 从配置文件获取Float类型参数]
     * @param context
     * @param key
     * @return Float
     */
    public static float getAppSettingFloat(Context context, String key) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // The 0f default means an unset key cannot be told apart from a stored zero.
        return appSP.getFloat(key, 0f);
    }
    /**
     * [ 生成配置文件Float类型参数]
     * @param context
     * @param key
     * @param Value
     * void
     */
    public static void setAppSettingFloat(Context context, String key, Float Value) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // The boxed Float is unboxed for putFloat, so passing null throws NullPointerException;
        // the boolean and int setters below behave the same way.
        appSP.edit().putFloat(key, Value).apply();
    }
    /**
     * [ 从配置文件获取boolean类型参数]
     * @param context
     * @param key
     * @return boolean
     */
    public static boolean getAppSettingBoolean(Context context, String key) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // An unset key reads as false, the same as a stored false.
        return appSP.getBoolean(key, false);
    }
    /**
     * [ 生成配置文件boolean类型参数]
     * @param context
     * @param key
     * @param Value void
     */
    public static void setAppSettingBoolean(Context context, String key, Boolean Value) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        appSP.edit().putBoolean(key, Value).apply();
    }
    /**
     * [ 从配置文件获取int类型参数]
     * @param context
     * @param key
     * @return int
     */
    public static int getAppSettingInt(Context context, String key) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // An unset key reads as 0, so NEW_QUESTION_COUNT gives 0 both before any write and after
        // resetAppConfig.
        return appSP.getInt(key, 0);
    }
    /**
     * [ 生成配置文件int类型参数]
     * @param context
     * @param key
     * @param Value
     *void
     */
    public static void setAppSettingInt(Context context, String key, Integer Value) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        appSP.edit().putInt(key, Value).apply();
    }

    /**
     * 重置配置文件
     * @param context
     */
    public static void resetAppConfig(Context context) {
        // The switch is stored as the string "0", not an int, so it must be read back with
        // getAppSettingString. Each of these three setters applies its own edit, so the three
        // writes are not one atomic change.
        setAppSettingString(context, AppConfig.FREE_QUESTION_SWITCH, "0");
        setAppSettingBoolean(context, AppConfig.HAS_NEW_QUESTION, false);
        setAppSettingInt(context, AppConfig.NEW_QUESTION_COUNT, 0);
    }

    /**
     *    清除所有
     */
    public static void clearAll(Context context) {
        SharedPreferences appSP = context.getSharedPreferences(CFG_FILE, Context.MODE_PRIVATE);
        // commit() writes synchronously, unlike the setters' apply(), so the file is already empty
        // when the log line runs. Every key is removed, including keys that resetAppConfig only
        // resets.
        appSP.edit().clear().commit();
        LogUtil.i("AppConfig", "clearAll");
    }
}
