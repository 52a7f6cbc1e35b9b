/*
 * Gson mapping of a managed single sign-on setup: an interval, a sign-on type string, a token
 * position, a cookie description and a list of URL entries.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ManagedSingleSignOn implements Serializable {

    /**
     * Stays -2 when the key is absent.
     */
    @SerializedName("interval")
    public int interval = -2;
    /**
     * This JSON key starts with a capital S, unlike the other keys.
     */
    @SerializedName("SingleSignOn")
    public String singleSignOn;
    @SerializedName("sendTokenPosition")
    public String sendTokenPosition;
    @SerializedName("cookie")
    public Cookie cookie;
    /**
     * Filled from the key urls. In each entry, the key parameter fills the field parameters.
     */
    @SerializedName("urls")
    public List<SSOToken> ssoTokens;

    public static class SSOToken implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("address")
        public String address;
        @SerializedName("parameter")
        public String parameters;
    }

    public static class Cookie implements Serializable {
        @SerializedName("maxAge")
        public long maxAge;
        @SerializedName("domain")
        public String domain;
        @SerializedName("path")
        public String path;
        @SerializedName("secure")
        public boolean secure;
        @SerializedName("httpOnly")
        public boolean httpOnly;
        @SerializedName("name")
        public String name;
    }
}
