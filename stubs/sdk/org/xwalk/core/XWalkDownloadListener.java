// Stand-in for the web engine's download listener: told of each download a page starts (see XWalkView.setDownloadListener).
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {

    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength);
}
