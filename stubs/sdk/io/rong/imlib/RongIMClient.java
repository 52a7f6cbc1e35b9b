// Stand-in for the IM SDK: an in-process IM client keeping every user's conversations and messages in memory.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sent message is stored in the sender's conversation and copied to the other side (the private target, or
 * every other user holding the group conversation); messages that arrived while a user was away go to the
 * receive listener when that user connects.
 */
public class RongIMClient {

    /**
     * Only three codes exist here; the SDK's ErrorCode has many more, each with a numeric value.
     */
    public enum ErrorCode {
        IPC_DISCONNECT, NOT_CONNECTED, PARAMETER_ERROR
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTING, CONNECTED, DISCONNECTED, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many received messages are still to come in this batch. */
        boolean onReceived(Message message, int left);
    }

    /** Told after anything in the current user's store changed (used by the kit to refresh its views). */
    public interface OnStoreChangedListener {
        void onStoreChanged();
    }

    private static class Record {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();

        Record(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    /**
     * Every user's data lives in this one process's memory and is lost with it, while the SDK
     * keeps each user's history in a local database on the device and routes messages through the
     * RongCloud server.
     */
    private final Map<String, Map<String, Record>> stores = new HashMap<>();
    private final Map<String, List<Message>> pending = new HashMap<>();
    private String currentUserId;
    private int nextMessageId = 1;
    private long clock;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;
    private OnStoreChangedListener storeChangedListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveMessageListener = listener;
    }

    public void setOnStoreChangedListener(OnStoreChangedListener listener) {
        storeChangedListener = listener;
    }

    /**
     * An empty token is refused (onTokenIncorrect). Otherwise the session belongs to userId (the token when no
     * user is named); any earlier session ends first, then messages that arrived meanwhile are handed over.
     */
    public void connect(String token, String userId, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            report(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        // Any non-empty token is accepted and, when no userId is given, becomes the user id
        // itself; the SDK sends the token to the server, which rejects an invalid one through
        // onTokenIncorrect and derives the user from it.
        String user = TextUtils.isEmpty(userId) ? token : userId;
        if (currentUserId != null && !currentUserId.equals(user)) {
            disconnect();
        }
        report(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        List<Message> waiting;
        synchronized (this) {
            currentUserId = user;
            store(user);
            waiting = pending.remove(user);
        }
        report(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) callback.onSuccess(user);
        if (waiting != null) {
            for (int i = 0; i < waiting.size(); i++) {
                if (receiveMessageListener != null) receiveMessageListener.onReceived(waiting.get(i), waiting.size() - 1 - i);
            }
        }
        changed();
    }

    public void disconnect() {
        if (currentUserId == null) return;
        synchronized (this) {
            currentUserId = null;
        }
        report(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    /** Opens (creates if absent) the current user's conversation with a target; null when not connected. */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null || type == null || TextUtils.isEmpty(targetId)) return null;
        return record(currentUserId, type, targetId).conversation;
    }

    /** Conversations of the current user that hold a message, latest first; null when not connected. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        if (currentUserId == null) return null;
        List<Conversation> list = new ArrayList<>();
        for (Record record : store(currentUserId).values()) {
            if (record.conversation.getSentTime() > 0 && matches(record.conversation.getConversationType(), types)) {
                list.add(record.conversation);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> list = getConversationList(types);
        if (callback == null) return;
        if (list == null) callback.onError(ErrorCode.NOT_CONNECTED);
        else callback.onSuccess(list);
    }

    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null) return new ArrayList<>();
        Record record = store(currentUserId).get(key(type, targetId));
        return record == null ? new ArrayList<Message>() : new ArrayList<>(record.messages);
    }

    /** Unread messages of the current user in the given types (all types when none is given). */
    public synchronized int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        if (currentUserId == null) return 0;
        for (Record record : store(currentUserId).values()) {
            if (matches(record.conversation.getConversationType(), types)) {
                count += record.conversation.getUnreadMessageCount();
            }
        }
        return count;
    }

    public synchronized int getUnreadCount(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null) return 0;
        Record record = store(currentUserId).get(key(type, targetId));
        return record == null ? 0 : record.conversation.getUnreadMessageCount();
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            if (currentUserId == null) return false;
            Record record = store(currentUserId).get(key(type, targetId));
            if (record == null) return false;
            record.conversation.setUnreadMessageCount(0);
        }
        changed();
        return true;
    }

    /** Empties one conversation's messages; the conversation itself stays. */
    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            if (currentUserId == null) return false;
            Record record = store(currentUserId).get(key(type, targetId));
            if (record == null) return false;
            record.messages.clear();
            record.conversation.setUnreadMessageCount(0);
            record.conversation.setLatestMessage(null);
        }
        changed();
        return true;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (this) {
            if (currentUserId == null) return false;
            removed = store(currentUserId).remove(key(type, targetId)) != null;
        }
        changed();
        return removed;
    }

    /** Removes every conversation of the given types, with their messages. */
    public boolean clearConversations(Conversation.ConversationType... types) {
        synchronized (this) {
            if (currentUserId == null) return false;
            Map<String, Record> store = store(currentUserId);
            for (String key : new ArrayList<>(store.keySet())) {
                if (matches(store.get(key).conversation.getConversationType(), types)) {
                    store.remove(key);
                }
            }
        }
        changed();
        return true;
    }

    /**
     * Stores the message in the sender's conversation and delivers a copy to the other side: the private target,
     * or every other user holding the group conversation. Returns null (nothing sent) when not connected.
     */
    public Message sendMessage(Message message) {
        synchronized (this) {
            if (currentUserId == null || message == null || message.getConversationType() == null
                    || TextUtils.isEmpty(message.getTargetId()) || message.getContent() == null) {
                return null;
            }
            // The sent time comes from the local clock and is pushed at least one millisecond past
            // the previous one so it keeps increasing; in the SDK the server stamps it.
            long time = Math.max(System.currentTimeMillis(), clock + 1);
            clock = time;
            message.setSenderUserId(currentUserId);
            message.setMessageId(nextMessageId++);
            message.setSentTime(time);
            add(record(currentUserId, message.getConversationType(), message.getTargetId()), message, false);

            List<String> receivers = new ArrayList<>();
            if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                receivers.add(message.getTargetId());
            } else {
                // Group delivery reaches only users in this process whose store already holds the
                // group conversation, not the group's members as the server knows them.
                String key = key(message.getConversationType(), message.getTargetId());
                for (Map.Entry<String, Map<String, Record>> entry : stores.entrySet()) {
                    if (entry.getValue().containsKey(key)) receivers.add(entry.getKey());
                }
            }
            for (String receiver : receivers) {
                if (receiver.equals(currentUserId)) continue;
                Message copy = new Message();
                copy.setConversationType(message.getConversationType());
                copy.setTargetId(message.getConversationType() == Conversation.ConversationType.PRIVATE
                        ? currentUserId : message.getTargetId());
                copy.setSenderUserId(currentUserId);
                copy.setContent(message.getContent());
                copy.setMessageId(nextMessageId++);
                copy.setSentTime(time);
                add(record(receiver, copy.getConversationType(), copy.getTargetId()), copy, true);
                List<Message> waiting = pending.get(receiver);
                if (waiting == null) pending.put(receiver, waiting = new ArrayList<>());
                waiting.add(copy);
            }
        }
        changed();
        return message;
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        return sendMessage(message);
    }

    private void add(Record record, Message message, boolean unread) {
        record.messages.add(message);
        record.conversation.setLatestMessage(message.getContent());
        record.conversation.setSentTime(message.getSentTime());
        if (unread) record.conversation.setUnreadMessageCount(record.conversation.getUnreadMessageCount() + 1);
    }

    private Map<String, Record> store(String userId) {
        Map<String, Record> store = stores.get(userId);
        if (store == null) stores.put(userId, store = new LinkedHashMap<>());
        return store;
    }

    private Record record(String userId, Conversation.ConversationType type, String targetId) {
        Map<String, Record> store = store(userId);
        Record record = store.get(key(type, targetId));
        if (record == null) store.put(key(type, targetId), record = new Record(new Conversation(type, targetId)));
        return record;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private static boolean matches(Conversation.ConversationType type, Conversation.ConversationType[] types) {
        if (types == null || types.length == 0) return true;
        for (Conversation.ConversationType t : types) {
            if (t == type) return true;
        }
        return false;
    }

    private void report(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) connectionStatusListener.onChanged(status);
    }

    private void changed() {
        if (storeChangedListener != null) storeChangedListener.onStoreChanged();
    }
}
