// Stand-in for the web engine's global switches, applied to android.webkit where it has a counterpart.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkPreferences {

    /**
     * "remote-debugging" turns on WebView debugging. "animatable-xwalk-view" (render into a
     * TextureView) has no counterpart: the stand-in always renders through an android.webkit.WebView.
     */
    public static void setValue(String key, boolean enabled) {
        if ("remote-debugging".equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
