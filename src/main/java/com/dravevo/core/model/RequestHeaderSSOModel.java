package com.dravevo.core.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * SSO by request header: the headers to add to requests to a host.
 */
public class RequestHeaderSSOModel implements Serializable {

    private String host;
    private HashMap<String, String> headers;

    public RequestHeaderSSOModel(String host, HashMap<String, String> headers) {
        this.host = host;
        this.headers = headers;
    }

    public String getHost() {
        return host;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
