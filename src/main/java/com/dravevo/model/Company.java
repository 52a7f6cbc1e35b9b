/*
 * Gson-mapped company profile with getters and setters. It carries the website and server
 * addresses, theme, capture and contacts switches, the runtime list and document settings. Several
 * fields are renamed from their JSON keys: companyId fills _id, themeColor fills globalColor and
 * defaultPageUrl fills homePageURL. The field initializers act as defaults that Gson keeps when a
 * key is absent, because the class has a no-argument constructor. An explicit null in the JSON
 * still overwrites them.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Company implements Serializable {

    //网站
    @SerializedName("website")
    private String webSite;
    //企业id
    @SerializedName("companyId")
    private String _id;
    /**
     * Starts as an empty string, so getCheckInServer returns a value before any address is set.
     */
    @SerializedName("checkInServer")
    private String checkInServer = "";
    @SerializedName("managerServer")
    private String managerServer;
    //创建时间
    @SerializedName("created")
    private String created;
    //主色调
    @SerializedName("themeColor")
    private String globalColor = "#ED4832";
    //主题
    @SerializedName("themeCode")
    private String themeCode = "1";
    /**
     * Capture stays enabled unless the response sends false.
     */
    @SerializedName("enableCapture")
    private boolean enableCapture = true;

    //首页
    @SerializedName("defaultPageUrl")
    private String homePageURL;

    @SerializedName("privateDeployment")
    private boolean privateDeployment;
    /**
     * useContacts also defaults to true, while privateDeployment above defaults to false.
     */
    @SerializedName("useContacts")
    private boolean useContacts = true;
    /**
     * Starts as an empty list. setRuntimeInfos replaces the reference and can store null.
     */
    @SerializedName("runtimes")
    private List<RuntimeInfo> runtimeInfos = new ArrayList<>();
    /**
     * Public and read directly: the key useManager fills useManagerDownloadRunTimes. logs and
     * docSetting are also public and have no accessors.
     */
    @SerializedName("useManager")
    public boolean useManagerDownloadRunTimes;
    @SerializedName("logs")
    public List<String> logs;
    @SerializedName("docSetting")
    public DocSetting docSetting;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCheckInServer() {
        return checkInServer;
    }

    public void setCheckInServer(String checkInServer) {
        this.checkInServer = checkInServer;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setManagerServer(String managerServer) {
        this.managerServer = managerServer;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setThemeCode(String themeCode) {
        this.themeCode = themeCode;
    }

    public String get_id() {
        return _id;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getManagerServer() {
        return managerServer;
    }

    public String getCreated() {
        return created;
    }

    public void setRuntimeInfos(List<RuntimeInfo> runtimeInfos) {
        this.runtimeInfos = runtimeInfos;
    }

    public List<RuntimeInfo> getRuntimeInfos() {
        return runtimeInfos;
    }
    public void setEnableCapture(boolean enableCapture) {
        this.enableCapture = enableCapture;
    }

    public boolean isEnableCapture() {
        return enableCapture;
    }

    public void setPrivateDeployment(boolean privateDeployment) {
        this.privateDeployment = privateDeployment;
    }

    public String getGlobalColor() {
        return globalColor;
    }

    public void setGlobalColor(String globalColor) {
        this.globalColor = globalColor;
    }

    public boolean isPrivateDeployment() {
        return privateDeployment;
    }

    public String getHomePageURL() {
        return homePageURL;
    }

    public void setHomePageURL(String homePageURL) {
        this.homePageURL = homePageURL;
    }

    public void setUseContacts(boolean useContacts) {
        this.useContacts = useContacts;
    }

    public boolean isUseContacts() {
        return useContacts;
    }

    public String getThemeCode(){
        return themeCode;
    }


    /**
     * Document options. When a key is absent, documentSecurity stays 1 and highSpeedMode stays
     * false. It is Serializable so it can travel inside Company and the beans that hold it.
     */
    public static class DocSetting implements Serializable {
        @SerializedName("documentSecurity")
        public int documentSecurity = 1;
        @SerializedName("highSpeedMode")
        public boolean highSpeedMode;
        @SerializedName("serverAddress")
        public String serverAddress;
    }
}
