package com.dravevo.inter.JsInterface;

import com.dravevo.manager.YspPreferences;

import org.xwalk.core.JavascriptInterface;

/**
 * What every native home page (home, search, extend) can ask the app for.
 */
public class BaseHomeJsObject {

    /** The apps data (data.js) of the last login or refresh. */
    @JavascriptInterface
    public String getDataJs() {
        return YspPreferences.getInstance().getSharedPreferences().getString("ysp_data_js", "");
    }
}
