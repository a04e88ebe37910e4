// Stand-in for the Easemob chat SDK, written for this project: one conversation of the in-memory
// chat service (with a user, or a group), holding its messages in arrival order.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The conversation's id: the peer user, or the group id. */
    public String getUserName() {
        return userName;
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }

    /** The message with this id in this conversation, or null. */
    synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId() != null && message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Adds the message, or replaces the one with the same id. */
    public synchronized void addMessage(EMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            String id = messages.get(i).getMsgId();
            if (id != null && id.equals(message.getMsgId())) {
                messages.set(i, message);
                return;
            }
        }
        messages.add(message);
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            messages.remove(message);
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread() && message.direct == EMMessage.Direct.RECEIVE) {
                count++;
            }
        }
        return count;
    }

    public synchronized void resetUnreadMsgCount() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }
}
