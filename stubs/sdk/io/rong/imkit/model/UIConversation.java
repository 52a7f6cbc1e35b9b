// Stand-in for the IM SDK: one row of the conversation list (title, latest message text, unread count).
package io.rong.imkit.model;

import android.text.TextUtils;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class UIConversation {

    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private String conversationContent;
    private int unReadMessageCount;

    /** Title: the group's or user's name from the info cache, else the conversation title, else the target id. */
    public static UIConversation obtain(Conversation conversation, boolean gatherState) {
        // gatherState is ignored in this stub, unlike the kit, where it marks a row that gathers
        // all conversations of one type.
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.conversationTargetId = conversation.getTargetId();
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.conversationContent = summary(conversation.getLatestMessage());
        String title = null;
        if (ui.conversationType == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(ui.conversationTargetId);
            if (group != null) title = group.getName();
        } else {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(ui.conversationTargetId);
            if (user != null) title = user.getName();
        }
        if (TextUtils.isEmpty(title)) title = conversation.getConversationTitle();
        ui.uiConversationTitle = TextUtils.isEmpty(title) ? ui.conversationTargetId : title;
        return ui;
    }

    /** One-line text of a message body. */
    public static String summary(MessageContent content) {
        // Fixed texts cover five content types, and any other type gives an empty string, where
        // the kit asks each message type's registered provider for its summary.
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof RichContentMessage) return ((RichContentMessage) content).getTitle();
        if (content instanceof ImageMessage) return "[图片]";
        if (content instanceof VoiceMessage) return "[语音]";
        if (content instanceof LocationMessage) return "[位置]";
        return "";
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public String getConversationContent() {
        return conversationContent;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int count) {
        unReadMessageCount = count;
    }
}
