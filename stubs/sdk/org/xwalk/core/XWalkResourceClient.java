// Stand-in for the web engine's resource client: XWalkView calls it from its android.webkit.WebViewClient/WebChromeClient.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.Toast;

import java.io.InputStream;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /** Returns true when the app handles the URL itself and the view must not load it. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /** Returns the answer for the request, or null to let the view fetch it. Runs off the UI thread. */
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return new XWalkWebResourceResponse(new WebResourceResponse(mimeType, encoding, data));
    }

    /** Shows the error's description to the user. */
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
    }

    /** The callback gets true to go on loading despite the certificate error; refused unless overridden. */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }
}
