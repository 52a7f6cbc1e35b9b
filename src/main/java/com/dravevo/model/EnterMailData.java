/*
 * Holds mail server settings that Gson fills through the @SerializedName keys. The fields have
 * getters but no setters, so this class never changes them after deserialization.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Mail server settings of the e-mail app entry (appURL "enterplorer://email/").
 */
public class EnterMailData implements Serializable {

    //邮箱类型,如 IMAP / POP3
    @SerializedName("emailType")
    private String emailType;
    //收件服务器
    @SerializedName("getServer")
    private String getServer;
    /**
     * Port of the incoming server; it stays 0 when the key is missing from the JSON.
     */
    @SerializedName("getPort")
    private int getPort;
    /**
     * Whether the incoming connection uses SSL; it is false when the key is missing.
     */
    @SerializedName("useSSLGet")
    private boolean useSSLGet;
    //发件服务器
    @SerializedName("sendServer")
    private String sendServer;
    /**
     * Port of the outgoing server; it is 0 when the key is missing.
     */
    @SerializedName("sendPort")
    private int sendPort;
    @SerializedName("useSSLSend")
    private boolean useSSLSend;
    //登录名是否带@后缀
    @SerializedName("useAt")
    private boolean useAt;

    public String getEmailType() {
        return emailType;
    }

    public String getGetServer() {
        return getServer;
    }

    public int getGetPort() {
        return getPort;
    }

    public boolean isUseSSLGet() {
        return useSSLGet;
    }

    public String getSendServer() {
        return sendServer;
    }

    public int getSendPort() {
        return sendPort;
    }

    public boolean isUseSSLSend() {
        return useSSLSend;
    }

    public boolean isUseAt() {
        return useAt;
    }
}
