// Stand-in for the IM SDK: the kit's entry point over the in-process IM client.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class RongIM {

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface OnConversationTitleClickListener {
        void onTitleClick(Context context, Conversation.ConversationType type, String targetId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private final RongIMClientWrapper clientWrapper = new RongIMClientWrapper();
    private OnReceiveUnreadCountChangedListener unreadListener;
    private Conversation.ConversationType[] unreadTypes;
    private int lastUnread = -1;
    private OnConversationTitleClickListener titleClickListener;

    private RongIM() {
        RongIMClient.getInstance().setOnStoreChangedListener(new RongIMClient.OnStoreChangedListener() {
            @Override
            public void onStoreChanged() {
                reportUnread(false);
                EventBus.getDefault().post(new Event.ConversationsChangedEvent());
            }
        });
    }

    /**
     * Only creates the kit context, unlike the real SDK, whose init also sets up the IM client
     * with the app key.
     */
    public static void init(Context context) {
        RongContext.init(context);
    }

    /** Never null. */
    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Connects as the kit's current user (see RongContext.setCurrentUserInfo). */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        RongContext context = RongContext.getInstance();
        UserInfo user = context == null ? null : context.getCurrentUserInfo();
        // The user id comes from the kit's current user, not from the token as in the real SDK,
        // where the server resolves the token to a user.
        RongIMClient.getInstance().connect(token, user == null ? null : user.getUserId(), callback);
        return RongIMClient.getInstance();
    }

    public RongIMClientWrapper getRongIMClient() {
        return clientWrapper;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null || TextUtils.isEmpty(targetId)) return;
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(context, ConversationActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        // The callback runs at once on the calling thread, where the real SDK answers
        // asynchronously.
        if (callback != null) callback.onSuccess(RongIMClient.getInstance().getUnreadCount(types));
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Integer> callback) {
        if (callback != null) callback.onSuccess(RongIMClient.getInstance().getUnreadCount(type, targetId));
    }

    /** Tells the listener the unread total of the given types now and whenever it changes. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
        reportUnread(true);
    }

    public void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public void setOnConversationTitleClickListener(OnConversationTitleClickListener listener) {
        titleClickListener = listener;
    }

    public OnConversationTitleClickListener getOnConversationTitleClickListener() {
        return titleClickListener;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongContext context = RongContext.getInstance();
        if (context != null) context.setCurrentUserInfo(userInfo);
        else RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        EventBus.getDefault().post(new Event.ConversationsChangedEvent());
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
        EventBus.getDefault().post(new Event.ConversationsChangedEvent());
    }

    public Message sendMessage(Message message, String pushContent, String pushData,
                               IRongCallback.ISendMessageCallback callback) {
        if (callback != null) callback.onAttached(message);
        // Sending is synchronous here: callbacks run before the method returns, and every failure
        // is reported as NOT_CONNECTED, where the real SDK reports later with the actual error
        // code.
        Message sent = RongIMClient.getInstance().sendMessage(message);
        if (callback != null) {
            if (sent == null) callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED);
            else callback.onSuccess(sent);
        }
        return sent;
    }

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, RongIMClient.SendMessageCallback callback,
                               RongIMClient.ResultCallback<Message> resultCallback) {
        Message sent = RongIMClient.getInstance().sendMessage(type, targetId, content);
        if (sent == null) {
            if (resultCallback != null) resultCallback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
            if (callback != null) callback.onError(-1, RongIMClient.ErrorCode.NOT_CONNECTED);
        } else {
            if (resultCallback != null) resultCallback.onSuccess(sent);
            if (callback != null) callback.onSuccess(sent.getMessageId());
        }
        return sent;
    }

    private void reportUnread(boolean always) {
        if (unreadListener == null) return;
        int count = RongIMClient.getInstance().getUnreadCount(unreadTypes);
        if (always || count != lastUnread) {
            lastUnread = count;
            unreadListener.onMessageIncreased(count);
        }
    }
}
