package com.dravevo.model;

/**
 * Event: the members of a group changed (a member quit or was removed).
 */
public class QuitGroupModel {

    private String groupId;

    public QuitGroupModel(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
