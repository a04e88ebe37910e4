// Stand-in for the Easemob chat SDK, written for this project: one message of the in-memory chat
// service: sender, receiver, chat type, body, time, state and free attributes. Parcelable, so it
// can travel in Intent extras. Attributes live in the field "attributes" (a Hashtable), which the
// app reads by reflection; getters convert between String, Integer and Boolean values, since the
// same key arrives with either type.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {

    public enum Type {
        TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public Direct direct;
    public Status status = Status.CREATE;
    public boolean isAcked;
    public boolean isDelivered;
    public int progress;

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private String from;
    private String to;
    private boolean unread;
    private boolean listened;
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMChatManager.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The receiver: same as setTo. */
    public void setReceipt(String receipt) {
        this.to = receipt;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /** The other side of the conversation: the group for group chat, else the peer user. */
    public String getUserName() {
        if (chatType == ChatType.GroupChat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    /** A null value removes the attribute. */
    public void setAttribute(String name, String value) {
        put(name, value);
    }

    public void setAttribute(String name, int value) {
        put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        put(name, value);
    }

    private void put(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public String getStringAttribute(String name) throws EaseMobException {
        Object value = attributes.get(name);
        if (value == null) {
            throw new EaseMobException("attribute " + name + " not found");
        }
        return String.valueOf(value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = attributes.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = attributes.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return false;
            }
        }
        return defaultValue;
    }

    /** A copy as the receiving side sees it (used by EMChatManager.sendMessage). */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.chatType = chatType;
        copy.body = body;
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.unread = true;
        copy.status = Status.SUCCESS;
        copy.attributes.putAll(attributes);
        return copy;
    }

    @Override
    public String toString() {
        return "EMMessage{id=" + msgId + ", type=" + type + ", chatType=" + chatType
                + ", direct=" + direct + ", status=" + status + ", from=" + from + ", to=" + to
                + ", time=" + msgTime + ", body=" + body + ", attributes=" + attributes + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(direct == null ? null : direct.name());
        out.writeString(status == null ? null : status.name());
        out.writeString(chatType == null ? null : chatType.name());
        out.writeString(msgId);
        out.writeLong(msgTime);
        out.writeString(from);
        out.writeString(to);
        out.writeInt((isAcked ? 1 : 0) | (isDelivered ? 2 : 0) | (unread ? 4 : 0) | (listened ? 8 : 0));
        out.writeInt(progress);
        if (body instanceof TextMessageBody) {
            out.writeInt(1);
            out.writeString(((TextMessageBody) body).getMessage());
        } else if (body instanceof ImageMessageBody) {
            out.writeInt(2);
            out.writeString(((ImageMessageBody) body).getFileName());
        } else {
            // Only text and picture bodies get through a parcel, and a picture keeps just its file
            // name. Any other body is written as kind 0 and comes back null, whereas the SDK's
            // message keeps its whole body.
            out.writeInt(0);
        }
        out.writeInt(attributes.size());
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            out.writeString(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer) {
                out.writeInt(1);
                out.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                out.writeInt(2);
                out.writeInt((Boolean) value ? 1 : 0);
            } else {
                out.writeInt(0);
                out.writeString(String.valueOf(value));
            }
        }
    }

    public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            Type type = Type.valueOf(in.readString());
            String direct = in.readString();
            EMMessage message = new EMMessage(type, direct == null ? null : Direct.valueOf(direct));
            String status = in.readString();
            message.status = status == null ? null : Status.valueOf(status);
            String chatType = in.readString();
            message.chatType = chatType == null ? null : ChatType.valueOf(chatType);
            message.msgId = in.readString();
            message.msgTime = in.readLong();
            message.from = in.readString();
            message.to = in.readString();
            int bits = in.readInt();
            message.isAcked = (bits & 1) != 0;
            message.isDelivered = (bits & 2) != 0;
            message.unread = (bits & 4) != 0;
            message.listened = (bits & 8) != 0;
            message.progress = in.readInt();
            int bodyKind = in.readInt();
            if (bodyKind == 1) {
                message.body = new TextMessageBody(in.readString());
            } else if (bodyKind == 2) {
                message.body = new ImageMessageBody(in.readString());
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readString();
                int kind = in.readInt();
                if (kind == 1) {
                    message.attributes.put(key, in.readInt());
                } else if (kind == 2) {
                    message.attributes.put(key, in.readInt() != 0);
                } else {
                    message.attributes.put(key, in.readString());
                }
            }
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
