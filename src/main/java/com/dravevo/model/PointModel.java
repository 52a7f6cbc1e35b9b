/*
 * Read-only holder of a URL, an app ID, a title and user info, all set once by the constructor.
 */
package com.dravevo.model;

public class PointModel {

    public PointModel(String pointUrl, UserInfo userInfo, String appId, String title) {
        url = pointUrl;
        this.userInfo = userInfo;
        this.appId = appId;
        this.title = title;
    }

    /**
     * These initializers run before the constructor body, so the constructor's arguments replace
     * them, null included.
     */
    private String url = "";
    private String appId = "";
    private String title = "";
    private UserInfo userInfo;

    public String getUrl() {
        return url;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }
}
