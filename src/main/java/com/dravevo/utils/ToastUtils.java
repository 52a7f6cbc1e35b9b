/*
 * Both showToast overloads end in show on the main thread. Off the main thread, the call is posted
 * through one shared main-looper handler. show cancels the toast kept in sToast before making and
 * keeping the next one.
 */
package com.dravevo.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravevo.EnterApplication;

/**
 * Shows a short toast from any thread, one at a time: a new text replaces the one on screen.
 */
public class ToastUtils {

    /**
     * Read and replaced only in show, which both showToast paths run on the main thread.
     */
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    public static void showToast(int resId) {
        showToast(EnterApplication.getApp().getString(resId));
    }

    private static void show(String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(EnterApplication.getApp(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
