/*
 * Holds process-wide client settings in one lazily created instance: a theme code, watermark
 * settings, the manager server address and the time an SSO configuration fetch started. The theme
 * code drives three lookups that turn codes "1" to "6" into fixed colors. Two of them return
 * parsed color ints and one returns the raw hex string, and each falls back to the code "1" value.
 * The other fields are stored as given, with no checks.
 */
package com.dravevo.common.manager;

import android.graphics.Color;
import android.text.TextUtils;

import com.dravevo.model.WaterMarkSettings;

public class EnterConfig {
    /**
     * Starts at "1", and setThemeCode never stores null or empty, so the string switches below
     * always have a non-null code to compare.
     */
    private String mThemeCode = "1";
    private WaterMarkSettings mWaterMarkSettings;
    private String mManagerServer;
    private long mSSOFetchStartTimeStamp = 0L;

    private EnterConfig() {}

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created then rather than when EnterConfig itself loads.
     */
    private static final class EnterConfigInner {
        private static final EnterConfig instance = new EnterConfig();
    }

    public static EnterConfig getInstance() {
        return EnterConfigInner.instance;
    }

    public WaterMarkSettings getWaterMarkSettings() {
        return mWaterMarkSettings;
    }

    public void setWaterMarkSettings(WaterMarkSettings waterMarkSettings) {
        mWaterMarkSettings = waterMarkSettings;
    }

    public void setThemeCode(String themeCode) {
        // Null or empty input resets the theme to "1", which is also the code whose colors the
        // lookups use as their fallback.
        if (TextUtils.isEmpty(themeCode)) {
            themeCode = "1";
        }
        mThemeCode = themeCode;
    }

    public String getThemeCode() {
        return mThemeCode;
    }

    /**
     * Parses a fixed hex string chosen by the theme code; an unknown code such as "9" takes the
     * default branch and gets the same color as "1".
     */
    public int getGlobalColor() {
        int color;
        switch (mThemeCode) {
            case "1":
                color = Color.parseColor("#ED4832");
                break;

            case "2":
                color = Color.parseColor("#14A1FF");
                break;

            case "3":
                color = Color.parseColor("#02599C");
                break;

            case "4":
                color = Color.parseColor("#00C285");
                break;

            case "5":
                color = Color.parseColor("#FF772C");
                break;

            case "6":
                color = Color.parseColor("#363748");
                break;

            default:
                color = Color.parseColor("#ED4832");
                break;
        }
        return color;
    }

    /**
     * Uses its own table, separate from getGlobalColor, for the status bar; an unknown code again
     * gets the value for code "1".
     */
    public int getStatusBarGlobalColor() {
        int color;
        switch (mThemeCode) {
            case "1":
                color = Color.parseColor("#C93D2A");
                break;

            case "2":
                color = Color.parseColor("#1189D9");
                break;

            case "3":
                color = Color.parseColor("#014B84");
                break;

            case "4":
                color = Color.parseColor("#00A571");
                break;

            case "5":
                color = Color.parseColor("#D96525");
                break;

            case "6":
                color = Color.parseColor("#2D2E3D");
                break;

            default:
                color = Color.parseColor("#C93D2A");
                break;
        }
        return color;
    }

    /**
     * Returns the same hex strings that getGlobalColor parses, unparsed, so the two tables must be
     * changed together.
     */
    public String optGlobalColor() {
        String color;
        switch (mThemeCode) {
            case "1":
                color = "#ED4832";
                break;

            case "2":
                color = "#14A1FF";
                break;

            case "3":
                color = "#02599C";
                break;

            case "4":
                color = "#00C285";
                break;

            case "5":
                color = "#FF772C";
                break;

            case "6":
                color = "#363748";
                break;

            default:
                color = "#ED4832";
                break;
        }
        return color;
    }

    public String getManagerServer() {
        return mManagerServer;
    }

    public void setManagerServer(String managerServer) {
        mManagerServer = managerServer;
    }

    public long getSSOFetchStartTimeStamp() {
        return mSSOFetchStartTimeStamp;
    }

    /**
     * 记录SSO配置开始获取的时间戳。
     *
     * @param startTimeStamp
     */
    public void setSSOConfigFetchStartTimeStamp(long startTimeStamp) {
        // Read back by getSSOFetchStartTimeStamp, whose name differs from this setter; the value
        // stays 0 until it is first set.
        mSSOFetchStartTimeStamp = startTimeStamp;
    }
}
