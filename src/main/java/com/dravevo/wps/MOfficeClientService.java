package com.dravevo.wps;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's side of the office app connection. WPSManager starts it before binding the office
 * service, so the app process stays up while a document is open in the office app.
 */
public class MOfficeClientService extends Service {

    private final IBinder mBinder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
