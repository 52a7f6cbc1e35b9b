package com.dravevo.enterplorer.browser;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * UI client of the native home pages (HomeWebView).
 */
public class HomeWebChromeClient extends XWalkUIClient {

    public HomeWebChromeClient(XWalkView view) {
        super(view);
    }
}
