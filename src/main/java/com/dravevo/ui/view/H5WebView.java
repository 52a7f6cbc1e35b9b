/*
 * Sets up a WebView for H5 pages, with all four constructors funnelling into privateInit.
 * privateInit enables JavaScript, fits the page to the view width, hides the zoom buttons and
 * scrollbars, and installs H5WebViewClient and H5WebChromeClient.
 */
package com.dravevo.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dravevo.ui.view.client.H5WebChromeClient;
import com.dravevo.ui.view.client.H5WebViewClient;

/**
 * 作用  自定义的H5WebView
 */
public class H5WebView extends WebView {

    public H5WebView(Context context) {
        super(context);
        privateInit(context);
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        privateInit(context);
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        privateInit(context);
    }

    /**
     * Calls a super constructor that exists only from API 21, so older devices must use one of the
     * other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        privateInit(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void privateInit(Context context) {
        // setWebContentsDebuggingEnabled exists only from API 19. It is static and applies to
        // every WebView in the process, so it is turned on for debuggable builds alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Used with overview mode, the page's own viewport width applies and the page is zoomed
        // out until it fits the view's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Hides only the on-screen zoom buttons; built-in zoom is not turned on here.
        webSettings.setDisplayZoomControls(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebViewClient(new H5WebViewClient());
        setWebChromeClient(new H5WebChromeClient());

    }
}
