package com.dravevo.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravevo.EnterApplication;
import com.dravevo.common.Globals;

/**
 * The app's main preferences file (Globals.YSP_PREFERENCES). ExitApps clears it on logout, and
 * screens that open "ysp_rongCloud" directly read the same file.
 */
public class YspPreferences {

    private static YspPreferences sInstance;
    private final SharedPreferences mPreferences;

    private YspPreferences(Context context) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences(Globals.YSP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Called by EnterApplication.onCreate, so the instance always belongs to the running
     * application.
     */
    public static synchronized void init(Context context) {
        sInstance = new YspPreferences(context);
    }

    public static synchronized YspPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new YspPreferences(EnterApplication.getApp());
        }
        return sInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }
}
