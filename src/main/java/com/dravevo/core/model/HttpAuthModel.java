/*
 * Read-only record. TabFragment matches host exactly against the host of a challenge and replaces
 * a host's first entry when new credentials arrive.
 */
package com.dravevo.core.model;

import java.io.Serializable;

/**
 * HTTP authentication credentials saved for a host.
 */
public class HttpAuthModel implements Serializable {

    private String host;
    private String userName;
    private String password;

    public HttpAuthModel(String host, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
