package com.dravevo.inter.JsInterface;

import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

import org.xwalk.core.JavascriptInterface;

/**
 * Bridge of the home extend page (enterplorer_home_extend): it opens apps in the browser.
 */
public class HomeExtendJsObject extends BaseHomeJsObject {

    @JavascriptInterface
    public void loadEnterURL(String url) {
        EventBus.getDefault().post(new YspEvent.StartBrowserEvent(url));
    }
}
