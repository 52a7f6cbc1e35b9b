package com.dravevo.core.model;

import java.io.Serializable;

/**
 * An app under development, opened from a scanned code: its start URL and the app path.
 */
public class DeveloperAppModel implements Serializable {

    private String url;
    private String app;

    public DeveloperAppModel(String url, String app, String runtime) {
        this.url = url;
        this.app = app;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return the app path, ending with "/"
     */
    public String getAppPath() {
        String path = app == null ? "" : app;
        return path.endsWith("/") ? path : path + "/";
    }
}
