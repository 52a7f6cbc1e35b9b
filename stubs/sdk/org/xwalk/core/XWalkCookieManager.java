// Stand-in for the web engine's cookie store: the process-wide android.webkit.CookieManager.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
