/*
 * Shows one about-page document, given by URL and title, in a WebView under a title bar.
 * newInstance packs both values into the arguments and onCreate reads them back. onViewCreated
 * sets the title, loads the page, and swaps the web view for a network-state message when loading
 * fails. Tapping that message swaps back and reloads. On tablets the back button posts an event in
 * place of normal back navigation.
 */
package com.dravevo.ui.fragment;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;

import com.cofocoko.ssl.R;
import com.dravevo.common.wedigt.YspTitleBar;
import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

/**
 * 关于详情
 */
public class AboutDetailFragment extends BaseBodyFragment {

    private static final String ARGS_URL = "args.url";
    private static final String ARGS_NAME = "args.name";

    @Bind(R.id.title_bar)
    protected YspTitleBar titleBar;
    @Bind(R.id.wv_about_detail)
    protected WebView webView;
    @Bind(R.id.net_state)
    protected TextView tvNetState;

    private String url;
    private String name;

    public static AboutDetailFragment newInstance(String url, String name) {
        AboutDetailFragment fragment = new AboutDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);
        args.putString(ARGS_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        url = getArguments().getString(ARGS_URL);
        name = getArguments().getString(ARGS_NAME);
    }

    @Override
    public int viewLayout() {
        return R.layout.fragment_about_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar.setTitle(name);
        if (isPad()) {
            titleBar.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries AboutFragment's class name for the code that handles
                    // tablet navigation.
                    EventBus.getDefault().post(new YspEvent.PadClick(AboutFragment.class.getName()));
                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load each link the user follows itself, rather
                // than handing it to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of going on with it.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A loading error hides the page and shows the tappable network-state text in its
                // place.
                webView.setVisibility(View.GONE);
                tvNetState.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
        tvNetState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNetState.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }
}
