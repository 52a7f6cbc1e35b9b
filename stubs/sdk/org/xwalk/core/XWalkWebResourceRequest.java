// Stand-in for the web engine's intercepted resource request (the URL is all that callers read).
package org.xwalk.core;

import android.net.Uri;

public class XWalkWebResourceRequest {
    private final Uri mUrl;

    XWalkWebResourceRequest(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
