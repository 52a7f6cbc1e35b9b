package com.dravevo.model;

/**
 * XPaths of an SSO login form: user name, password, verify code and login button.
 */
public class XPs {

    private String uXPath;
    private String pXPath;
    private String cXPath;
    private String bXPath;

    public XPs(String uXPath, String pXPath, String cXPath, String bXPath) {
        this.uXPath = uXPath;
        this.pXPath = pXPath;
        this.cXPath = cXPath;
        this.bXPath = bXPath;
    }

    public String getUXPath() {
        return uXPath;
    }

    public String getPXPath() {
        return pXPath;
    }

    public String getBXPath() {
        return bXPath;
    }
}
