/*
 * Builds the group-chat messages for several service and coupon offers. Each builder creates a
 * text send message and runs setEMMessage to give it a fresh "mi" id, the unread flag and CREATE
 * status. It then tags the message with the current user's name and an "mt" code and stores its
 * fields as attributes. The text body carries either the caller's content or a fixed resource
 * string.
 */
package com.quataren.gstonechat.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.context.AppContext;
import com.quataren.gstonechat.R;

import java.util.Date;
import java.util.UUID;

public final class LawyerServiceUtils {
    /**
     * 构造委托函
     */
    public static EMMessage makeRepresentMessage(String casename, float amount, int ptype, String content) {
        EMMessage representMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);

        setEMMessage(representMsg);

        representMsg.setChatType(EMMessage.ChatType.GroupChat);
        representMsg.setAttribute("nm", AppContext.getCurrentUser().getName());
        // mt 9 marks this kind; makeDrawMessage uses 8, the two service builders use 99 and the
        // two coupon builders use 13.
        representMsg.setAttribute("mt", 9);
        representMsg.setAttribute("cn", casename);
        // Amounts are stored as text from String.valueOf, so 150f becomes "150.0", while ptype
        // stays an int attribute.
        representMsg.setAttribute("p", String.valueOf(amount));
        representMsg.setAttribute("pt", ptype);
        TextMessageBody body = new TextMessageBody(content);
        representMsg.addBody(body);

        return representMsg;
    }

    public static EMMessage makeDrawMessage(String fileName, int days, int modifyDays,
                                            float amount, int ptype, String content) {
        EMMessage drawMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);

        setEMMessage(drawMsg);

        drawMsg.setChatType(EMMessage.ChatType.GroupChat);
        drawMsg.setAttribute("nm", AppContext.getCurrentUser().getName());
        drawMsg.setAttribute("mt", 8);
        drawMsg.setAttribute("fn", fileName);
        // days and modifyDays are stored as int attributes, unlike the amount, which is text.
        drawMsg.setAttribute("did", days);
        drawMsg.setAttribute("mid", modifyDays);
        drawMsg.setAttribute("p", String.valueOf(amount));
        drawMsg.setAttribute("pt", ptype);

        TextMessageBody body = new TextMessageBody(content);
        drawMsg.addBody(body);

        return drawMsg;
    }

    public static EMMessage makePrivateLawyerMessage(String srvname, float coste, int ptype, String content) {
        EMMessage privateLawyerMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);

        setEMMessage(privateLawyerMessage);

        privateLawyerMessage.setChatType(EMMessage.ChatType.GroupChat);
        privateLawyerMessage.setAttribute("nm", AppContext.getCurrentUser().getName());
        // Builds the same attribute keys and the same mt 99 as makeOtherServiceMessage; only the
        // argument values differ.
        privateLawyerMessage.setAttribute("mt", 99);
        privateLawyerMessage.setAttribute("sn", srvname);
        privateLawyerMessage.setAttribute("p", String.valueOf(coste));
        privateLawyerMessage.setAttribute("pt", ptype);

        TextMessageBody body = new TextMessageBody(content);
        privateLawyerMessage.addBody(body);

        return privateLawyerMessage;
    }

    public static EMMessage makeOtherServiceMessage(String srvname, float coste, int ptype, String content) {
        EMMessage otherServiceMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);

        setEMMessage(otherServiceMessage);

        otherServiceMessage.setChatType(EMMessage.ChatType.GroupChat);
        otherServiceMessage.setAttribute("nm", AppContext.getCurrentUser().getName());
        otherServiceMessage.setAttribute("mt", 99);
        otherServiceMessage.setAttribute("sn", srvname);
        otherServiceMessage.setAttribute("p", String.valueOf(coste));
        otherServiceMessage.setAttribute("pt", ptype);

        TextMessageBody body = new TextMessageBody(content);
        otherServiceMessage.addBody(body);

        return otherServiceMessage;
    }

    public static EMMessage makeVoucherMessage(Context context, String coupcode, int amount, long expire, String content) {
        EMMessage couponVoucherMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        setEMMessage(couponVoucherMsg);
        couponVoucherMsg.setChatType(EMMessage.ChatType.GroupChat);
        couponVoucherMsg.setAttribute("nm", AppContext.getCurrentUser().getName());
        couponVoucherMsg.setAttribute("mt", 13);
        // t is the text "2" here and "1" in makeCouponMessage, and both share mt 13.
        couponVoucherMsg.setAttribute("t", String.valueOf(2));
        couponVoucherMsg.setAttribute("du", coupcode);
        couponVoucherMsg.setAttribute("c", String.valueOf(amount));
        // st is the current time in milliseconds as text; et is the caller's expiry passed through
        // as text, and nothing checks the two against each other.
        couponVoucherMsg.setAttribute("st", String.valueOf(new Date().getTime()));
        couponVoucherMsg.setAttribute("et", String.valueOf(expire));
        // The caller's content goes into ne, while the visible body is the fixed coupon_voucher
        // string.
        couponVoucherMsg.setAttribute("ne", content);
        TextMessageBody body = new TextMessageBody(context.getString(R.string.coupon_voucher));
        couponVoucherMsg.addBody(body);
        return couponVoucherMsg;
    }

    public static EMMessage makeCouponMessage(Context context, String couponCode, String couponName, int cost, int activeFee,
                                              int limit, long expiry, String content) {
        EMMessage couponCardMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);

        setEMMessage(couponCardMsg);

        couponCardMsg.setChatType(EMMessage.ChatType.GroupChat);
        couponCardMsg.setAttribute("nm", AppContext.getCurrentUser().getName());
        couponCardMsg.setAttribute("mt", 13);
        couponCardMsg.setAttribute("t", String.valueOf(1));
        couponCardMsg.setAttribute("du", couponCode);
        couponCardMsg.setAttribute("n", couponName);
        couponCardMsg.setAttribute("c", String.valueOf(cost));
        couponCardMsg.setAttribute("af", String.valueOf(activeFee));
        couponCardMsg.setAttribute("st", String.valueOf(new Date().getTime()));
        couponCardMsg.setAttribute("et", String.valueOf(expiry));
        // Unlike the other numbers here, limit is stored as an int rather than as text.
        couponCardMsg.setAttribute("ot", limit);
        couponCardMsg.setAttribute("ne", content);
        TextMessageBody body = new TextMessageBody(context.getString(R.string.coupon_card));
        couponCardMsg.addBody(body);
        return couponCardMsg;
    }

    public static void setEMMessage(EMMessage emMessage) {
        // The id goes into the "mi" attribute, not into the message id;
        // ChatMessageUtils.setMessageReadAndStatus copies it over after sending.
        String messageId = UUID.randomUUID().toString();

        emMessage.setAttribute("mi", messageId);

        // New messages start unread with status CREATE; setMessageReadAndStatus later clears
        // unread and sets SUCCESS.
        emMessage.setUnread(true);
        emMessage.status = EMMessage.Status.CREATE;
    }
}
