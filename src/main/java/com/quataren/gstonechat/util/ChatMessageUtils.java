/*
 * Builds outgoing group-chat text messages tagged with the current user's name, and converts
 * messages to and from the JSON shape exchanged with the server: target, msg and ext. Custom
 * attributes travel in ext; toJSONObject reads them from the message and createEMMessageFromJSON
 * writes them back, keeping int and boolean types. An "mi" attribute becomes the message id in
 * setMessageReadAndStatus.
 */
package com.quataren.gstonechat.util;

import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.context.AppContext;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageUtils {

    /**
     * 构造一条文本消息
     */
    public static EMMessage makeTextMessage(String content) {
        EMMessage textMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        textMsg.setChatType(EMMessage.ChatType.GroupChat);
        textMsg.setAttribute("nm", AppContext.getCurrentUser().getName());
        TextMessageBody body = new TextMessageBody(content);
        textMsg.addBody(body);

        return textMsg;
    }

    /**
     * 构造一条系统消息
     */
    public static EMMessage makeSystemMessage(String content) {
        EMMessage textMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);

        // A fresh UUID in "mi" identifies this message to the server and to
        // setMessageReadAndStatus; the message's own id is not changed here.
        String msgId = UUID.randomUUID().toString();
        textMsg.setAttribute("mi", msgId);

        textMsg.setChatType(EMMessage.ChatType.GroupChat);
        textMsg.setAttribute("mt", 20);
        textMsg.setAttribute("nm", AppContext.getCurrentUser().getName());
        TextMessageBody body = new TextMessageBody(content);
        textMsg.addBody(body);

        return textMsg;
    }

    /**
     * 将EMMessage的消息内容，转换为服务端需要的消息格式:
     * 包含target，msg，ext
     */
    public static JSONObject toJSONObject(EMMessage message) throws JSONException, NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        JSONObject jsonObj = new JSONObject();

        // 设置消息发送目标,群组ID
        JSONArray msgTarget = new JSONArray();
        msgTarget.put(message.getTo());// 群成员之间，TO是环信群组Id
        jsonObj.put("target", msgTarget);

        // 设置消息体
        JSONObject msgObj = new JSONObject();
        // Only text messages get a body; for any other type msg is sent as an empty object.
        if (EMMessage.Type.TXT == message.getType()) {
            TextMessageBody body = (TextMessageBody) message.getBody();
            msgObj.put("type", "txt");
            msgObj.put("msg", body.getMessage());
        }

        // 通过反射读取EMMessage的附加属性
        JSONObject attrObj = new JSONObject();
        // The attributes are read from the declared field by reflection; if the field is absent
        // this throws NoSuchFieldException to the caller.
        Field f = EMMessage.class.getDeclaredField("attributes");
        f.setAccessible(true);

        Object o = f.get(message);

        @SuppressWarnings("unchecked")
        Hashtable<String, Object> attributes = (Hashtable<String, Object>) o;

        // Example: a message from makeSystemMessage yields ext with mi, mt 20 and nm, each value
        // passed through unchanged.
        if (!attributes.isEmpty()) {

            Iterator<?> iterator = attributes.keySet().iterator(); // key set

            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Object value = attributes.get(key);
                attrObj.put(key, value);
            }
        }

        jsonObj.put("msg", msgObj);

        // 设置附加消息
        jsonObj.put("ext", attrObj);

        return jsonObj;
    }


    /**
     * 将JSON的消息内容，转换为Chat消息
     * <p/>
     * 这里发送会话，默认都是群组会话EMMessage
     * <p/>
     * 接收到的消息内容中包含ext字段
     */

    public static EMMessage createEMMessageFromJSON(
            final String chatId, final String messageId, final String fromUri,
            final JSONObject jsonObject) {
        EMMessage retMessage = null;

        try {

            // The input must contain ext and msg objects, and msg must contain type; if one is
            // missing, the exception is caught below and the method returns null.
            JSONObject attrs = jsonObject.getJSONObject("ext");


            EMMessage.Type type = EMMessage.Type.TXT;

            // 获取消息体内容
            JSONObject msgBody = jsonObject.getJSONObject("msg");

            MessageBody body = null;

            String msgType = msgBody.getString("type");

            // An audio entry becomes a VOICE message whose body is null; every other type becomes
            // a text body from msg.msg.
            if ("audio".equals(msgType)) {
                type = EMMessage.Type.VOICE;
            } else {
                body = new TextMessageBody(msgBody.getString("msg"));
            }

            // A message from the current user is rebuilt as a sent message and any other sender's
            // as a received one; both use chatId as recipient and receipt.
            if (fromUri.equals(AppContext.getCurrentUser().getUri())) {
                retMessage = EMMessage.createSendMessage(type);

                retMessage.setMsgId(messageId);
                retMessage.setReceipt(chatId);
                retMessage.addBody(body);
                retMessage.setFrom(AppContext.getCurrentUser().getUri());
                retMessage.setTo(chatId);
                retMessage.direct = EMMessage.Direct.SEND;

            } else {
                retMessage = EMMessage.createReceiveMessage(type);
                retMessage.setMsgId(messageId);
                retMessage.setReceipt(chatId);
                retMessage.addBody(body);

                // 将发送人设置为uri
                retMessage.setFrom(fromUri);
                retMessage.setTo(chatId);// 对方为chatId
                retMessage.direct = com.easemob.chat.EMMessage.Direct.RECEIVE;
            }

            // 写入attributes
            Iterator<?> keys = attrs.keys();

            while (keys.hasNext()) {
                String key = keys.next().toString();
                Object value = attrs.get(key);

                // Integers and booleans keep their type; any other value, including longs, doubles
                // and nested JSON, is stored as its string form, so {"mt":20} gives int 20 but
                // {"p":12.5} gives "12.5".
                if (value instanceof Integer) {
                    retMessage.setAttribute(key, Integer.parseInt(value.toString()));
                } else if (value instanceof Boolean) {
                    retMessage.setAttribute(key, Boolean.parseBoolean(value.toString()));
                } else {
                    retMessage.setAttribute(key, value.toString());
                }
            }

        } catch (Exception e) {
            // Errors are only printed: a failure before retMessage is assigned returns null, and a
            // later one returns a partly filled message.
            e.printStackTrace();
        }

        return retMessage;
    }

    /**
     * 发送消息之后设置已读状态，处理一些其它状态
     */
    public static void setMessageReadAndStatus(EMMessage message) {
        // When "mi" is present it replaces the message id, so the id chosen when the message was
        // built becomes its id after sending.
        String strMessageId = message.getStringAttribute("mi", "");

        String strTime = message.getStringAttribute("ts", "");

        if (!TextUtils.isEmpty(strMessageId)) {
            message.setMsgId(strMessageId);
        }

        // ts must parse as a long; any other non-empty text throws NumberFormatException, which is
        // not caught here.
        if (!TextUtils.isEmpty(strTime)) {
            message.setMsgTime(Long.parseLong(strTime));
        }

        message.setUnread(false);
        message.status = EMMessage.Status.SUCCESS;
    }

}
