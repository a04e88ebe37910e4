/*
 * Reports message statistics to the server. For a message, it posts the "mi" id, the current time,
 * the network type and the last-login setting in one JSON request. The id overload first looks the
 * message up through EMChatManager and does nothing when the id is empty or unknown.
 */
package com.quataren.gstonechat.util;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushUtil {
    /**
     * 根据app的信息，构造一个统计的消息，发送到服务器
     */
    public static void pushStatistics(Context context, String msgid) {
        if (!TextUtils.isEmpty(msgid)) {
            EMMessage stateMessage = EMChatManager.getInstance().getMessage(msgid);
            if (stateMessage != null)
                pushStatistics(context, stateMessage);
        }
    }

    public static void pushStatistics(Context context, EMMessage msg) {
        // When no network type is reported, nothing is built or sent.
        String netInfo = AndroidUtil.getCurrentNetType(context);
        if (!TextUtils.isEmpty(netInfo)) {
            try {
                JSONObject postData = new JSONObject();

                // Body shape: {"data":[{"msgId":..,"t":..,"connType":..,"lt":..}]}, always a
                // one-element array.
                JSONArray data = new JSONArray();
                JSONObject stateInfo = new JSONObject();

                //msgUID
                String msgid = msg.getStringAttribute("mi", "");
                // msgId is an empty string when the message has no "mi" attribute.
                stateInfo.put("msgId", msgid);
                //发送时间
                stateInfo.put("t", System.currentTimeMillis());
                //连接方式
                stateInfo.put("connType", netInfo);
                //登录时间
                stateInfo.put("lt", AppConfig.getAppSettingString(context, "emlogin_last_time"));
                data.put(stateInfo);
                postData.put("data", data);

                // Both callbacks ignore the outcome, so a failed post is neither retried nor
                // reported.
                HttpManager.getInstance().postWithNoToast(context, Config.getPushStatUrl(), postData, new IJSONCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        //不做处理
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {


                    }
                });
            } catch (Exception e) {

                // JSON or request errors are only printed, and the caller never sees them.
                e.printStackTrace();
            }
        }
    }
}
