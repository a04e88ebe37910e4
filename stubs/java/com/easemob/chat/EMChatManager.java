// Stand-in for the Easemob chat SDK, written for this project: a small in-process chat service.
// It keeps each user's conversations and messages in memory, signs a user in and out (any
// non-empty user and password are accepted; callbacks run at once on the calling thread), stores
// what is sent and delivers it, and announces a message that arrives for the signed-in user with
// an ordered broadcast (extras "msgid", "from", "type") through the Context given to
// EMChat.init(Context).
// Added for the hosts of the app (backend stand-in, tests), not called by the app itself:
// deliverMessage(String, EMMessage) hands a message to a user, notifyDisconnected(int) reports a
// lost connection (e.g. -1014, signed in elsewhere) to the connection listeners.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";
    private static final String OFFLINE_MESSAGE_ACTION = "easemob.offlinemsg";

    private final EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    /** user -> (conversation id -> conversation); "" holds what is touched while signed out. */
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();
    /** Users that were sent messages while not signed in. */
    private final Set<String> offlineDeliveries = new HashSet<String>();
    private String currentUser;
    private boolean connected;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** For the host: every run starts with an empty service (nobody signed in, no messages). */
    public synchronized void clearData() {
        stores.clear();
        offlineDeliveries.clear();
        currentUser = null;
        connected = false;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    public String getOfflineMessageBroadcastAction() {
        return OFFLINE_MESSAGE_ACTION;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void login(String user, String password, EMCallBack callback) {
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            if (callback != null) {
                callback.onError(-1, "invalid user or password");
            }
            return;
        }
        boolean hadOffline;
        synchronized (this) {
            currentUser = user;
            connected = true;
            hadOffline = offlineDeliveries.remove(user);
        }
        if (callback != null) {
            callback.onSuccess();
        }
        if (hadOffline) {
            broadcast(new Intent(OFFLINE_MESSAGE_ACTION));
        }
    }

    public synchronized void logout() {
        currentUser = null;
        connected = false;
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Conversations are kept in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** A message is silent (no sound or vibration) when its boolean attribute "silent" is true. */
    public boolean isSlientMessage(EMMessage message) {
        return message.getBooleanAttribute("silent", false);
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, false);
    }

    /** One store for user and group conversations: ids don't clash, so isGroup is not needed. */
    public synchronized EMConversation getConversation(String id, boolean isGroup) {
        return conversation(currentUser, id);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(store(currentUser));
    }

    public synchronized boolean deleteConversation(String id) {
        return store(currentUser).remove(id) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : store(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The signed-in user's message with this id, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (EMConversation conversation : store(currentUser).values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Sends as the signed-in user: keeps the message in the conversation with its receiver (the
     * group id for group chat) with status SUCCESS and, for a one-to-one chat, delivers a copy to
     * the receiver. Group members are known to the app's backend only, which delivers group
     * messages to each member with deliverMessage.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        String to = message.getTo();
        synchronized (this) {
            if (message.getFrom() == null) {
                message.setFrom(currentUser);
            }
            message.direct = EMMessage.Direct.SEND;
            message.status = EMMessage.Status.SUCCESS;
            message.setUnread(false);
            conversation(currentUser, to).addMessage(message);
        }
        if (message.getChatType() != EMMessage.ChatType.GroupChat && to != null) {
            deliverMessage(to, message.copyForReceiver());
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Added for the hosts of the app: hands an incoming message to user. It is kept as a received,
     * unread message in that user's conversation (the group id for group chat, else the sender) and,
     * if user is signed in, announced with the new-message broadcast; otherwise the next login of
     * user sends the offline-message broadcast. Give each recipient its own EMMessage.
     */
    public void deliverMessage(String user, EMMessage message) {
        boolean online;
        synchronized (this) {
            message.direct = EMMessage.Direct.RECEIVE;
            message.status = EMMessage.Status.SUCCESS;
            message.setUnread(true);
            boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
            if (!group && message.getTo() == null) {
                message.setTo(user);
            }
            String id = group ? message.getTo() : message.getFrom();
            conversation(user, id).addMessage(message);
            online = connected && user != null && user.equals(currentUser);
            if (!online && user != null) {
                offlineDeliveries.add(user);
            }
        }
        if (online) {
            Intent intent = new Intent(NEW_MESSAGE_ACTION);
            intent.putExtra("msgid", message.getMsgId());
            intent.putExtra("from", message.getFrom());
            intent.putExtra("type", message.getType().ordinal());
            broadcast(intent);
        }
    }

    /** Added for the hosts of the app: the connection is lost with this error code. */
    public void notifyDisconnected(int error) {
        List<EMConnectionListener> listeners;
        synchronized (this) {
            connected = false;
            listeners = new ArrayList<EMConnectionListener>(connectionListeners);
        }
        for (EMConnectionListener listener : listeners) {
            listener.onDisconnected(error);
        }
    }

    private void broadcast(Intent intent) {
        Context context = EMChat.getInstance().getAppContext();
        if (context != null) {
            context.sendOrderedBroadcast(intent, null);
        }
    }

    private Map<String, EMConversation> store(String user) {
        String key = user == null ? "" : user;
        Map<String, EMConversation> store = stores.get(key);
        if (store == null) {
            store = new LinkedHashMap<String, EMConversation>();
            stores.put(key, store);
        }
        return store;
    }

    private EMConversation conversation(String user, String id) {
        Map<String, EMConversation> store = store(user);
        String key = id == null ? "" : id;
        EMConversation conversation = store.get(key);
        if (conversation == null) {
            conversation = new EMConversation(key);
            store.put(key, conversation);
        }
        return conversation;
    }
}
