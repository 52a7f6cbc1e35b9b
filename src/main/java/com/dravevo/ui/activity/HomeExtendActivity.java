/*
 * Shows a web page under a title bar, with the title and URL passed as intent extras built by
 * HomeExtendIntentBuilder. onCreate gives the HomeWebView its home web-view and chrome clients and
 * exposes a HomeExtendJsObject to the page as "enterplorer_home_extend" before loading the URL.
 * onDestroy stops loading and releases the view.
 */
package com.dravevo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.cofocoko.ssl.R;
import com.dravevo.base.BaseActivity;
import com.dravevo.base.BaseIntentBuilder;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.enterplorer.browser.BaseHomeWebViewClient;
import com.dravevo.enterplorer.browser.HomeWebChromeClient;
import com.dravevo.enterplorer.browser.HomeWebView;
import com.dravevo.inter.JsInterface.HomeExtendJsObject;

public class HomeExtendActivity extends BaseActivity {

    private HomeWebView mWebView;

    /**
     * Extra keys shared by the builder's setters and onCreate, which reads them back.
     */
    private static final String EXTRA_TITLE = "com.enterplorer.home_extend_title";
    private static final String EXTRA_URL = "com.enterplorer.home_extend_url";

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_extend);
        YspTitleBar titleBar = (YspTitleBar) findViewById(R.id.et_home_extend_title);
        assert titleBar != null;
        titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        String url = getIntent().getStringExtra(EXTRA_URL);
        mWebView = (HomeWebView) findViewById(R.id.wv_home_extend);
        mWebView.setWebViewClient(new BaseHomeWebViewClient(this, mWebView));
        mWebView.setWebChromeClient(new HomeWebChromeClient(mWebView));
        mWebView.addJavascriptInterface(new HomeExtendJsObject(), "enterplorer_home_extend");
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any load in progress before the view is torn down, then drops the reference.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    /**
     * Chains setTitle and setUrl onto the base builder's intent; getTargetClazz makes that intent
     * start HomeExtendActivity.
     */
    public static final class HomeExtendIntentBuilder extends BaseIntentBuilder {

        public HomeExtendIntentBuilder(Context context) {
            super(context);
        }

        public HomeExtendIntentBuilder setTitle(String title) {
            getIntent().putExtra(EXTRA_TITLE, title);
            return this;
        }

        public HomeExtendIntentBuilder setUrl(String url) {
            getIntent().putExtra(EXTRA_URL, url);
            return this;
        }

        @Override
        protected Class<?> getTargetClazz() {
            return HomeExtendActivity.class;
        }
    }
}
