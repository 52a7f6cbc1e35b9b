package com.dravevo;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.dravevo.common.Globals;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.manager.EnterDbManager;
import com.dravevo.manager.YspPreferences;

import io.rong.imkit.RongIM;

/**
 * The application: sets up preferences, the local database, the IM kit and the browser SDK
 * before any screen runs.
 */
public class EnterApplication extends Application {

    private static EnterApplication sApp;

    public static EnterApplication getApp() {
        return sApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        YspPreferences.init(this);
        EnterDbManager.init(this);
        RongIM.init(this);
        XCloudSDKManager.getInstance().init(this);
    }

    /**
     * Ends the app (secure exit, account used on another device): every open screen is finished,
     * then the process is killed.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        sendBroadcast(new Intent(Globals.ACTION_FINISH_BASE_ACTIVITY));
        Process.killProcess(Process.myPid());
    }
}
