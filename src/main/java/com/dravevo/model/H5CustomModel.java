/*
 * Same shape as H5ContactModel: a version number and a download URL set once by the constructor
 * and read through two getters.
 */
package com.dravevo.model;

import java.io.Serializable;

public class H5CustomModel implements Serializable {


    private int version = 0;
    private String downloadUrl = "";

    public H5CustomModel(int version, String downloadUrl) {
        this.version = version;
        this.downloadUrl = downloadUrl;
    }

    public int getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
