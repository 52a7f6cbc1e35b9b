/*
 * Sets the JVM proxy properties for HTTP and HTTPS, then uses reflection to call onReceive on the
 * WebView's registered proxy-change receiver so it rereads them. Both steps act on the whole
 * process, and the WebView argument is used only for its application context.
 */
package com.dravevo.common.net;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.util.ArrayMap;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Points the system WebView of this process at an HTTP proxy.
 */
public class ProxySettings {

    /**
     * Sets the proxy system properties and hands a proxy-change broadcast to the WebView's own
     * proxy listener. Returns false when the listener could not be reached.
     */
    public static boolean setProxy(WebView webView, String host, int port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        Context appContext = webView.getContext().getApplicationContext();
        try {
            Field loadedApkField = Class.forName("android.app.Application").getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);
            // The receiver table is an ArrayMap of per-context ArrayMaps whose keys are receivers,
            // as the casts below require. Any reflection failure falls into the catch, which
            // returns false.
            Field receiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            ArrayMap<?, ?> receivers = (ArrayMap<?, ?>) receiversField.get(loadedApk);
            boolean found = false;
            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((ArrayMap<?, ?>) receiverMap).keySet()) {
                    Class<?> clazz = receiver.getClass();
                    // Receivers are matched by class name. Each match gets a newly built
                    // PROXY_CHANGE_ACTION intent, so the properties set above must already be in
                    // place before this call.
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceive = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                        onReceive.invoke(receiver, appContext, new Intent(Proxy.PROXY_CHANGE_ACTION));
                        found = true;
                    }
                }
            }
            // Returns true when at least one listener was invoked. The system properties stay set
            // even when this returns false.
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private ProxySettings() {
    }
}
