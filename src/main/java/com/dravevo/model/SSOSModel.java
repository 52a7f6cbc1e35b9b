/*
 * Gson mapping of one single sign-on login form: app name and image, login type, address, and the
 * identifiers of the user, password, verify-code and login elements.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSOSModel implements Serializable {

    @SerializedName("appName")
    public String systemName;
    @SerializedName("userLoginType")
    public String userLoginType;
    @SerializedName("type")
    public int type = 0;
    @SerializedName("loginAddress")
    public String address = "";
    /**
     * When the key is absent, the four identifier fields hold the four-letter text "null", not a
     * null reference.
     */
    @SerializedName("userIdentity")
    public String userNameXPath = "null";
    @SerializedName("passwordIdentity")
    public String passwordXPath = "null";
    @SerializedName("verifyCodeIdentity")
    public String certXPath = "null";
    @SerializedName("loginIdentity")
    public String loginBtnXPath = "null";
    @SerializedName("loginAuthFlag")
    public String userLoginFlag;
    @SerializedName("appImgUrl")
    public String imgUrl;

}
