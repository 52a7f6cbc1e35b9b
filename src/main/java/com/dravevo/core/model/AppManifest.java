package com.dravevo.core.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The manifest.json of a developer app, as loaded by ManifestLoader.
 */
public class AppManifest implements Serializable {

    private final String json;

    public AppManifest(JSONObject manifest) {
        this.json = manifest == null ? "{}" : manifest.toString();
    }

    @Override
    public String toString() {
        return json;
    }
}
