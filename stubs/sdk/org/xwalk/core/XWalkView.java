// Stand-in for the web engine's view: a FrameLayout that shows pages in an android.webkit.WebView.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final WebView mWebView;
    private final XWalkSettings mSettings;
    private final XWalkNavigationHistory mNavigationHistory;
    private XWalkResourceClient mResourceClient;
    /** Scripts that put the objects of addJavascriptInterface's dispatchers into each page. */
    private final List<String> mBridgeScripts = new ArrayList<>();

    public XWalkView(Context context) {
        this(context, null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new XWalkSettings(mWebView.getSettings());
        mNavigationHistory = new XWalkNavigationHistory(mWebView);
        mResourceClient = new XWalkResourceClient(this);
        mWebView.setWebViewClient(new Client());
        mWebView.setWebChromeClient(new ChromeClient());
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mNavigationHistory;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    /** The UI client has no callbacks that the app overrides, so the WebView's defaults stay. */
    public void setUIClient(XWalkUIClient client) {
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        mWebView.setDownloadListener(listener == null ? null : new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        mWebView.loadUrl(url, headers);
    }

    /**
     * Shows content (HTML) as the page at url; with no content, loads url, and a "javascript:" url
     * runs in the current page.
     */
    public void load(String url, String content) {
        if (content != null) {
            mWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", url);
        } else if (url.startsWith("javascript:")) {
            mWebView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /** Mode 0 reloads normally; any other mode also drops the cache first. */
    public void reload(int mode) {
        if (mode != 0) {
            mWebView.clearCache(false);
        }
        mWebView.reload();
    }

    public void stopLoading() {
        mWebView.stopLoading();
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public String getTitle() {
        return mWebView.getTitle();
    }

    public void onDestroy() {
        removeView(mWebView);
        mWebView.destroy();
    }

    /**
     * The WebView only lets pages call methods annotated with android.webkit.JavascriptInterface, so
     * the object is registered as it is for those. When some of its methods carry only this
     * package's JavascriptInterface, a dispatcher is registered as name + "_xwalk" too, and at each
     * page start and finish a script replaces window[name] by an object whose functions hand the
     * method name and the arguments (as JSON) to the dispatcher, which calls the annotated method.
     */
    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
        JSONArray methods = new JSONArray();
        boolean xwalkOnly = false;
        for (Method method : object.getClass().getMethods()) {
            if (Dispatcher.isBridged(method)) {
                methods.put(method.getName());
                xwalkOnly |= !method.isAnnotationPresent(android.webkit.JavascriptInterface.class);
            }
        }
        if (xwalkOnly) {
            mWebView.addJavascriptInterface(new Dispatcher(object), name + "_xwalk");
            mBridgeScripts.add("(function(n,ms){var d=window[n+'_xwalk'],o={};if(!d)return;"
                    + "ms.forEach(function(m){o[m]=function(){"
                    + "return JSON.parse(d.call(m,JSON.stringify([].slice.call(arguments))))[0];};});"
                    + "window[n]=o;})(" + JSONObject.quote(name) + "," + methods + ");");
        }
    }

    private void injectBridges() {
        for (String script : mBridgeScripts) {
            mWebView.evaluateJavascript(script, null);
        }
    }

    /** Calls the object's bridge methods by name for the page script of addJavascriptInterface. */
    private static final class Dispatcher {
        private final Object mTarget;

        Dispatcher(Object target) {
            mTarget = target;
        }

        static boolean isBridged(Method method) {
            return method.isAnnotationPresent(JavascriptInterface.class)
                    || method.isAnnotationPresent(android.webkit.JavascriptInterface.class);
        }

        /** Returns the method's result as the only element of a JSON array. */
        @android.webkit.JavascriptInterface
        public String call(String name, String argsJson) throws Exception {
            JSONArray args = new JSONArray(argsJson);
            for (Method method : mTarget.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (!method.getName().equals(name) || types.length != args.length() || !isBridged(method)) {
                    continue;
                }
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = toJava(args, i, types[i]);
                }
                // the bridge objects are often anonymous classes, whose public methods need this
                method.setAccessible(true);
                Object result = method.invoke(mTarget, values);
                return new JSONArray().put(result == null ? JSONObject.NULL : result).toString();
            }
            throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
        }

        private static Object toJava(JSONArray args, int i, Class<?> type) {
            if (type == int.class || type == Integer.class) {
                return args.optInt(i);
            } else if (type == long.class || type == Long.class) {
                return args.optLong(i);
            } else if (type == double.class || type == Double.class) {
                return args.optDouble(i, 0);
            } else if (type == float.class || type == Float.class) {
                return (float) args.optDouble(i, 0);
            } else if (type == boolean.class || type == Boolean.class) {
                return args.optBoolean(i);
            } else if (args.isNull(i)) {
                return null;
            } else if (type == String.class) {
                return String.valueOf(args.opt(i));
            }
            return args.opt(i);
        }
    }

    private final class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mResourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            XWalkWebResourceResponse response = mResourceClient.shouldInterceptLoadRequest(
                    XWalkView.this, new XWalkWebResourceRequest(Uri.parse(url)));
            return response == null ? null : response.mResponse;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            injectBridges();
            mResourceClient.onLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectBridges();
            mResourceClient.onLoadFinished(XWalkView.this, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mResourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            mResourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (Boolean.TRUE.equals(proceed)) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            }, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            mResourceClient.onReceivedHttpAuthRequest(XWalkView.this, new XWalkHttpAuthHandler(handler), host, realm);
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mResourceClient.onProgressChanged(XWalkView.this, newProgress);
        }
    }
}
