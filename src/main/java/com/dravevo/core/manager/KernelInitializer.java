package com.dravevo.core.manager;

import android.content.Context;

/**
 * One-time set-up of the browser kernel for this process: prepares the kernel's library
 * directory (xwalk_lib).
 */
public class KernelInitializer {

    private boolean mInitialized = false;

    public static KernelInitializer getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void initialize(Context context) {
        if (mInitialized) {
            return;
        }
        context.getDir("xwalk_lib", Context.MODE_PRIVATE);
        mInitialized = true;
    }

    private static final class InstanceHolder {
        private static final KernelInitializer instance = new KernelInitializer();
    }
}
