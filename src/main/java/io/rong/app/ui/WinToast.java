/*
 * Shows text as a short-length Android toast, making a new toast on each call.
 */
package io.rong.app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast helper.
 */
public class WinToast {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
