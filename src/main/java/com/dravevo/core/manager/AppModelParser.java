/*
 * Holds one shared parser, which the holder class creates on the first getInstance call, and wraps
 * each manifest JSON in a new AppManifest.
 */
package com.dravevo.core.manager;

import com.dravevo.core.model.AppManifest;

import org.json.JSONObject;

/**
 * Turns a developer app's manifest.json into an AppManifest.
 */
public class AppModelParser {

    public static AppModelParser getInstance() {
        return InstanceHolder.instance;
    }

    public AppManifest parse(JSONObject manifest) {
        return new AppManifest(manifest);
    }

    private static final class InstanceHolder {
        private static final AppModelParser instance = new AppModelParser();
    }
}
