/*
 * Holds a host match string and a cookie string, both set by the constructor and read through
 * getters.
 */
package com.dravevo.model;

import java.io.Serializable;

public class SingleSignModel implements Serializable {
    private String hostMatch;
    private String cookieStr;

    public SingleSignModel(String hostMatch, String cookieStr) {

        this.hostMatch = hostMatch;
        this.cookieStr = cookieStr;
    }

    public String getHostMatch() {
        return hostMatch;
    }

    public String getCookieStr() {
        return cookieStr;
    }
}
