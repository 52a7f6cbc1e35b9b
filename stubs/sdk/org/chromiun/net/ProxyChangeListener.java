// Stand-in for the web engine fork's proxy settings: keeps the proxy configuration and hands it back.
package org.chromiun.net;

import android.content.Context;
import android.text.TextUtils;

public class ProxyChangeListener {

    public static class ProxyConfig {
        public final String mHost;
        public final int mPort;

        ProxyConfig(String host, int port) {
            mHost = host;
            mPort = port;
        }
    }

    private static ProxyConfig sProxyConfig;

    /**
     * Sets the proxy for the web views; a null or empty host means no proxy. The PAC URL and the
     * host list are those of the fork's proxy resolver, which the stand-in does not have.
     */
    public static synchronized void setProxyConfig(String host, int port, String pacUrl, String[] hosts) {
        sProxyConfig = TextUtils.isEmpty(host) ? null : new ProxyConfig(host, port);
    }

    /** Returns the configuration last set, or null when there is no proxy. */
    public static synchronized ProxyConfig getProxyConfig() {
        return sProxyConfig;
    }

    /**
     * Tells the fork's network stack that the configuration changed. The android.webkit.WebView of the
     * stand-in engine offers no hook to apply a proxy, so nothing is sent.
     */
    public static void sendProxyReceiver(Context context) {
    }
}
