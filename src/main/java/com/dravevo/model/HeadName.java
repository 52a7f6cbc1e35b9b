/*
 * Plain holder of one member's uuid, display name and avatar URI, set and read through accessors
 * with no checks.
 */
package com.dravevo.model;

/**
 * A group member shown in the member grid.
 */
public class HeadName {

    private String uuid;
    private String name;
    private String avatarUri;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }
}
