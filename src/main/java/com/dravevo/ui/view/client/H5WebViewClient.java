/*
 * Handles links followed inside a WebView: tel: links open the dialer, mailto: links go to
 * YspProtocolUtils.openEmailClient, and every other URL is loaded into the same view, while SSL
 * errors cancel the load.
 */
package com.dravevo.ui.view.client;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.utils.YspProtocolUtils;

public class H5WebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        if(url.startsWith("tel:")){//打电话
            // ACTION_DIAL only fills in the number; the user still has to place the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            view.getContext().startActivity(callIntent);
        }else if(url.startsWith("mailto:")){//写邮件
            YspProtocolUtils.openEmailClient(view.getContext(), url);
        }else{
            view.loadUrl(url);
            handled = false;
        }
        return handled;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
