/*
 * Uses every default WebChromeClient behaviour, since it overrides no method.
 */
package com.dravevo.ui.view.client;

import android.webkit.WebChromeClient;

public class H5WebChromeClient extends WebChromeClient {

}
