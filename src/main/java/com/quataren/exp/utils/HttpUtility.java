/*
 * Static helpers that call the app server: they request SMS or voice verification codes, check for
 * an app update and show an upgrade dialog, create chat groups and open the group chat screen, and
 * log in to the chat service. Requests go through HttpManager with IJSONCallback handlers, and
 * results appear only on success, since every failure callback here is empty. The group-creation
 * helpers follow one pattern: they post a member list "ml" and a type "t", and take a reply code
 * "c" of 1000 with a positive group id "gi" as success. Two of them also add the new group to
 * MainActivity's static CHAT_GROUP_LIST and CHAT_GROUP_IDS_SET.
 */
package com.quataren.exp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.GStoneAuthProvider;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.service.UpdateService;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.UpgradeDialog;
import com.quataren.exp.R;
import com.quataren.exp.activity.MainActivity;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.gstonechat.GStoneChatCallback;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtility {
    /**
     * One AsyncHttpClient shared by the whole process; the static block below sets its user agent
     * before getClient can return it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        setUserAgent(client);
    }

    /**
     * Builds a user agent of five slash-separated parts: "exp", the fixed version 1.0.0, the
     * kernel version from os.version, the device model and the device serial, for example
     * exp/1.0.0/3.10.0/ModelX/SERIAL1. Only the client passed in is changed.
     */
    public static void setUserAgent(AsyncHttpClient client) {
        StringBuilder userAgent=new StringBuilder();
        userAgent.append("exp");
        userAgent.append("/");
        userAgent.append("1.0.0");
        userAgent.append("/");
        userAgent.append(System.getProperty("os.version"));
        userAgent.append("/");
        userAgent.append(Build.MODEL);
        userAgent.append("/");
        userAgent.append(Build.SERIAL);
        client.setUserAgent(userAgent.toString());
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Returns a new client with the same user agent, for callers that need their own instance
     * instead of the shared one.
     */
    public static AsyncHttpClient createClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        setUserAgent(client);
        return client;
    }

    /**
     * 请求发送短信或语音验证码
     *
     * @param type    验证码类型，1为语音
     * @param ac      国际区号
     * @param number  手机号
     * @param context context
     * @param isicon
     */
    public static void getSMVerifyCode(Integer type, String ac, String number, final Context context, boolean isicon) {
        String url = null;
        // The area code goes into a query string, where a raw plus would be read as a space, so
        // the plus is percent-encoded: "+86" becomes "%2B86" and "+1" becomes "%2B1". A code
        // without a plus is left unchanged, and a null or empty code skips this step.
        if (!Tools.isEmpty(ac)) {
            if (ac.contains("+86"))
                ac = "%2B86";
            else if (ac.startsWith("+"))
                ac = ac.replace("+", "%2B");
        }


        // The token is a MAC over the phone number, URL-encoded for the query. If generating it
        // throws, token stays null and string concatenation puts the text null in the URL. If only
        // the encoding throws, the unencoded MAC string is sent.
        GStoneAuthProvider AuthProvider = new GStoneAuthProvider("", "");
        String token = null;
        try {
            token = AuthProvider.generateMacString2(number);
            token = URLEncoder.encode(token, "utf-8");
            token = token.trim();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // With a type, the URL carries t. Without one, ac is added only when it is non-null. Every
        // combination assigns url, so a request is always sent.
        if (null != type && !"".equals(type)) {
            url = "http://app.server.example/comm/Verify.do" + "?"
                    + "v=" + "1.0.0" + "&pn=" + number + "&ac=" + ac + "&t=" + type + "&token=" + token;
        } else if (null == type && ac !=null) {
            url = "http://app.server.example/comm/Verify.do" + "?"
                    + "v=" + "1.0.0" + "&pn=" + number + "&ac=" + ac + "&token=" + token;
        } else if (null == type && ac ==null) {
            url = "http://app.server.example/comm/Verify.do" + "?"
                    + "v=" + "1.0.0" + "&pn=" + number + "&token=" + token;
        }

        String str = "";
        // Type 1 picks the voice-call message; any other value, including null, picks the SMS
        // message. The text is copied into a final local so the callback can use it.
        if (null != type && type == 1) {
            str = "验证码将通过来电语音告知您";
        } else {
            str = "短信验证码已发送,请您注意查收";
        }

        final String s = str;
        try {
            HttpManager.getInstance().getNoAuth(context, url, new IJSONCallback() {

                @Override
                public void onFailure(int response, String msg) {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    // The toast appears only on a successful reply; a failed request shows
                    // nothing.
                    ToastUtils.makeText(context, s, Toast.LENGTH_SHORT);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkUpdate(final boolean isHandleNoMsg, final Context mContext, final FragmentManager fragmentManager) {
        String url = null;
        int type = 0;
        int mod = 13;
        url = "http://app.server.example/comm/Update.do"
                + "?v=" + "1.0.0" + "&t=" + type + "&m=" + mod;
        Log.i("Tag", "url-checkUpdate->" + url);
        try {
            // The reply is read for v (server version), iu ("1" when an upgrade applies), u
            // (download URL) and n (notes shown in the dialog).
            HttpManager.getInstance().get(mContext, url, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i("Tag", "yq-->response" + response.toString());
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putString("version", response.getString("v"));
                        bundle.putInt("is_force", response.getInt("f"));
                        bundle.putString("url", response.getString("u"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String jversion;//版本名
                        String update;//是否需要升级，"1"为需要
                        String newVersion;
                        final String appName;
                        final String url;
                        // A missing v, iu or u field throws JSONException here, which ends the
                        // handler without showing any dialog.
                        jversion = response.getString("v");
                        update = response.getString("iu");
                        // mContext must be an Activity, because the cast, getString and
                        // startService depend on it. Any other Context throws ClassCastException,
                        // the catch below swallows it, and no dialog appears.
                        Activity activity = (Activity) mContext;
                        appName = activity.getString(R.string.app_name);
                        url = response.getString("u");
                        Log.i("Tag", "yq-->response" + url);
                        // The installed version name, which is compared with the server's v below.
                        newVersion = SysUtils.getAppVersionName(mContext);
                        Log.i("Tag", "yq-->response" + newVersion);
                        UpgradeDialog updateDialog = new UpgradeDialog();
                        // Tapping OK starts UpdateService and passes it the app name and the
                        // download URL as extras.
                        updateDialog.setOnOKClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, UpdateService.class);
                                intent.putExtra("Key_App_Name", appName);
                                intent.putExtra("Key_Down_Url", url);
                                activity.startService(intent);
                            }
                        });

                        // 判断是否手动检查
                        if (isHandleNoMsg) {
                            // 需要升级
                            if (!jversion.equals(newVersion) && update.equals("1")) {
                                // An upgrade is offered when the versions differ as strings and iu
                                // is "1". The test is inequality, not ordering, so server "1.2.0"
                                // against installed "1.3.0" also qualifies. The dialog receives
                                // the version and the notes from n.
                                Bundle args = new Bundle();
                                args.putString("ver", jversion);
                                args.putString("text", response.getString("n"));
                                updateDialog.setArguments(args);
                                updateDialog.show(fragmentManager, "upgrade");
                            } else {

                                // Only a manual check (isHandleNoMsg true) tells the user that no
                                // upgrade is needed.
                                new AlertDialog.Builder(mContext)
                                        .setTitle("升级提示")
                                        .setMessage("已经是最新版本")
                                        .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .show();
                            }
                        } else {
                            // On an automatic check the condition is the same, but nothing is
                            // shown when it fails.
                            if (!jversion.equals(newVersion) && update.equals("1")) {
                                Bundle args = new Bundle();
                                args.putString("ver", jversion);
                                args.putString("text", response.getString("n"));
                                updateDialog.setArguments(args);
                                updateDialog.show(fragmentManager, "upgrade");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int response, String msg) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //创建聊天
    public static void getGroupDataAndChat(final Activity activity, ArrayList<String> mlist, String sName) {
        // Posts type 99 with the given ids as the ml array to the configured group-creation URL.
        // On code 1000 with a positive gi it opens the group chat; any other reply does nothing.
        String url = Config.getCreateGroupUrl();
        try {
            JSONObject params = new JSONObject();
            params.put("t", 99);
            JSONArray arr = new JSONArray();
            for (int i = 0; i < mlist.size(); i++) {
                arr.put(mlist.get(i));
            }
            params.put("ml", arr);
            HttpManager.getInstance().post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    Log.i("创建问题", "" + obj);
                    // optInt and optLong return 0 for missing fields, so a reply without c or gi
                    // never leads to navigation.
                    if (obj.optInt("c") == 1000) {
                        long groupId = obj.optLong("gi");
                        Log.v("groupId", String.valueOf(groupId));
                        if (groupId > 0) {
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(groupId));
                        }
                    }
                }

                @Override
                public void onFailure(int response, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建群组并跳转到聊天页面
     *
     * @param activity     activity activity
     * @param currentMid   currentMid 用户sid
     * @param expId        expId 专家id
     * @param serviceTitle serviceTitle 服务说明内容
     * @param contact      contact contactInfo
     */
    public static void getGroupDataAndChat(final Activity activity, String currentMid,
                                           String expId, final String serviceTitle, final ContactInfo contact) {
        String url = "";
        try {
            JSONObject params = new JSONObject();
            url = "http://app.server.example/exp/CreateGroup.do" + "?v=" + "1.0.0";
            ArrayList<String> list = new ArrayList<>();
            list.add(currentMid);
            list.add(expId);
            JSONArray jArray = new JSONArray(list);
            params.put("ml", jArray);
            params.put("t", 99);
            HttpManager.getInstance().post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    if (obj.optInt("c") == 1000) {
                        long gId = obj.optLong("gi");
                        boolean isEquals = false;
                        // Scans the cached group list for the returned id. The loop does not stop
                        // at a match, but the flag only has to turn true once.
                        for (ChatGroupInfo g : MainActivity.CHAT_GROUP_LIST) {
                            if (g.getGroupId().equals(String.valueOf(gId))) {
                                isEquals = true;
                            }
                        }

                        // A group not yet cached is inserted at index 0. Its members are the
                        // contact and the current user, its owner is the current user and its
                        // group type is 1. Its id is also added to CHAT_GROUP_IDS_SET, which keeps
                        // the list and the set in step.
                        if (!isEquals) {
                            //添加新的群组信息
                            ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
                            //需要，群组ID
                            chatGroupInfo.setGroupId(String.valueOf(gId));
                            //需要群组下所有用户信息
                            ArrayList<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
                            MemberInfo memberInfo = new MemberInfo();
                            memberInfo.setHeadPath(contact.getHeadPath());
                            memberInfo.setMid(contact.getUsr_uri());
                            memberInfo.setName(contact.getName());
                            memberInfo.setType(contact.getType());

                            MemberInfo memberInfo1 = new MemberInfo();
                            AppUser appUser = AppContext.getCurrentUser();

                            memberInfo1.setHeadPath(appUser.getAvatarPath());
                            memberInfo1.setMid(appUser.getUri());
                            memberInfo1.setName(appUser.getName());
                            memberInfo1.setType(appUser.getUserType());


                            memberInfoList.add(memberInfo);
                            memberInfoList.add(memberInfo1);

                            chatGroupInfo.setAllMembers(memberInfoList);
                            // Called only after the member list has been set on the group.
                            chatGroupInfo.convertMemberListToMembersJson();
                            //群主
                            chatGroupInfo.setOwnerId(appUser.getUri());
                            //群组类型;是1
                            chatGroupInfo.setGroupType(1);
                            MainActivity.CHAT_GROUP_LIST.add(0, chatGroupInfo);
                            MainActivity.CHAT_GROUP_IDS_SET.add(chatGroupInfo.getGroupId());
                        }

                        // Navigation requires a positive group id.
                        if (gId > 0) {
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(gId));
                        }
                    }
                }

                @Override
                public void onFailure(int response, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a group of type 4 whose only member is the current user. If the group is new, it is
     * cached under the on_duty name, and its chat is then opened. The success handling matches the
     * contact variant above except for the member list, the type and the group name.
     */
    public static void createClientChat(final Activity activity) {
        String url = "";
        try {
            JSONObject params = new JSONObject();
            url = "http://app.server.example/exp/CreateGroup.do" + "?v=" + "1.0.0";
            ArrayList<String> list = new ArrayList<>();
            // AppContext.getCurrentUser must return a logged-in user, because its URI is the only
            // member sent.
            AppUser appUser = AppContext.getCurrentUser();
            list.add(appUser.getUri());
            JSONArray jArray = new JSONArray(list);
            params.put("ml", jArray);
            params.put("t", 4);
            HttpManager.getInstance().post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    if (obj.optInt("c") == 1000) {
                        long gId = obj.optLong("gi");
                        boolean isEquals = false;
                        for (ChatGroupInfo g : MainActivity.CHAT_GROUP_LIST) {
                            if (g.getGroupId().equals(String.valueOf(gId))) {
                                isEquals = true;
                            }
                        }

                        if (!isEquals) {
                            //添加新的群组信息
                            ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
                            //需要，群组ID
                            chatGroupInfo.setGroupId(String.valueOf(gId));
                            //需要群组下所有用户信息
                            ArrayList<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
                            MemberInfo memberInfo1 = new MemberInfo();
                            AppUser appUser = AppContext.getCurrentUser();

                            memberInfo1.setHeadPath(appUser.getAvatarPath());
                            memberInfo1.setMid(appUser.getUri());
                            memberInfo1.setName(appUser.getName());
                            memberInfo1.setType(appUser.getUserType());

                            memberInfoList.add(memberInfo1);

                            chatGroupInfo.setAllMembers(memberInfoList);
                            chatGroupInfo.convertMemberListToMembersJson();
                            // The cached entry takes the localized on_duty name from the
                            // activity's resources.
                            chatGroupInfo.setGroupName(activity.getResources().getString(R.string.on_duty));
                            //群主
                            chatGroupInfo.setOwnerId(appUser.getUri());
                            //群组类型;是4
                            chatGroupInfo.setGroupType(4);
                            MainActivity.CHAT_GROUP_LIST.add(0, chatGroupInfo);
                            MainActivity.CHAT_GROUP_IDS_SET.add(chatGroupInfo.getGroupId());
                        }

                        if (gId > 0) {
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(gId));
                        }
                    }
                }

                @Override
                public void onFailure(int response, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建群组并跳转到聊天页面
     *
     * @param activity     activity activity
     * @param currentMid   currentMid 用户sid
     * @param expId        expId 专家id
     * @param serviceTitle serviceTitle 服务说明内容
     */
    public static void getGroupDataAndChat(final Activity activity, int currentMid, int expId, final String serviceTitle) {
        try {
            JSONObject params = new JSONObject();
            String url = "http://app.server.example/exp/CreateGroup.do" + "?v=" + "1.0.0";
            ArrayList<String> mlist = new ArrayList<>();
            // Member ids are built from integers. A currentMid of -1 uses the current user's URI;
            // any other value gives "u" plus the id. The expert is always "e" plus expId. For
            // currentMid 42 and expId 7 the list is ["u42", "e7"].
            if (currentMid == -1) {
                AppUser appUser = AppContext.getCurrentUser();
                mlist.add(appUser.getUri());
            } else {
                mlist.add("u" + currentMid);
            }
            mlist.add("e" + expId);
            JSONArray jArray = new JSONArray(mlist);
            params.put("ml", jArray);
            params.put("t", 99);
            final String content;
            // A non-empty serviceTitle gives a greeting that names the purchased service, and null
            // or empty gives a plain greeting. The text is fixed here so the callback can use it.
            if (serviceTitle != null && !serviceTitle.equals(""))
                content = "您好，我购买了您的" + serviceTitle + "服务";
            else
                content = "您好！";
            HttpManager.getInstance().post(activity, url, params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    if (obj.optInt("c") == 1000) {
                        long groupId = obj.optLong("gi");
                        if (groupId > 0) {
                            // This variant does not send the message. It builds a text message
                            // with the sender's name in attribute nm and passes it to the chat
                            // screen along with the group id. It does not touch the cached group
                            // list.
                            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            AppUser appUser = AppContext.getCurrentUser();
                            message.setAttribute("nm", appUser.getName());
                            TextMessageBody txtBody = new TextMessageBody(content);
                            // 设置消息body
                            message.addBody(txtBody);
                            IntentUtils.goGroupChatActivity(activity, String.valueOf(groupId), message);
                        }
                    }
                }

                @Override
                public void onFailure(int response, String msg) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void LoginEM(Context context, String muserid, String muserpassword) {
        // The chat service receives the MD5 of the given password, not the password itself.
        String upwdMd5 = Utility.getStrMD5(muserpassword);
        GStoneChatLib.getInstance().login(muserid, upwdMd5, new GStoneChatCallback() {
            @Override
            public void onSuccess() {
                // Only a successful login stores the current time in milliseconds under
                // emlogin_last_time in the app settings; a failure is only logged.
                AppConfig.setAppSettingString(context, "emlogin_last_time", String.valueOf(System.currentTimeMillis()));
                Log.v("login_EM", "OK");
            }

            @Override
            public void onFail() {
                Log.v("login_EM", "failed");
            }
        });
    }
}
