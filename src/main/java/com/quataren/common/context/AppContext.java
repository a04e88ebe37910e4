/*
 * Keeps the signed-in user and the server environment in static fields shared by the whole
 * process. init rebuilds an AppUser from the JSON stored under the "usr" setting and records the
 * environment. signin replaces the held user and stores its JSON and phone number, and signout
 * clears the field and the stored JSON. The authority checks read flags of the held user directly,
 * so they need init or signin to have set it first.
 */
package com.quataren.common.context;

import android.app.Application;
import android.content.Context;

import com.quataren.common.config.AppConfig;
import com.quataren.common.utils.LogUtil;

/**
 * 应用程序上下文信息管理者
 * 包括账号信息，当前服务器环境管理
 */
public final class AppContext extends Application {
    /**
     * 正式服务器
     */
    public static final int ENV_TYPE_USR = 1;
    /**
     * 测试服务器
     */
    public static final int ENV_TYPE_EXP = 2;
    /**
     * 当前用户信息，记录至配置文件
     */
    public static final String USR_KEY = "usr";
    /**
     * 最近所登录账号，记录至配置文件
     */
    private static final String RECENT_ACCOUNT = "recent";

    /**
     * Null until init finds stored JSON or signin runs, and set back to null by signout.
     */
    private static AppUser usr;            // 用户信息
    /**
     * 0 matches neither ENV_TYPE constant, so getEnvTypeName returns "" until init sets a known
     * value.
     */
    private static int envType = 0;        // 当前服务器环境信息

    private static void loadUserFromLocal(Context context) {
        String json = AppConfig.getAppSettingString(context, USR_KEY);
        // With no stored JSON, usr keeps its value, which is null on first launch, so isLogined
        // reports false.
        if (json != null) {
            // Uses the context constructor so the rebuilt user also gets its preferences handle.
            usr = new AppUser(context);
            usr.paserJsonStr(json);
            LogUtil.e("AppContext", "loadUserFromLocal time:"+System.currentTimeMillis());
        }
    }

    /**
     * application 初始化
     *
     * @param context 应用上下文
     * @param envType 配置环境信息
     */
    public static void init(Context context, int envType) {
        loadUserFromLocal(context);
        AppContext.envType = envType;
    }

    /**
     * 获取当前用户
     *
     * @return 不为null
     */
    public static AppUser getCurrentUser() {
        // When nobody is held, a fresh AppUser with uid 0 is returned, and it is not stored in
        // usr, so changes made to it are not kept.
        return usr == null ? new AppUser() : usr;
    }

    /**
     * 获取当前服务器环境信息
     *
     * @return
     */
    public static int getEnvType() {
        return envType;
    }

    public static String getEnvTypeName() {
        String name = "";
        // For example, envType 2 gives "exp", 1 gives "usr", and any other value, including the
        // initial 0, gives "".
        switch (envType) {
            case ENV_TYPE_EXP:
                name = "exp";
                break;
            case ENV_TYPE_USR:
                name = "usr";
                break;
        }
        return name;
    }

    /**
     * 获取用户类型名称
     *
     * @param userType 用户类型
     * @return
     */
    public static String getUserTypeName(int userType) {
        String name = "";
        // Only types 1 and 2 have labels; any other type, including 0 from a user parsed without
        // that key, gives "".
        switch (userType) {
            case 1:
                name = "律师";
                break;
            case 2:
                name = "会计师";
                break;
        }
        return name;
    }

    /**
     * 获取最近所登录账号
     *
     * @param context
     * @return
     */
    public static String getRecentAccount(Context context) {
        return AppConfig.getAppSettingString(context, RECENT_ACCOUNT);
    }

    /**
     * 当前用户是否已登录
     *
     * @return true已登录
     */
    public static boolean isLogined() {
        if (usr == null) {
            LogUtil.i("appcontext", "usr == null");
            return false;
        } else if (usr.getUid() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 保存当前用户信息
     *
     * @param context context
     */
    public static void saveCurrentUser(Context context) {
        // Serializes the held user rather than an argument, so usr must already be set.
        AppConfig.setAppSettingString(context, USR_KEY, usr.getJsonStr());
    }

    public static void signin(Context context, AppUser user) {
        // Assigned before saving because saveCurrentUser reads the static field, not the
        // parameter.
        usr = user;
        saveCurrentUser(context);
        // Stored under its own key, which signout does not touch, so getRecentAccount still
        // returns this number after signing out.
        AppConfig.setAppSettingString(context, RECENT_ACCOUNT, user.getPn());
    }

    /**
     * 登出，清除已保存的用户记录
     *
     * @param context context
     */
    public static void signout(Context context) {
        usr = null;
        AppConfig.setAppSettingString(context, USR_KEY, null);
    }

    /**
     * check是否开通任一365服务vip
     *
     * @return
     */
    public static boolean is365AdvencedAccount() {
        // True if any one of the four flags is set; for example, only company-year true gives
        // true.
        return usr.isCompany365Month() || usr.isCompany365Year() ||
                usr.isPersonal365Month() || usr.isPersonal365Year();
    }

    /**
     * check 是否有365个人服务权限（包括个人包月和包年）
     *
     * @return
     */
    public static boolean had365PersonalAuthority() {
        return usr.isPersonal365Month() || usr.isPersonal365Year();
    }

    /**
     * check 是否有365企业服务权限（包括企业包月和包年）
     *
     * @return
     */
    public static boolean had365CompanyAuthority() {
        return usr.isCompany365Month() || usr.isCompany365Year();
    }

    /**
     * check 是否有私人专业服务权限
     *
     * @return
     */
    public static boolean hasPersonalServiceAuthourity() {
        return usr.isAuthPersonalService();
    }

    /**
     * check 是否有企业专业服务权限
     *
     * @return
     */
    public static boolean hasCompanyServiceAuthourity() {
        return usr.isAuthCompanyService();
    }


}
