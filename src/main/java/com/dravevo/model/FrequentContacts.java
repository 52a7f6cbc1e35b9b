/*
 * Wraps the status, message and member data of a contacts reply, filled by Gson and read through
 * getters only.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the contacts requests (/all, /departmentmembers, /u/colleagues).
 */
public class FrequentContacts {

    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ListAndGroup data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ListAndGroup getData() {
        return data;
    }
}
