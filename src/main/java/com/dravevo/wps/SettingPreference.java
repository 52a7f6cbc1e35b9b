/*
 * Reads and writes typed values in the private preferences file MyPrefsFile. Each setter writes
 * through one shared editor and calls apply, which updates memory at once and saves to disk in the
 * background. Each getter reads through a second handle opened with MODE_MULTI_PROCESS and returns
 * its default when the key is absent.
 */
package com.dravevo.wps;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {

    public static final String PREFS_NAME = "MyPrefsFile";
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    SharedPreferences sharedPreferences;

    public SettingPreference(Context context) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
        editor = settings.edit();
    }


    public boolean setSettingParam(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
        // The result is false even after a successful write, so it carries no information.
        return false;
    }


    public boolean setSettingParam(String key, String value) {
        editor.putString(key, value);
        editor.apply();
        return false;
    }


    public boolean setSettingParam(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
        return false;
    }


    public boolean setSettingParam(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
        return false;
    }


    public boolean getSettingParam(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }


    public String getSettingParam(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }


    /**
     * The overload is picked by the default's type, so a float key must be read with a float
     * default like 1f; reading it with 1 calls getInt and fails with a ClassCastException.
     */
    public float getSettingParam(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }


    public int getSettingParam(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

}
