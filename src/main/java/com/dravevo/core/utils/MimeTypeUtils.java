/*
 * Maps a path to a MIME type by its extension. The query string is cut off and the last extension
 * is lower-cased. Common web types come from a fixed table, and the rest come from the platform's
 * MimeTypeMap, with application/octet-stream as the fallback.
 */
package com.dravevo.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * MIME types of files served to the web views from assets and local data.
 */
public class MimeTypeUtils {

    /** The MIME type of a path by its extension; "application/octet-stream" when unknown. */
    public static String getMimeType(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return "application/octet-stream";
        }
        String clean = path;
        int cut = clean.indexOf('?');
        // Cut at the first '?', so "app.js?v=2" becomes "app.js" and its extension reads as js.
        if (cut != -1) {
            clean = clean.substring(0, cut);
        }
        int dot = clean.lastIndexOf('.');
        // A path with no dot gets an empty extension, which goes to the default branch.
        String ext = dot == -1 ? "" : clean.substring(dot + 1).toLowerCase();
        switch (ext) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
                return "application/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            case "svg":
                return "image/svg+xml";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
            default:
                // Extensions outside the table, including an empty one, go to the platform table,
                // where null means unknown.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                return type == null ? "application/octet-stream" : type;
        }
    }
}
