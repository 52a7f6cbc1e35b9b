package com.dravevo.core.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device checks.
 */
public class SystemUtils {

    /** True on a tablet: a screen of the large size class or bigger. */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
