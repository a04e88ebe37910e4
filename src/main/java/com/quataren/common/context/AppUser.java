/*
 * Holds one user's account data and service flags and converts them to and from a flat JSON
 * string. getJsonStr writes the persisted fields under fixed keys, and paserJsonStr reads the same
 * keys back, so AppContext can store the user as one setting string and rebuild it at start. Some
 * setters keep derived state: the name is filled from the phone number when it is empty, and the
 * grade and service-authority setters also update havePrivateLawyerService. Parsing assigns fields
 * directly, so none of these derived rules run on load.
 */
package com.quataren.common.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quataren.common.utils.TextUtil;

import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUser {
    /**
     * These key strings are shared by getJsonStr and paserJsonStr; changing one means strings
     * saved under the old key load that field as its default.
     */
    private static final String KEY_CALLING_CODE = "calling_code";
    private static final String KEY_CARD_ID = "card_id";
    private static final String KEY_GRADE = "grade";
    private static final String KEY_NAME = "name";
    private static final String KEY_PAY_PWD = "pay_pwd";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_URI = "uri";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER_TYPE = "user_type";

    // 是否创建365个人包月账户
    private static final String KEY_IS_365_PERSONAL_MONTH = "is_365_personal_month";
    // 是否创建365个人包年账户
    private static final String KEY_IS_365_PERSONAL_YEAR = "is_365_personal_year";
    // 是否创建365企业包月账户
    private static final String KEY_IS_365_COMPANY_MONTH = "is_365_company_month";
    // 是否创建365企业包年账户
    private static final String KEY_IS_365_COMPANY_YEAR = "is_365_company_year";

    //是否是第一次登录
    private static final String KEY_IS_FIRST_LOGIN = "is_first_login";
    // 是否是第三方登录
    private static final String KEY_IS_THIRD_LOGIN = "is_third_login";

    //是否拥有私人律师服务权限
    private static final String KEY_HAVE_PRIVATE_LAWYER_SERVICRE = "have_private_sawyer_service";

    //记录是否已提交认证
    private static final String KEY_AUTH_STATUS = "key_auth_status";

    //头像地址
    private static final String KEY_AVATAR_PATH = "key_avatar_path";

    //营业执照绝对路径
    private  String compPic;
    //公司名称
    private  String conmpName;
    /**
     * Like compPic, conmpName, fid, doo, session, ida and companyName, this field is not written
     * by getJsonStr, so it exists only in memory and is lost when the user is saved and reloaded.
     */
    private  String idf;
    //文件id
    private  String fid;
    //文件存放路径
    private  String doo;
    private  String session;
    //用户id
    private  String ida;

    //是否已经开通私人基本服务权限
    private static final String KEY_AUTH_PERSONAL_SERVICE = "key_auth_personal_service";
    //是否已经开通企业基本服务权限
    private static final String KEY_AUTH_COMPANY_SERVICE = "key_auth_company_service";

    //公司名称
    private String companyName;

    /**
     * Name of the preferences file opened in private mode by the context constructor.
     */
    private static final String APP_USER = "gstone_user";

    private String callingCode; // 国别码
    private String cardId;      // 身份证号
    private int grade;          // 服务等级
    private String name;        // 姓名
    private int payPwd;         // 支付密码
    private String phoneNumber; // 手机号
    private String token;       // Token
    private int uid;            // uid
    private String uri;         // 用户头像URI
    // 用户类型
    // 1---律师
    // 2---会计师
    private int userType;

    private String avatarPath;

    private boolean isPersonal365Month = false;
    private boolean isPersonal365Year = false;
    private boolean isCompany365Month = false;
    private boolean isCompany365Year = false;
    private boolean isThirdLogin = false;
    private boolean havePrivateLawyerService = false;

    // 认证状态，2:认证成功
    public int authStatus = -1;

    private boolean isfirstLogin;
    private Context context;
    private SharedPreferences preferences;


    /**
     * Leaves context and preferences null; AppContext uses this form for the placeholder user it
     * returns when nobody is signed in.
     */
    public AppUser(){}

    public AppUser(Context context) {
        this.context = context;
        // Needs a non-null context, since getSharedPreferences is called on it immediately.
        preferences = this.context.getSharedPreferences(APP_USER, Context.MODE_PRIVATE);
    }

    public String getCompPic() {
        return compPic;
    }

    public void setCompPic(String compPic) {
        this.compPic = compPic;
    }

    public String getConmpName() {
        return conmpName;
    }

    public void setConmpName(String conmpName) {
        this.conmpName = conmpName;
    }

    public String getIdf() {
        return idf;
    }

    public void setIdf(String idf) {
        this.idf = idf;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDoo() {
        return doo;
    }

    public void setDoo(String doo) {
        this.doo = doo;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getIda() {
        return ida;
    }

    public void setIda(String ida) {
        this.ida = ida;
    }

    public boolean isAuthPersonalService() {
        return authPersonalService;
    }

    public void setAuthPersonalService(boolean authPersonalService) {
        this.authPersonalService = authPersonalService;
        // Enabling either service sets havePrivateLawyerService, but disabling leaves it as it
        // was; for example, setAuthPersonalService(true) and then setAuthPersonalService(false)
        // keep the flag true.
        if (authPersonalService)
            havePrivateLawyerService = true;
    }

    public boolean isAuthCompanyService() {
        return authCompanyService;
    }

    public void setAuthCompanyService(boolean authCompanyService) {
        this.authCompanyService = authCompanyService;
        if (authCompanyService)
            havePrivateLawyerService = true;
    }

    /**
     * Both default to false and are persisted under the KEY_AUTH_PERSONAL_SERVICE and
     * KEY_AUTH_COMPANY_SERVICE keys.
     */
    private boolean authPersonalService;
    private boolean authCompanyService;

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public boolean isHavePrivateLawyerService() {
        return havePrivateLawyerService;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setHavePrivateLawyerService(boolean havePrivateLawyerService) {
        this.havePrivateLawyerService = havePrivateLawyerService;
    }

    public boolean isThirdLogin() {
        return isThirdLogin;
    }

    public void setThirdLogin(boolean isThirdLogin) {
        this.isThirdLogin = isThirdLogin;
    }

    public boolean isIsfirstLogin() {
        return isfirstLogin;
    }

    public void setIsfirstLogin(boolean isfirstLogin) {
        this.isfirstLogin = isfirstLogin;
    }

    public boolean isPersonal365Month() {
        return isPersonal365Month;
    }

    public void setPersonal365Month(boolean isPersonal365Month) {
        this.isPersonal365Month = isPersonal365Month;
    }

    public boolean isPersonal365Year() {
        return isPersonal365Year;
    }

    public void setPersonal365Year(boolean isPersonal365Year) {
        this.isPersonal365Year = isPersonal365Year;
    }

    public boolean isCompany365Month() {
        return isCompany365Month;
    }

    public void setCompany365Month(boolean isCompany365Month) {
        this.isCompany365Month = isCompany365Month;
    }

    public boolean isCompany365Year() {
        return isCompany365Year;
    }

    public void setCompany365Year(boolean isCompany365Year) {
        this.isCompany365Year = isCompany365Year;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserTypeName() {
        return AppContext.getUserTypeName(this.userType);
    }

    public int getPayPwd() {
        return payPwd;
    }

    public void setPayPwd(int payPwd) {
        this.payPwd = payPwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUri() {
        // A null uri is reported as ""; getPn does the same for the phone number, so AppContext
        // records "" as the recent account for a user without one.
        return uri == null ? "" : uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPn() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public void setPn(String pn) {
        this.phoneNumber = pn;
        // checkName runs after the assignment so a missing name can be derived from the new
        // number.
        checkName();
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
        // Clearing the name does not stick when an 11-character number is present; for example,
        // setName("") with such a number stores the masked number instead.
        checkName();
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
        // Each call overwrites the flag: grade 21 sets true and any other grade sets false, even
        // if a service setter set it true earlier. The order of setGrade and the service setters
        // therefore decides the final value.
        setHavePrivateLawyerService(grade == 21);
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public void setCallingCode(String callingCode) {
        this.callingCode = callingCode;
    }

    /**
     * 获取认证状态
     * 2:认证成功
     *
     * @return
     */
    public int getAuthStatus() {
        return authStatus;
    }

    /**
     * 设置认证状态
     *
     * @param status 2:认证成功
     */
    public void setAuthStatus(int status) {
        this.authStatus = status;
    }

    /**
     * check当前是否有姓名，没有就根据手机号生成姓名
     */
    private void checkName() {
        if (TextUtils.isEmpty(name)) {
            // Only exactly 11 characters qualify; a null, 10-character or 12-character number
            // leaves the name empty.
            if (phoneNumber != null && 11 == phoneNumber.length()) {

                name = TextUtil.maskPhoneNumber(phoneNumber);
            }
        }
    }

    public String getJsonStr() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_CALLING_CODE, callingCode);
        map.put(KEY_CARD_ID, cardId);
        map.put(KEY_GRADE, grade);
        map.put(KEY_NAME, name);
        map.put(KEY_PAY_PWD, payPwd);
        map.put(KEY_PHONE_NUMBER, phoneNumber);
        map.put(KEY_TOKEN, token);
        map.put(KEY_UID, uid);
        map.put(KEY_URI, uri);
        map.put(KEY_USER_TYPE, userType);
        map.put(KEY_IS_FIRST_LOGIN, isfirstLogin);
        map.put(KEY_IS_365_COMPANY_MONTH, isCompany365Month);
        map.put(KEY_IS_365_COMPANY_YEAR, isCompany365Year);
        map.put(KEY_IS_365_PERSONAL_MONTH, isPersonal365Month);
        map.put(KEY_IS_365_PERSONAL_YEAR, isPersonal365Year);
        map.put(KEY_IS_THIRD_LOGIN, isThirdLogin);
        map.put(KEY_HAVE_PRIVATE_LAWYER_SERVICRE, havePrivateLawyerService);
        map.put(KEY_AUTH_STATUS, authStatus);
        map.put(KEY_AVATAR_PATH, avatarPath);
        map.put(KEY_AUTH_COMPANY_SERVICE,authCompanyService);
        map.put(KEY_AUTH_PERSONAL_SERVICE,authPersonalService);
        // Drops entries whose value is null, so unset strings produce no key at all; the boxed
        // ints and booleans are never null and are always written.
        map.values().removeAll(Collections.singleton(null));
        JSONObject jsonObj = new JSONObject(map);
        return jsonObj.toString();
    }

    public void paserJsonStr(String jsonStr) {
        // Null input leaves every field unchanged.
        if (jsonStr != null) {
            JSONObject jsonObj;
            try {
                // Only this constructor can throw, because the opt calls return defaults instead.
                // On malformed input the exception comes before any assignment, so the object
                // keeps its previous values.
                jsonObj = new JSONObject(jsonStr);
                // A missing key reads as "" rather than null, so a cardId that was null when saved
                // comes back as "".
                this.callingCode = jsonObj.optString(KEY_CALLING_CODE);
                this.cardId = jsonObj.optString(KEY_CARD_ID);
                this.grade = jsonObj.optInt(KEY_GRADE);
                this.name = jsonObj.optString(KEY_NAME);
                this.payPwd = jsonObj.optInt(KEY_PAY_PWD);
                this.phoneNumber = jsonObj.optString(KEY_PHONE_NUMBER);
                this.token = jsonObj.optString(KEY_TOKEN);
                this.uri = jsonObj.optString(KEY_URI);
                this.uid = jsonObj.optInt(KEY_UID);
                this.userType = jsonObj.optInt(KEY_USER_TYPE);
                this.isfirstLogin = jsonObj.optBoolean(KEY_IS_FIRST_LOGIN);
                this.isCompany365Month = jsonObj.optBoolean(KEY_IS_365_COMPANY_MONTH);
                this.isCompany365Year = jsonObj.optBoolean(KEY_IS_365_COMPANY_YEAR);
                this.isPersonal365Month = jsonObj.optBoolean(KEY_IS_365_PERSONAL_MONTH);
                this.isPersonal365Year = jsonObj.optBoolean(KEY_IS_365_PERSONAL_YEAR);
                this.isThirdLogin = jsonObj.optBoolean(KEY_IS_THIRD_LOGIN);
                // Read as stored rather than recomputed from grade or the service flags.
                this.havePrivateLawyerService = jsonObj.optBoolean(KEY_HAVE_PRIVATE_LAWYER_SERVICRE);
                // A missing key gives 0, not the field's initial -1; isCertified is false for both
                // values.
                this.authStatus = jsonObj.optInt(KEY_AUTH_STATUS);
                this.avatarPath = jsonObj.optString(KEY_AVATAR_PATH);
                this.authCompanyService = jsonObj.optBoolean(KEY_AUTH_COMPANY_SERVICE);
                this.authPersonalService = jsonObj.optBoolean(KEY_AUTH_PERSONAL_SERVICE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void clear() {
        // Resets only these three fields to ""; uid, token and every flag keep their values, so
        // AppContext.isLogined still reports a logged-in user after clear.
        this.name = "";
        this.avatarPath = "";
        this.companyName="";

    }

    public boolean isCertified() {
        // Only status 2 counts as certified; the initial -1, the 0 from a missing key and every
        // other value give false.
        return getAuthStatus() == 2;
    }
}
