// Stand-in for the web engine's navigation history, read from and moved in the android.webkit.WebView.
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final WebView mWebView;

    XWalkNavigationHistory(WebView webView) {
        mWebView = webView;
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        mWebView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }

    public void clear() {
        mWebView.clearHistory();
    }
}
