/*
 * Pairs an integer version with a download URL. The constructor overwrites both defaults, null
 * included, and the getters only read them.
 */
package com.dravevo.model;

import java.io.Serializable;

public class H5ContactModel implements Serializable {

    private int version = 0;
    private String downloadUrl = "";

    public H5ContactModel(int version, String downloadUrl) {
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
