package com.dravevo.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.List;

/**
 * URL and input helpers.
 */
public class CommonUtils {

    /** The host of a URL, or "" when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }

    /** The value of a query parameter, or "" when the URL does not have it. */
    public static String getUrlParams(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /** The URL without the named query parameters; everything else is kept as it was. */
    public static String removeParams(String url, String[] names) {
        if (TextUtils.isEmpty(url) || names == null || names.length == 0) {
            return url;
        }
        int queryStart = url.indexOf('?');
        if (queryStart == -1) {
            return url;
        }
        int fragmentStart = url.indexOf('#', queryStart);
        String base = url.substring(0, queryStart);
        String query = fragmentStart == -1 ? url.substring(queryStart + 1) : url.substring(queryStart + 1, fragmentStart);
        String fragment = fragmentStart == -1 ? "" : url.substring(fragmentStart);
        List<String> removed = Arrays.asList(names);
        StringBuilder kept = new StringBuilder();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq == -1 ? pair : pair.substring(0, eq));
            if (removed.contains(key)) {
                continue;
            }
            if (kept.length() > 0) {
                kept.append('&');
            }
            kept.append(pair);
        }
        return kept.length() == 0 ? base + fragment : base + "?" + kept + fragment;
    }

    /** The text without any whitespace (spaces, tabs, line breaks); "" for null. */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    /** Hides the soft keyboard of the activity's window. */
    public static void hideKeyBoard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
