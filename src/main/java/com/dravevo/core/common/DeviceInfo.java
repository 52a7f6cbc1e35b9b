package com.dravevo.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Describes this device for the manager server.
 */
public class DeviceInfo {

    private static final String SP_FILE = "xCloud_config";
    private static final String SP_DEVICE_ID = "device_id";

    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The Android id; where the platform gives none, a random id kept in the app's preferences.
     */
    public String getDevicesID() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
            id = sp.getString(SP_DEVICE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(SP_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    /**
     * The device description sent as the deviceInfo form field, as a JSON text.
     */
    public String allInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", getDevicesID());
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("os", "Android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
