/*
 * Gson model of one user, read from the login reply and from contact lists, and written back to
 * JSON by toString. Fields map to keys through @SerializedName. selecteState is transient, so Gson
 * and Java serialization both skip it and it starts false on every new or deserialized object.
 * getCommon never returns null.
 */
package com.dravevo.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user of the company: the logged-in user ("data.user" of the login reply) and each contact
 * of the /all contacts list. toString() gives the JSON form that is stored for the web views.
 */
public class UserInfo implements Serializable {

    @SerializedName("uuid")
    private String uuid;
    @SerializedName("name")
    private String name;
    @SerializedName("tel")
    private String tel;
    @SerializedName("email")
    private String email;
    @SerializedName("companyId")
    private String companyId;
    @SerializedName("departmentId")
    private String departmentId;
    @SerializedName("department")
    private String department;
    @SerializedName("position")
    private String position;
    @SerializedName("avatar")
    private String avatar;
    //"true" 为管理员
    @SerializedName("isAdmin")
    private String isAdmin;
    //常用联系人的uuid
    @SerializedName("common")
    private List<String> common = new ArrayList<>();
    @SerializedName("password")
    private String password;
    //选择联系人时是否默认选中(自己),不属于服务器数据
    private transient boolean selecteState;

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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returned as stored with no conversion to boolean, so a missing key gives null.
     */
    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Replaces a null list, which Gson sets for "common": null, with an empty one that can be
     * added to. The same instance is kept afterward, so later calls see any changes made to it.
     */
    public List<String> getCommon() {
        if (common == null) {
            common = new ArrayList<>();
        }
        return common;
    }

    /**
     * Accepts null; the next getCommon call then swaps in an empty list.
     */
    public void setCommon(List<String> common) {
        this.common = common;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSelecteState() {
        return selecteState;
    }

    public void setSelecteState(boolean selecteState) {
        this.selecteState = selecteState;
    }

    /**
     * Builds a new Gson on each call. It writes every non-transient field but leaves out nulls, so
     * selecteState never appears. For example, a user with only uuid "u1" set gives
     * {"uuid":"u1","common":[]}.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
