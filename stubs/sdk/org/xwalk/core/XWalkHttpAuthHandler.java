// Stand-in for the web engine's HTTP authentication handler; answers the android.webkit.HttpAuthHandler.
package org.xwalk.core;

import android.webkit.HttpAuthHandler;

public class XWalkHttpAuthHandler {
    private final HttpAuthHandler mHandler;

    XWalkHttpAuthHandler(HttpAuthHandler handler) {
        mHandler = handler;
    }

    public void proceed(String username, String password) {
        mHandler.proceed(username, password);
    }

    public void cancel() {
        mHandler.cancel();
    }
}
