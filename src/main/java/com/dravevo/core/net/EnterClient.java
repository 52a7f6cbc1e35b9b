package com.dravevo.core.net;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the process-wide OkHttp clients: the manager client (optional HTTP proxy, session
 * cookies kept for the whole process) and the hub client.
 */
public class EnterClient {

    private static final long CONNECT_TIMEOUT = 30;
    private static final long IO_TIMEOUT = 60;

    private final SessionCookieJar mCookieJar = new SessionCookieJar();
    private OkHttpClient mManagerClient;
    private OkHttpClient mHubClient;
    private String mManagerUrl = "";

    private EnterClient() {
    }

    public static EnterClient getInstances() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the manager client. The proxy is used only when the host is set and the port is
     * positive. The url names the manager server whose cookies getManagerCookies returns.
     */
    public synchronized void initManagerClient(String url, String proxyHost, int proxyPort) {
        mManagerUrl = url == null ? "" : url;
        OkHttpClient.Builder builder = newBuilder().cookieJar(mCookieJar);
        if (!TextUtils.isEmpty(proxyHost) && proxyPort > 0) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }
        mManagerClient = builder.build();
    }

    public synchronized OkHttpClient getManagerClient() {
        if (mManagerClient == null) {
            mManagerClient = newBuilder().cookieJar(mCookieJar).build();
        }
        return mManagerClient;
    }

    public synchronized OkHttpClient getHubClient() {
        if (mHubClient == null) {
            mHubClient = newBuilder().build();
        }
        return mHubClient;
    }

    /**
     * Cookies the manager server has set that would be sent to the url given to
     * initManagerClient; empty when there is none.
     */
    public List<Cookie> getManagerCookies() {
        HttpUrl url = HttpUrl.parse(mManagerUrl);
        if (url == null) {
            return new ArrayList<>();
        }
        return mCookieJar.loadForRequest(url);
    }

    /**
     * Returns a copy of the client whose TLS trusts the platform's trust store.
     */
    public OkHttpClient initSSLClient(OkHttpClient client) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                return client;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return client.newBuilder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        } catch (Exception e) {
            e.printStackTrace();
            return client;
        }
    }

    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(IO_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(IO_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * In-memory cookie store: a new cookie replaces the one with the same name, domain and path;
     * expired cookies are dropped.
     */
    private static final class SessionCookieJar implements CookieJar {
        private final List<Cookie> mCookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                Iterator<Cookie> it = mCookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    mCookies.add(cookie);
                }
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = mCookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() <= now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }

    private static final class InstanceHolder {
        private static final EnterClient INSTANCE = new EnterClient();
    }
}
