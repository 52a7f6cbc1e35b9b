package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of /v2/checkApkVersion: whether an update is offered, its version and the APK address.
 */
public class Update {

    @SerializedName("enableUpdate")
    private boolean enableUpdate;
    @SerializedName("versionName")
    private String versionName;
    @SerializedName("downloadUrl")
    private String downloadUrl;

    public boolean isEnableUpdate() {
        return enableUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
