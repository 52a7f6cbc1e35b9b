/*
 * Crosswalk view for the native home pages. Every constructor turns JavaScript on.
 * setWebViewClient and setWebChromeClient forward to Crosswalk's resource and UI client setters.
 */
package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Web view of the native home pages (home, search, extend), with JavaScript on.
 */
public class HomeWebView extends XWalkView {

    public HomeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public HomeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void setWebViewClient(XWalkResourceClient client) {
        setResourceClient(client);
    }

    public void setWebChromeClient(XWalkUIClient client) {
        setUIClient(client);
    }
}
