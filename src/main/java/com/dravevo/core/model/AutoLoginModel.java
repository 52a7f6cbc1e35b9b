/*
 * Read-only after construction. TabFragment quotes each field into a script that finds the user,
 * password and button elements by XPath, fills the first two and clicks the third.
 */
package com.dravevo.core.model;

import java.io.Serializable;

/**
 * Saved credentials of a host and the XPaths of its login form, for filling it in.
 */
public class AutoLoginModel implements Serializable {

    private String userXPath;
    private String pwdXPath;
    private String btnXPath;
    private String user;
    private String pwd;

    public AutoLoginModel(String userXPath, String pwdXPath, String btnXPath, String user, String pwd) {
        this.userXPath = userXPath;
        this.pwdXPath = pwdXPath;
        this.btnXPath = btnXPath;
        this.user = user;
        this.pwd = pwd;
    }

    public String getUserXPath() {
        return userXPath;
    }

    public String getPwdXPath() {
        return pwdXPath;
    }

    public String getBtnXPath() {
        return btnXPath;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }
}
