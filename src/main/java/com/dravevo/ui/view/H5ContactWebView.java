package com.dravevo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Web view of the H5 contacts page; same settings as H5WebView.
 */
public class H5ContactWebView extends H5WebView {

    public H5ContactWebView(Context context) {
        super(context);
    }

    public H5ContactWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5ContactWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
