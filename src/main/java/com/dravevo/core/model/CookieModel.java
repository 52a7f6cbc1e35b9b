package com.dravevo.core.model;

import java.io.Serializable;

/**
 * A cookie ("name=value;Path=..;Domain=..") to set for a URL before it loads.
 */
public class CookieModel implements Serializable {

    private String url;
    private String cookie;

    public CookieModel(String url, String cookie) {
        this.url = url;
        this.cookie = cookie;
    }

    public String getUrl() {
        return url;
    }

    public String getCookie() {
        return cookie;
    }
}
