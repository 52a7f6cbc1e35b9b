package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One app of the home page (datajsApps.groupList[].apps[]). An app may carry its own sub-apps,
 * which the browser shows as the app menu; the e-mail app carries the mail server settings.
 */
public class HomeAppsBean implements Serializable {

    @SerializedName("appId")
    private String appId;
    @SerializedName("appName")
    private String appName;
    @SerializedName("appURL")
    private String appURL = "";
    @SerializedName("appImgUrl")
    private String appImgUrl;
    @SerializedName("apps")
    private List<HomeAppsBean> homeAppsBeans;
    @SerializedName("enterMailData")
    private EnterMailData enterMailData;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppURL() {
        return appURL;
    }

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public List<HomeAppsBean> getHomeAppsBeans() {
        return homeAppsBeans;
    }

    public EnterMailData getEnterMailData() {
        return enterMailData;
    }
}
