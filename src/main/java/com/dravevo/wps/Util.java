/*
 * Decides by the file name's extension whether a document is a word, spreadsheet, presentation or
 * PDF file; all four tests share one case-insensitive suffix match. Beside that it maps a file to
 * a MIME type, checks whether a package is installed, reads an asset and posts toasts to the main
 * thread.
 */
package com.dravevo.wps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.MimeTypeUtils;

import java.io.File;
import java.util.Locale;

/**
 * File type and package checks for opening documents in the office app.
 */
public class Util {

    /** Shows a toast from any thread. */
    public static void showToast(final Context context, final String text) {
        // Each call makes its own main-looper handler, so the toast is built on the main thread
        // even when called from a worker, and earlier toasts are not cancelled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isExcelFile(String path) {
        return hasExtension(path, "xls", "xlsx", "xlsm", "xlt", "xltx", "et", "ett", "csv");
    }

    public static boolean isPPTFile(String path) {
        return hasExtension(path, "ppt", "pptx", "pptm", "pot", "potx", "pps", "ppsx", "dps", "dpt");
    }

    public static boolean isPDFFile(String path) {
        return hasExtension(path, "pdf");
    }

    private static boolean isWordFile(String path) {
        return hasExtension(path, "doc", "docx", "docm", "dot", "dotx", "wps", "wpt", "rtf", "txt");
    }

    /** Whether the office app opens this file: a word, spreadsheet, presentation or PDF document. */
    public static boolean IsWPSFile(File file) {
        // Only the name is tested, so a directory named report.pdf passes as well.
        String path = file.getName();
        return isWordFile(path) || isExcelFile(path) || isPPTFile(path) || isPDFFile(path);
    }

    public static String getMIMEType(File file) {
        String type = MimeTypeUtils.getMimeType(null, file.getName());
        return "application/octet-stream".equals(type) ? "*/*" : type;
    }

    public static String assetsFileRead(String name, Context context) {
        return FileUtils.readAssertResource(context, name);
    }

    public static boolean checkPackage(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null) {
            return false;
        }
        // Only the text after the last dot counts: archive.tar.XLSX gives xlsx and matches. A name
        // ending in a dot gives an empty extension that matches nothing, and a name with no dot
        // fails here.
        int dot = path.lastIndexOf('.');
        if (dot == -1) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.US);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
