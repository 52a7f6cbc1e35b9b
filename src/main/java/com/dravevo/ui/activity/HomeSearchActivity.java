/*
 * Shows a web page in a HomeWebView whose URL arrives as an intent extra, written by
 * HomeSearchIntentBuilder.setURL and read by onCreate under the same key. onCreate adds a
 * JavaScript bridge, a page client that is given the start URL, and a chrome client before it
 * loads the URL, so all three are in place for the first request. onDestroy stops loading and
 * tears the view down.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.enterplorer.browser.HomeSearchWebViewClient;
import com.dravevo.enterplorer.browser.HomeWebChromeClient;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.inter.JsInterface.HomeSearchJsObject;

public class HomeSearchActivity extends BaseActivity {

    public static final String HOME_START_URL = "home_start_url";
    private static final String EXTRA_HOME_URL = "com.enterplorer.extra.home_search_url";
    private HomeWebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        String url = getIntent().getStringExtra(EXTRA_HOME_URL);
        mWebView = (HomeWebView) findViewById(R.id.wv_home_search);
        // Scripts in the loaded pages can reach HomeSearchJsObject under the name
        // enterplorer_home_search, and that object holds this activity.
        mWebView.addJavascriptInterface(new HomeSearchJsObject(this), "enterplorer_home_search");
        mWebView.setWebViewClient(new HomeSearchWebViewClient(this, url, mWebView));
        mWebView.setWebChromeClient(new HomeWebChromeClient(mWebView));
        mWebView.loadUrl(url);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The null check, together with clearing the field below, keeps a repeat call from
        // touching a view that is already destroyed.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    public static class HomeSearchIntentBuilder extends BaseIntentBuilder {

        public HomeSearchIntentBuilder(Context context) {
            super(context);
        }

        public HomeSearchIntentBuilder setURL(String url) {
            getIntent().putExtra(EXTRA_HOME_URL, url);
            return this;
        }

        @Override protected Class<?> getTargetClazz() {
            return HomeSearchActivity.class;
        }
    }
}
