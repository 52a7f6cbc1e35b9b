/*
 * Mutable row of the share target list, tagged by itemType. The two-argument constructor sets only
 * type and name, so avatar and targetId stay null and memberCount stays 0.
 */
package com.dravevo.model;

import java.io.Serializable;

/**
 * A row of the share target list: a contact, a group, a title or a recent conversation.
 */
public class ShareModel implements Serializable {

    /**
     * This is null after the no-arg constructor until setItemType is called.
     */
    private ShareItemEnum itemType;
    private String name;
    private String avatar;
    private String targetId;
    //群成员数
    private int memberCount;
    //会话行的 Conversation
    private transient Object itemContent;

    public ShareModel() {
    }

    public ShareModel(ShareItemEnum itemType, String name) {
        this.itemType = itemType;
        this.name = name;
    }

    public ShareItemEnum getItemType() {
        return itemType;
    }

    public void setItemType(ShareItemEnum itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Typed as Object, so callers must cast it. After Java deserialization it is null because the
     * field is transient.
     */
    public Object getItemContent() {
        return itemContent;
    }

    public void setItemContent(Object itemContent) {
        this.itemContent = itemContent;
    }
}
