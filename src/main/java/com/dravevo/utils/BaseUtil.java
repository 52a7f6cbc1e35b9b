package com.dravevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cofocoko.ssl.R;
import com.dravevo.EnterApplication;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileUtils;

import java.io.File;

/**
 * General helpers of the app: theme, screen, keyboard, files and input.
 */
public class BaseUtil {

    /** The theme style of the company theme code held by EnterConfig ("1".."6"). */
    public static int getCurrentTheme() {
        switch (EnterConfig.getInstance().getThemeCode()) {
            case "2":
                return R.style.AppTheme_Theme2;
            case "3":
                return R.style.AppTheme_Theme3;
            case "4":
                return R.style.AppTheme_Theme4;
            case "5":
                return R.style.AppTheme_Theme5;
            case "6":
                return R.style.AppTheme_Theme6;
            default:
                return R.style.AppTheme_Theme1;
        }
    }

    /** Switch track colours: the theme colour when checked, grey otherwise. */
    public static ColorStateList getCurrentSwitchButtonColor(Context context) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        int[] colors = new int[]{EnterConfig.getInstance().getGlobalColor(), Color.parseColor("#DDDDDD")};
        return new ColorStateList(states, colors);
    }

    /** Gives the view a background in the theme colour with these corner radii (dp). */
    public static void modifyIndexBtnCircleBg(View view, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        Context context = view.getContext();
        float tl = dip2px(context, topLeft);
        float tr = dip2px(context, topRight);
        float br = dip2px(context, bottomRight);
        float bl = dip2px(context, bottomLeft);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(EnterConfig.getInstance().getGlobalColor());
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(drawable);
    }

    public static void modifyStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** The shorter side of the screen in pixels. */
    public static int getStandSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static void hideKeyBoard(Context context) {
        CommonUtils.hideKeyBoard(context);
    }

    public static String replaceBlank(String str) {
        return CommonUtils.replaceBlank(str);
    }

    /** Deletes a file or a whole directory tree. */
    public static void deletePathReal(String path) {
        FileUtils.deletePathReal(path);
    }

    /** The app's version name, e.g. "1.1.2"; "" if it cannot be read. */
    public static String getVersionName() {
        try {
            Context app = EnterApplication.getApp();
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** A manager server address: an http or https URL with a host. */
    public static boolean isURLAvailable(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /** The web view text zoom (percent) of a text size position 0..3; 1 is the standard size. */
    public static int parseTextZoomSize(int position) {
        switch (position) {
            case 0:
                return 85;
            case 2:
                return 115;
            case 3:
                return 130;
            default:
                return 100;
        }
    }

    /** False when the camera cannot be opened (no camera, no permission, or in use). */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * The verify code the login page asks for. It is issued by the company, not made on the
     * device, so none is produced here and validateVerifyCode never passes a code.
     */
    public static String makeAuthString(String appName) {
        return null;
    }

    /** Opens the system installer on a downloaded APK. */
    public static void installAPK(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
