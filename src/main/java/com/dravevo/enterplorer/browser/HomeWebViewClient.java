/*
 * Resource client for the home view: only the home URL loads inside the view, and every other link
 * goes to the HomeWebViewCallback. After each page finishes, the client clears the navigation
 * history, pushes any stored location into the page through setLocation and runs the bundled
 * _home.js script.
 */
package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dravevo.utils.FileUtils;

import org.json.JSONObject;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

/**
 * 第一个webview的webClient，非首页链接交给原生处理。
 */
public class HomeWebViewClient extends BaseHomeWebViewClient {

    private String mHomeUrl;

    private HomeWebViewCallback mHomeWebViewCallback;
    private String mLocation;

    public interface HomeWebViewCallback {

        void handleAppUrl(String url);
    }

    public HomeWebViewClient(Context context,
                             String homeUrl, XWalkView xWalkView,
                             HomeWebViewCallback homeWebViewCallback) {
        super(context, xWalkView);
        mHomeUrl = homeUrl;
        mHomeWebViewCallback = homeWebViewCallback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        // Decoded before comparing, so an encoded form of the home URL still counts as home.
        if (Uri.decode(url).equals(mHomeUrl)) {
            view.loadUrl(url);
            return false;
        } else {
            mHomeWebViewCallback.handleAppUrl(url);
            return true;
        }
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
        // A finished about:blank page steps back one entry when it can, before the history is
        // cleared below.
        if (url.equals("about:blank") && view.getNavigationHistory().canGoBack()) {
            view.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        }

        XWalkNavigationHistory xWalkNavigationHistory = view.getNavigationHistory();
        if(xWalkNavigationHistory != null) {
            xWalkNavigationHistory.clear();
        }

        // JSONObject.quote turns the location into a JavaScript string literal, e.g. a"b becomes
        // "a\"b", so quotes stay inside the argument.
        if (!TextUtils.isEmpty(mLocation)) {
            view.load("javascript:setLocation(" + JSONObject.quote(mLocation) + ")", null);
        }

        String data = FileUtils.readAssertResource(view.getContext(),"_home.js");
        view.load("javascript:" +  data, null);

    }

    /**
     * Takes effect only on the next onLoadFinished; it does not push the value into a page that is
     * already loaded.
     */
    public void setLocation(String location) {
        this.mLocation = location;
    }

}
