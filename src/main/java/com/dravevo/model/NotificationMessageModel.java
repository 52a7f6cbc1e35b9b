/*
 * Mutable holder for the fields of one incoming IM message that a notification needs. Conversation
 * type and target id identify the conversation, the two content strings give the text with and
 * without the sender, and the two flags record whether to alert and whether that conversation is
 * open.
 */
package com.dravevo.model;

/**
 * What a local notification of a received IM message shows.
 */
public class NotificationMessageModel {

    private String conversationType;
    private String targetId;
    private String senderUserId;
    /**
     * Text shown in the notification; onlyContent below holds the message body alone.
     */
    private String notificationContent;
    //仅消息内容(不含发送者)
    private String onlyContent;
    //是否提示
    private boolean notifiState;
    //是否在会话界面内
    private boolean notifiWhere;
    /**
     * Profile attached to the message; it is null until setUserInfo is called.
     */
    private UserInfo userInfo;

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public String getOnlyContent() {
        return onlyContent;
    }

    public void setOnlyContent(String onlyContent) {
        this.onlyContent = onlyContent;
    }

    public boolean isNotifiState() {
        return notifiState;
    }

    public void setNotifiState(boolean notifiState) {
        this.notifiState = notifiState;
    }

    public boolean isNotifiWhere() {
        return notifiWhere;
    }

    public void setNotifiWhere(boolean notifiWhere) {
        this.notifiWhere = notifiWhere;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
