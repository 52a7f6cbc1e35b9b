// Stand-in for the IM SDK: one conversation (type + target) with its latest message and unread count.
package io.rong.imlib.model;

import java.io.Serializable;

/**
 * Serializable in this stub, whereas the IM SDK's Conversation is Parcelable.
 */
public class Conversation implements Serializable {

    /**
     * This stub has only these six types, and they carry no int value; the IM SDK's enum has more,
     * such as CHATROOM and CUSTOMER_SERVICE.
     */
    public enum ConversationType {
        PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), SYSTEM("system"),
        APP_PUBLIC_SERVICE("app_public_service"), PUBLIC_SERVICE("public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** Type for a name as written in a conversation URI, lower-case name or enum constant; null if none. */
        public static ConversationType setValue(String value) {
            // This stub matches a type by name, whereas the IM SDK's setValue takes the type's int
            // code.
            for (ConversationType type : values()) {
                if (type.name.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private int unreadMessageCount;
    private MessageContent latestMessage;
    private long sentTime;

    public Conversation(ConversationType conversationType, String targetId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
