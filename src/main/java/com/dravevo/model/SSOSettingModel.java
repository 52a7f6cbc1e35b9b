/*
 * Mutable row model for one SSO app: its display name, icon and address, the host its credentials
 * belong to, and two flags that drive the row. It is Serializable, so a row can travel whole in an
 * Intent or Bundle extra.
 */
package com.dravevo.model;

import java.io.Serializable;

/**
 * A row of the password keeper: one SSO app and whether credentials are saved for its host.
 */
public class SSOSettingModel implements Serializable {

    private String name;
    /**
     * Host that saved credentials belong to; SWASettingChange reports a save by this value.
     */
    private String host;
    private String url;
    private String imgUrl;
    //统一认证,不能手动设置账号
    private boolean unity;
    //已保存账号
    private boolean available;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isUnity() {
        return unity;
    }

    public void setUnity(boolean unity) {
        this.unity = unity;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
