package com.dravevo.model;

import java.io.Serializable;

/**
 * A contact with the first letter of its pinyin, for the side-bar index.
 */
public class SortModel implements Serializable {

    private UserInfo userInfo;
    private String sortLetters;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
