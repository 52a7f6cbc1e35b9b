package com.dravevo.parser;

import com.dravevo.model.Update;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * Reads the update offer of /v2/checkApkVersion (enableUpdate, versionName, downloadUrl).
 */
public class UpdateParser {

    private Update mUpdate;

    public void parseContent(JSONObject content) {
        mUpdate = null;
        if (content != null) {
            try {
                mUpdate = new Gson().fromJson(content.toString(), Update.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parsed offer, or null when there was none to parse.
     */
    public Update getUpdate() {
        return mUpdate;
    }
}
