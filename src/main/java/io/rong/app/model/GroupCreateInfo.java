/*
 * Serializable holder for one group: StringUtilSub.jsonToGroupInfo fills every field from a server
 * JSON object, and StringUtilSub.base64 can turn the whole object into Base64 text for storage.
 * The member helpers in StringUtilSub read and rewrite gourpMembers as text.
 */
package io.rong.app.model;

import java.io.Serializable;

/**
 * An IM group. gourpMembers holds the member uuids as JSON array text.
 */
public class GroupCreateInfo implements Serializable {

    private String id;
    private String name;
    private String introduce;
    /**
     * Member count as sent by the server; it is set apart from gourpMembers, and adding or
     * removing uuids with StringUtilSub does not change it.
     */
    private int number;
    private int max_number;
    private String create_user_id;
    private String create_dateTime;
    /**
     * jsonToGroupInfo fills this from the reply's "avatar" key, not a key of this name.
     */
    private String portraitUri;
    /**
     * jsonToGroupInfo stores the reply's groupMembers value as text, or "[]" when the key is
     * missing or JSON null, so the StringUtilSub member helpers always get text they can parse.
     */
    private String gourpMembers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getMax_number() {
        return max_number;
    }

    public void setMax_number(int max_number) {
        this.max_number = max_number;
    }

    public String getCreate_user_id() {
        return create_user_id;
    }

    public void setCreate_user_id(String create_user_id) {
        this.create_user_id = create_user_id;
    }

    public String getCreate_dateTime() {
        return create_dateTime;
    }

    public void setCreate_dateTime(String create_dateTime) {
        this.create_dateTime = create_dateTime;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getGourpMembers() {
        return gourpMembers;
    }

    public void setGourpMembers(String gourpMembers) {
        this.gourpMembers = gourpMembers;
    }
}
