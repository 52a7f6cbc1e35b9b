package com.dravevo.core.model;

import java.io.Serializable;

/**
 * An app under development, opened from a scanned code: its start URL, the app path and the
 * runtime version it asks for.
 */
public class DeveloperAppModel implements Serializable {

    private String url;
    private String app;
    private String runtime;

    public DeveloperAppModel(String url, String app, String runtime) {
        this.url = url;
        this.app = app;
        this.runtime = runtime;
    }

    public String getUrl() {
        return url;
    }

    public String getRuntime() {
        return runtime;
    }

    /**
     * @return the app path, ending with "/"
     */
    public String getAppPath() {
        String path = app == null ? "" : app;
        return path.endsWith("/") ? path : path + "/";
    }
}
