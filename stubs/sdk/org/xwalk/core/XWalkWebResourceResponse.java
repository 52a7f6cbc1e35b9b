// Stand-in for the web engine's answer to an intercepted request; carries an android.webkit.WebResourceResponse.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkWebResourceResponse {
    final WebResourceResponse mResponse;

    XWalkWebResourceResponse(WebResourceResponse response) {
        mResponse = response;
    }
}
