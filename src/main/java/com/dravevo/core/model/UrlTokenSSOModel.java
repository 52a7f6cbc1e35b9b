package com.dravevo.core.model;

import java.io.Serializable;

/**
 * SSO by URL: the query parameters to add to addresses of a host.
 */
public class UrlTokenSSOModel implements Serializable {

    private String host;
    private String params;

    public UrlTokenSSOModel(String host, String params) {
        this.host = host;
        this.params = params;
    }

    public String getHost() {
        return host;
    }

    public String getParams() {
        return params;
    }
}
